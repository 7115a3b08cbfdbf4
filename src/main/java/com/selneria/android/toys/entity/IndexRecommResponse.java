/*
 * Reply whose data is one page of IndexRecommItem cards plus the total count.
 */
package com.selneria.android.toys.entity;

/**
 * 首页推荐列表：counts 为总数，list 为当前页
 */
public class IndexRecommResponse extends ProtocolResponse {
    private PageData<IndexRecommItem> data;

    public PageData<IndexRecommItem> getData() {
        return data;
    }
}
