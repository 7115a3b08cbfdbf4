package com.selneria.android.toys.entity;

/**
 * 首页推荐列表请求
 */
public class IndexRecommRequest extends ProtocolRequest {
    private String token;
    private int profileId;
    private int startIndex;
    private int offset;

    public void setToken(String token) {
        this.token = token;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
