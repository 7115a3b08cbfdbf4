package com.selneria.android.toys.entity;

import java.util.List;

/**
 * 首页推荐列表：counts 为总数，list 为当前页
 */
public class IndexRecommResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int counts;
        private List<IndexRecommItem> list;

        public int getCounts() {
            return counts;
        }

        public List<IndexRecommItem> getList() {
            return list;
        }
    }
}
