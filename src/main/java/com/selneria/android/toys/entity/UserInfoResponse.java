/*
 * Stand-alone reply type that does not extend ProtocolResponse. It keeps its own code and message,
 * names its check success() instead of isSucess(), and has no token or mobile.
 */
package com.selneria.android.toys.entity;

/**
 * 用户信息应答，也用作关注等操作的应答
 */
public class UserInfoResponse {
    private int code;
    private String message;
    private UserInfo data;

    public boolean success() {
        return code == 200;
    }

    public String getMessage() {
        return message;
    }

    public UserInfo getData() {
        return data;
    }

    public static class UserInfo {
        private String userId;
        private String userName;
        private boolean vip;
        /**
         * This is held as an int flag rather than a boolean, so callers compare it with a number.
         */
        private int isVisibleMineRedPoint;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isVip() {
            return vip;
        }

        public int getIsVisibleMineRedPoint() {
            return isVisibleMineRedPoint;
        }
    }
}
