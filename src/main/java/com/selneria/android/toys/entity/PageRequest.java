/*
 * Base of the paged requests. For example, startIndex 20 with offset 10 asks for ten rows
 * beginning at 20.
 */
package com.selneria.android.toys.entity;

/**
 * 带 token 的分页请求：从 startIndex 起取 offset 条
 */
public class PageRequest extends ProtocolRequest {
    private String token;
    private int startIndex;
    private int offset;

    public void setToken(String token) {
        this.token = token;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
