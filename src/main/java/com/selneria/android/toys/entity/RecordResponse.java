/*
 * Reply whose data is one page of RecordItem entries plus a total.
 */
package com.selneria.android.toys.entity;

public class RecordResponse extends ProtocolResponse {
    private PageData<RecordItem> data;

    public PageData<RecordItem> getData() {
        return data;
    }
}
