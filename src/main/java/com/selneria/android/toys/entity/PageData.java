/*
 * Shared page body for the list replies. When an instance is built through its constructor, list
 * starts as an empty list rather than null.
 */
package com.selneria.android.toys.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表应答的 data：counts 为总数，list 为当前页
 */
public class PageData<T> {
    private int counts;
    private List<T> list = new ArrayList<T>();

    public int getCounts() {
        return counts;
    }

    public List<T> getList() {
        return list;
    }
}
