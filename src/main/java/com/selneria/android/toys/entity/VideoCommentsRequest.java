/*
 * videoId is an Integer, unlike the String ids elsewhere, so it may also be left null.
 */
package com.selneria.android.toys.entity;

/**
 * 按视频号分页查询的请求（评论列表、推荐视频、上传者的视频）
 */
public class VideoCommentsRequest extends PageRequest {
    private Integer videoId;

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }
}
