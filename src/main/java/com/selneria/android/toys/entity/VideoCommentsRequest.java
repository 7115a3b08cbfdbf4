package com.selneria.android.toys.entity;

/**
 * 按视频号分页查询的请求（评论列表、推荐视频、上传者的视频）
 */
public class VideoCommentsRequest extends ProtocolRequest {
    private String token;
    private Integer videoId;
    private int startIndex;
    private int offset;

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
