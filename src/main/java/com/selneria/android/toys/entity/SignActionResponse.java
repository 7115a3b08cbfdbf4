/*
 * Reply to a sign-in action. data gives the running streak in days and the points just earned;
 * both are ints that read 0 if left unset.
 */
package com.selneria.android.toys.entity;

/**
 * 签到结果：连续签到天数和本次得到的积分
 */
public class SignActionResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int totalSignDay;
        private int integration;

        public int getTotalSignDay() {
            return totalSignDay;
        }

        public int getIntegration() {
            return integration;
        }
    }
}
