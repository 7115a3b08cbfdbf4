/*
 * Paged notification request that adds the message type code to the token and paging fields.
 */
package com.selneria.android.toys.entity;

/**
 * 某一类通知消息，分页
 */
public class NotifyTypeListRequest extends PageRequest {
    /** 1 评论 2 收藏 4 分享 */
    private int messageType;

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
