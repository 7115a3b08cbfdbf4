/*
 * One notification row holding the acting user, the target video and, for comments, the comment
 * text.
 */
package com.selneria.android.toys.entity;

/**
 * 一条通知：谁对我的哪个视频做了什么。名字和内容是 URL 编码的
 */
public class NotifyTypeItem {
    private int id;
    private String videoId;
    private String videoImgUrl;
    private String videoDesc;
    private String operateUserName;
    private String operateUserHeadImg;
    private String commentContent;
    /**
     * This is kept as server text; nothing here parses it.
     */
    private String createTime;
    /** 0 未读 1 已读 */
    private int readStatus;

    public int getId() {
        return id;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public String getOperateUserName() {
        return operateUserName;
    }

    public String getOperateUserHeadImg() {
        return operateUserHeadImg;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getReadStatus() {
        return readStatus;
    }

    /**
     * This lets a caller change the read flag locally, for example to 1, so the row shows as read
     * without reloading the list.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
