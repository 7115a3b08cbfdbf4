/*
 * Reply whose data is the full, unpaged list of UGCCategoryItem categories.
 */
package com.selneria.android.toys.entity;

import java.util.List;

/**
 * 全部视频分类
 */
public class UGCCategoryResponse extends ProtocolResponse {
    private List<UGCCategoryItem> data;

    public List<UGCCategoryItem> getData() {
        return data;
    }
}
