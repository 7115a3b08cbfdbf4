/*
 * Paged home-list request that adds profileId to the token and paging fields of PageRequest.
 */
package com.selneria.android.toys.entity;

/**
 * 首页推荐列表请求
 */
public class IndexRecommRequest extends PageRequest {
    private int profileId;

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }
}
