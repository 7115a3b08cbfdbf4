/*
 * Paged user-list request that adds the userId of the user being viewed.
 */
package com.selneria.android.toys.entity;

/**
 * 粉丝/关注列表：token 为自己的，userId 为别人的
 */
public class VideoFansRequest extends PageRequest {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
