/*
 * Shared body for like and follow actions. The type string picks the action and with it which of
 * videoId or userId is read. getType is the only getter, so a caller can read back which action it
 * built.
 */
package com.selneria.android.toys.entity;

/**
 * 点赞/取消点赞（videoId，type collect/uncollect），关注/取消关注（userId，type attention/unattention）
 */
public class VideoFavoriteRequest extends ProtocolRequest {
    private String token;
    private String videoId;
    private String userId;
    private String type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
