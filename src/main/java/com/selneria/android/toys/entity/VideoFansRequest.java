package com.selneria.android.toys.entity;

/**
 * 粉丝/关注列表：token 为自己的，userId 为别人的
 */
public class VideoFansRequest extends ProtocolRequest {
    private String token;
    private String userId;
    private int startIndex;
    private int offset;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
