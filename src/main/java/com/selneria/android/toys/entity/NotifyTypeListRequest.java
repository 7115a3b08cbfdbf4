package com.selneria.android.toys.entity;

/**
 * 某一类通知消息，分页
 */
public class NotifyTypeListRequest extends ProtocolRequest {
    private String token;
    private int startIndex;
    private int offset;
    /** 1 评论 2 收藏 4 分享 */
    private int messageType;

    public void setToken(String token) {
        this.token = token;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
