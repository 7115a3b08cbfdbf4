/*
 * Reply for today's sign-in state. signStatus is text rather than a boolean, so callers must
 * compare it with the string "true" instead of testing it directly.
 */
package com.selneria.android.toys.entity;

/**
 * 今天的签到状态
 */
public class SignStatusResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** "true" 表示今天已签到 */
        private String signStatus;
        /** 连续签到天数 */
        private int totalSignDay;

        public String getSignStatus() {
            return signStatus;
        }

        public int getTotalSignDay() {
            return totalSignDay;
        }
    }
}
