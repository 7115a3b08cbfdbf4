package com.selneria.android.toys.entity;

import java.util.List;

/**
 * 积分排行
 */
public class IntegrationRankResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<IntegrationRankItem> list;

        public List<IntegrationRankItem> getList() {
            return list;
        }
    }
}
