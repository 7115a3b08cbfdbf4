package com.selneria.android.toys.entity;

import java.util.List;

public class RecordResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int counts;
        private List<RecordItem> list;

        public int getCounts() {
            return counts;
        }

        public List<RecordItem> getList() {
            return list;
        }
    }
}
