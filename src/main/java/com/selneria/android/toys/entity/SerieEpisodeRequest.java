/*
 * Request body for one series' episode list. type is a plain int, so an unset type goes out as 0,
 * which is one of the series codes.
 */
package com.selneria.android.toys.entity;

/**
 * 剧集（type 0/4）或专题（type 6）的分集列表请求
 */
public class SerieEpisodeRequest extends ProtocolRequest {
    private String token;
    private int serieId;
    private int type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setSerieId(int serieId) {
        this.serieId = serieId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
