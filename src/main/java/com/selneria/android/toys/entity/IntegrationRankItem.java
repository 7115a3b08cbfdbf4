/*
 * One user in the points ranking, with id, display name, avatar address and point total. The class
 * holds no rank number, so a user's position can only come from its place in the list.
 */
package com.selneria.android.toys.entity;

/**
 * 积分排行中的一位用户
 */
public class IntegrationRankItem {
    private String userId;
    private String userName;
    private String userHeadImgUrl;
    private int integration;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadImgUrl() {
        return userHeadImgUrl;
    }

    public int getIntegration() {
        return integration;
    }
}
