package com.selneria.android.toys.entity;

import java.util.List;

public class NotifyTypeListResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int counts;
        private List<NotifyTypeItem> list;

        public int getCounts() {
            return counts;
        }

        public List<NotifyTypeItem> getList() {
            return list;
        }
    }
}
