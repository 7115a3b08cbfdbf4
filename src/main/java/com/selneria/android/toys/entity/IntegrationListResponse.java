package com.selneria.android.toys.entity;

import java.util.List;

/**
 * 我的积分记录，分页
 */
public class IntegrationListResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int counts;
        private List<IntegrationDetailItem> list;

        public int getCounts() {
            return counts;
        }

        public List<IntegrationDetailItem> getList() {
            return list;
        }
    }
}
