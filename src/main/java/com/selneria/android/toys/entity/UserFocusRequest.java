/*
 * Paged request that can also name another user, a type and a category. Any of these left unset
 * stays null.
 */
package com.selneria.android.toys.entity;

/**
 * 带 token 的分页请求；也可指定别的用户、类型或分类
 */
public class UserFocusRequest extends PageRequest {
    private String userId;
    private String type;
    private String categoryId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
