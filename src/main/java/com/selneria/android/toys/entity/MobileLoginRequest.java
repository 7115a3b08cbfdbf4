/*
 * Login request body carrying the mobile number and the current token, plus the base device
 * fields.
 */
package com.selneria.android.toys.entity;

/**
 * 手机号登录
 */
public class MobileLoginRequest extends ProtocolRequest {
    private String token;
    private String mobile;

    public void setToken(String token) {
        this.token = token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
