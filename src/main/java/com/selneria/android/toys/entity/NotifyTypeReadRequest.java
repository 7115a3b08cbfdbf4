/*
 * Request body naming one notification by its id and message type, with the user's token, so it
 * can be marked read.
 */
package com.selneria.android.toys.entity;

/**
 * 把一条通知标为已读
 */
public class NotifyTypeReadRequest extends ProtocolRequest {
    private String token;
    private int messageId;
    private int messageType;

    public void setToken(String token) {
        this.token = token;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
