/*
 * One user in a fans or following list.
 */
package com.selneria.android.toys.entity;

/**
 * 粉丝或关注列表里的一个用户
 */
public class VideoFansItem {
    private String userId;
    private String userName;
    private String userHeadImgUrl;
    /** 推荐用户（本地标记） */
    private boolean recomm;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadImgUrl() {
        return userHeadImgUrl;
    }

    public boolean isRecomm() {
        return recomm;
    }

    /**
     * The app can mark an entry with this after parsing; the flag starts out false.
     */
    public void setRecomm(boolean recomm) {
        this.recomm = recomm;
    }
}
