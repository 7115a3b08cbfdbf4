package com.selneria.android.toys.uitls;

/**
 * 网络请求结果回调，在主线程执行；请求失败时 response 为 null
 */
public interface IPostListener {
    void httpReqResult(String response);
}
