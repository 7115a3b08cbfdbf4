package com.selneria.android.toys.entity;

import java.util.List;

/**
 * 推荐视频列表应答
 */
public class UgcDetailRecommendationResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int counts;
        private List<UgcDetailRecommendation> list;

        public int getCounts() {
            return counts;
        }

        public List<UgcDetailRecommendation> getList() {
            return list;
        }
    }
}
