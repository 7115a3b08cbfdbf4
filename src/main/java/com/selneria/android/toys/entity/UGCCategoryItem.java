/*
 * Video category with an id, a name and a title. title has no getter and is set only through the
 * three-argument constructor or by parsing.
 */
package com.selneria.android.toys.entity;

import java.io.Serializable;

/**
 * 视频分类（首页标签），可序列化以便放入 Bundle 和 SharedPreferences
 */
public class UGCCategoryItem implements Serializable {
    /**
     * A fixed value keeps objects saved earlier deserializable after the class changes, as long as
     * the field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String title;

    public UGCCategoryItem() {
    }

    public UGCCategoryItem(String id, String name, String title) {
        this.id = id;
        this.name = name;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
