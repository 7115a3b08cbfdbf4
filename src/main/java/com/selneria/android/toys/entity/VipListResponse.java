package com.selneria.android.toys.entity;

import java.util.List;

/**
 * VIP / 单部购买价格列表
 */
public class VipListResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<VipListItem> list;

        public List<VipListItem> getList() {
            return list;
        }
    }
}
