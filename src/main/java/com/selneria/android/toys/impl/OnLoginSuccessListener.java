/*
 * The callback takes no arguments, so the caller must keep whatever state it needs to resume.
 */
package com.selneria.android.toys.impl;

/**
 * 手机号登录成功后继续原来的操作
 */
public interface OnLoginSuccessListener {
    void onSuccess();
}
