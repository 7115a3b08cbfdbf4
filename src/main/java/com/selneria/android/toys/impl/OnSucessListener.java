/*
 * Three-way outcome callback: sucess carries no detail, while create and fail each carry a
 * message.
 */
package com.selneria.android.toys.impl;

public interface OnSucessListener {
    void sucess();

    void create(String msg);

    void fail(String msg);
}
