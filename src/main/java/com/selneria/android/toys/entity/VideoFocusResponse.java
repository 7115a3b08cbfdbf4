/*
 * Carries one page of video items in data, with its success status inherited from
 * ProtocolResponse.
 */
package com.selneria.android.toys.entity;

/**
 * 视频列表一页：counts 为总数
 */
public class VideoFocusResponse extends ProtocolResponse {
    private PageData<VideoFocusItem> data;

    public PageData<VideoFocusItem> getData() {
        return data;
    }
}
