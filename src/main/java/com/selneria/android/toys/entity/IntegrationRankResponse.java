/*
 * Reply whose data is one page of IntegrationRankItem users plus a total count.
 */
package com.selneria.android.toys.entity;

/**
 * 积分排行
 */
public class IntegrationRankResponse extends ProtocolResponse {
    private PageData<IntegrationRankItem> data;

    public PageData<IntegrationRankItem> getData() {
        return data;
    }
}
