/*
 * Request body asking for one uploaded video by its string id, with the user's token.
 */
package com.selneria.android.toys.entity;

/**
 * 取一个上传视频的详情
 */
public class UserUploadItemRequest extends ProtocolRequest {
    private String token;
    private String videoId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
