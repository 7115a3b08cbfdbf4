/*
 * One comment with the writer's id, name and avatar, the time as server text, and the body. It has
 * getters only, so entries are not changed after parsing.
 */
package com.selneria.android.toys.entity;

/**
 * 一条视频评论
 */
public class VideoCommentsItem {
    private String userId;
    private String userName;
    private String userHeadImgUrl;
    private String commentTime;
    private String content;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadImgUrl() {
        return userHeadImgUrl;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getContent() {
        return content;
    }
}
