/*
 * Reply whose data is a single VideoFocusItem.
 */
package com.selneria.android.toys.entity;

public class UserUploadItemResponse extends ProtocolResponse {
    private VideoFocusItem data;

    public VideoFocusItem getData() {
        return data;
    }
}
