/*
 * A profile's numeric id and image address as parsed from the profile reply.
 */
package com.selneria.android.toys.entity;

public class ProfileItem {
    private int profileId;
    private String imgUrl;

    public int getProfileId() {
        return profileId;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
