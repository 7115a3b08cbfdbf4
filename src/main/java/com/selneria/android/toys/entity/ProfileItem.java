package com.selneria.android.toys.entity;

public class ProfileItem {
    private int profileId;
    private String nickName;
    private String imgUrl;

    public int getProfileId() {
        return profileId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
