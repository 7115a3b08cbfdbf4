/*
 * Request body naming one episode of one series, with the user's token. serieId and episodeId are
 * ints, so any left unset go out as 0.
 */
package com.selneria.android.toys.entity;

/**
 * 上报播放了一集（记入观看历史与剧集播放数）
 */
public class EpisodePlayRequest extends ProtocolRequest {
    private String token;
    private int serieId;
    private int episodeId;

    public void setToken(String token) {
        this.token = token;
    }

    public void setSerieId(int serieId) {
        this.serieId = serieId;
    }

    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }
}
