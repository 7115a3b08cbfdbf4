package com.selneria.android.toys.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表一页：counts 为总数
 */
public class VideoFocusResponse extends ProtocolResponse {
    private VideoFocusData data;

    public VideoFocusData getData() {
        return data;
    }

    public static class VideoFocusData {
        private int counts;
        private List<VideoFocusItem> list = new ArrayList<VideoFocusItem>();

        public int getCounts() {
            return counts;
        }

        public List<VideoFocusItem> getList() {
            return list;
        }
    }
}
