package com.selneria.android.toys.entity;

import java.util.List;

/**
 * 已购买的剧集，分页
 */
public class BoughtSingleListResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int counts;
        private List<BoughtSingleItem> list;

        public int getCounts() {
            return counts;
        }

        public List<BoughtSingleItem> getList() {
            return list;
        }
    }
}
