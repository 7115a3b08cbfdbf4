/*
 * Carries the product list for VipListFragment in data, with its success status inherited from
 * ProtocolResponse.
 */
package com.selneria.android.toys.entity;

/**
 * VIP / 单部购买价格列表
 */
public class VipListResponse extends ProtocolResponse {
    private PageData<VipListItem> data;

    public PageData<VipListItem> getData() {
        return data;
    }
}
