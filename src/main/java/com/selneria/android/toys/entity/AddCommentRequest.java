/*
 * Request body for posting a comment: the token, the video id and the text are set one by one and
 * go out with the base device fields.
 */
package com.selneria.android.toys.entity;

/**
 * 发表评论
 */
public class AddCommentRequest extends ProtocolRequest {
    private String token;
    private String videoId;
    private String content;

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
