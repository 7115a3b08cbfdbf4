/*
 * Reply whose data is one page of VideoCommentsItem entries plus a total.
 */
package com.selneria.android.toys.entity;

/**
 * 评论列表应答：counts 为评论总数，list 为本页
 */
public class VideoCommentsResponse extends ProtocolResponse {
    private PageData<VideoCommentsItem> data;

    public PageData<VideoCommentsItem> getData() {
        return data;
    }
}
