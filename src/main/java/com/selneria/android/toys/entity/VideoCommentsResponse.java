package com.selneria.android.toys.entity;

import java.util.List;

/**
 * 评论列表应答：counts 为评论总数，list 为本页
 */
public class VideoCommentsResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int counts;
        private List<VideoCommentsItem> list;

        public int getCounts() {
            return counts;
        }

        public List<VideoCommentsItem> getList() {
            return list;
        }
    }
}
