/*
 * Reply whose data is one page of VideoFansItem users plus their total.
 */
package com.selneria.android.toys.entity;

/**
 * 用户列表一页：counts 为总数
 */
public class VideoFansResponse extends ProtocolResponse {
    private PageData<VideoFansItem> data;

    public PageData<VideoFansItem> getData() {
        return data;
    }
}
