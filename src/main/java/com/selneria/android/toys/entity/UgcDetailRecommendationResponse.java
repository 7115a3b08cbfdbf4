/*
 * Reply whose data is one page of UgcDetailRecommendation videos plus a total.
 */
package com.selneria.android.toys.entity;

/**
 * 推荐视频列表应答
 */
public class UgcDetailRecommendationResponse extends ProtocolResponse {
    private PageData<UgcDetailRecommendation> data;

    public PageData<UgcDetailRecommendation> getData() {
        return data;
    }
}
