/*
 * Reply whose data is one page of NotifyTypeItem rows plus a total.
 */
package com.selneria.android.toys.entity;

public class NotifyTypeListResponse extends ProtocolResponse {
    private PageData<NotifyTypeItem> data;

    public PageData<NotifyTypeItem> getData() {
        return data;
    }
}
