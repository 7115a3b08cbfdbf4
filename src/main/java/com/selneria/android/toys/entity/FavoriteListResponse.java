/*
 * Reply whose data is one page of FavoriteItem entries plus a total count.
 */
package com.selneria.android.toys.entity;

/**
 * 我的收藏，分页
 */
public class FavoriteListResponse extends ProtocolResponse {
    private PageData<FavoriteItem> data;

    public PageData<FavoriteItem> getData() {
        return data;
    }
}
