/*
 * Reply whose data is one page of IntegrationDetailItem records plus their total count.
 */
package com.selneria.android.toys.entity;

/**
 * 我的积分记录，分页
 */
public class IntegrationListResponse extends ProtocolResponse {
    private PageData<IntegrationDetailItem> data;

    public PageData<IntegrationDetailItem> getData() {
        return data;
    }
}
