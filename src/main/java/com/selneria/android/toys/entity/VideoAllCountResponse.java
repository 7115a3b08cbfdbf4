/*
 * Reply with the five counts shown on a personal page, nested in data. All five are plain ints, so
 * a count the server leaves out shows as 0 instead of failing.
 */
package com.selneria.android.toys.entity;

/**
 * 个人主页的计数：积分、上传、粉丝、关注、已购剧集
 */
public class VideoAllCountResponse extends ProtocolResponse {
    private AllCount data;

    public AllCount getData() {
        return data;
    }

    /**
     * Read-only after parsing, since it has getters only.
     */
    public static class AllCount {
        private int integrationCount;
        private int releaseCount;
        private int fansCount;
        private int attentionCount;
        private int buyserieCount;

        public int getIntegrationCount() {
            return integrationCount;
        }

        public int getReleaseCount() {
            return releaseCount;
        }

        public int getFansCount() {
            return fansCount;
        }

        public int getAttentionCount() {
            return attentionCount;
        }

        public int getBuyserieCount() {
            return buyserieCount;
        }
    }
}
