package com.selneria.android.toys.entity;

/**
 * 取消关注（type unattention）
 */
public class UnFocusRequest extends ProtocolRequest {
    private String token;
    private String userId;
    private String type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
