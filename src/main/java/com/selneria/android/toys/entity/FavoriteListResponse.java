package com.selneria.android.toys.entity;

import java.util.List;

/**
 * 我的收藏，分页
 */
public class FavoriteListResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int counts;
        private List<FavoriteItem> list;

        public int getCounts() {
            return counts;
        }

        public List<FavoriteItem> getList() {
            return list;
        }
    }
}
