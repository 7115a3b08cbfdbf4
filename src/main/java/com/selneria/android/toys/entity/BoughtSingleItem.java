/*
 * One series bought on its own, with its id, name and cover image. Its expiry time is kept as the
 * text the server sends rather than as a parsed date.
 */
package com.selneria.android.toys.entity;

/**
 * 单独购买的一部剧集
 */
public class BoughtSingleItem {
    private int serieId;
    private String serieName;
    /** 到期时间 yyyy-MM-dd HH:mm:ss */
    private String expirationTime;
    private String imgUrl;

    public int getSerieId() {
        return serieId;
    }

    public String getSerieName() {
        return serieName;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
