/*
 * Paged watch-history request that adds profileId to the PageRequest fields.
 */
package com.selneria.android.toys.entity;

/**
 * 观看记录，分页
 */
public class RecordRequest extends PageRequest {
    private int profileId;

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }
}
