/*
 * Holds one uploaded video as read from a list response: ids, names, several image and video
 * addresses, uploader details, two counters and three flags. Only the play count and the collect
 * and attention flags have setters, so a screen can change these on the item it already holds
 * without building a new one.
 */
package com.selneria.android.toys.entity;

/**
 * 一个用户上传的视频（关注、推荐、个人主页等列表的条目）
 */
public class VideoFocusItem {
    /**
     * Any field missing from the response keeps its Java default: null for the strings, 0 for the
     * counts and false for the flags.
     */
    private String videoId;
    private String videoName;
    private String videoDescription;
    private String imgUrl;
    private String imgUrlA;
    private String imgUrlB;
    private String videoUrl;
    private String videoCDNUrl;
    private String path;
    private String shareUrl;
    private String buyUrl;
    private String userId;
    private String userName;
    private String userHeadImgUrl;
    private int playCount;
    private int commentCount;
    private boolean collect;
    private boolean attention;
    private boolean review;

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgUrlA() {
        return imgUrlA;
    }

    public String getImgUrlB() {
        return imgUrlB;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCDNUrl() {
        return videoCDNUrl;
    }

    /** 未审核视频的原始地址 */
    public String getPath() {
        return path;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadImgUrl() {
        return userHeadImgUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    /**
     * This only changes the local copy; nothing here sends the count anywhere.
     */
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /** 我是否点过赞 */
    public boolean isCollect() {
        return collect;
    }

    /**
     * Like setAttention below, this only flips the local flag so the list can redraw without
     * reloading.
     */
    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    /** 我是否关注了上传者 */
    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    /** 是否已审核 */
    public boolean isReview() {
        return review;
    }
}
