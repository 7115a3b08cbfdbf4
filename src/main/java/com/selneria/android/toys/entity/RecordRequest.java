package com.selneria.android.toys.entity;

/**
 * 观看记录，分页
 */
public class RecordRequest extends ProtocolRequest {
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
