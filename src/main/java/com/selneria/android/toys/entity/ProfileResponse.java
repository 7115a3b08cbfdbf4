/*
 * Reply whose data is a single ProfileItem rather than a page.
 */
package com.selneria.android.toys.entity;

public class ProfileResponse extends ProtocolResponse {
    private ProfileItem data;

    public ProfileItem getData() {
        return data;
    }
}
