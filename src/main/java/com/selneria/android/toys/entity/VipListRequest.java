/*
 * Request body for the product list; it carries only the login token, which is set before
 * toJsonString.
 */
package com.selneria.android.toys.entity;

/**
 * VIP / 单部购买价格列表的请求
 */
public class VipListRequest extends ProtocolRequest {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
