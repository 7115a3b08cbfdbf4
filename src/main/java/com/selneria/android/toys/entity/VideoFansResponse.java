package com.selneria.android.toys.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表一页：counts 为总数
 */
public class VideoFansResponse extends ProtocolResponse {
    private VideoFansData data;

    public VideoFansData getData() {
        return data;
    }

    public static class VideoFansData {
        private int counts;
        private List<VideoFansItem> list = new ArrayList<VideoFansItem>();

        public int getCounts() {
            return counts;
        }

        public List<VideoFansItem> getList() {
            return list;
        }
    }
}
