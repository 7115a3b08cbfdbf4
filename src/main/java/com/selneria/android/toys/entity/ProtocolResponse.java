/*
 * Base of the replies. isSucess holds only for code 200, so any other code counts as failure,
 * including an unset code of 0. In that case getMessage carries the server's text.
 */
package com.selneria.android.toys.entity;

/**
 * 服务器应答 {code, message, ...}，code 为 200 表示成功
 */
public class ProtocolResponse {
    private int code;
    private String message;
    private String token;
    private String mobile;

    public boolean isSucess() {
        return code == 200;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }
}
