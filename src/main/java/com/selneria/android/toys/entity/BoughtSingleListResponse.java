/*
 * Reply whose data is one page of BoughtSingleItem entries plus a total count.
 */
package com.selneria.android.toys.entity;

/**
 * 已购买的剧集，分页
 */
public class BoughtSingleListResponse extends ProtocolResponse {
    private PageData<BoughtSingleItem> data;

    public PageData<BoughtSingleItem> getData() {
        return data;
    }
}
