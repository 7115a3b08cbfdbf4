/*
 * One card of the home recommendation list. A single class serves both the video kind and the
 * episode kind, so read type first to know whether videoId or the serieId and episodeId pair
 * applies.
 */
package com.selneria.android.toys.entity;

/**
 * 首页推荐项：type 为 video（用户上传的视频）或 episode（剧集）；名称和描述经过 URL 编码
 */
public class IndexRecommItem {
    private String type;
    private String videoId;
    private int serieId;
    private int episodeId;
    private String serieName;
    private String description;
    private String imgUrl;
    private String imgUrlA;
    private String imgUrlB;
    private String userName;
    private String userHeadImgUrl;
    /**
     * This is an int, so a reply that leaves it out reads as 0 rather than failing.
     */
    private int playCount;

    public String getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getSerieId() {
        return serieId;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public String getSerieName() {
        return serieName;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgUrlA() {
        return imgUrlA;
    }

    public String getImgUrlB() {
        return imgUrlB;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadImgUrl() {
        return userHeadImgUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    /**
     * This is the only setter in the class. It lets a shown play count be changed in place without
     * fetching the page again.
     */
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }
}
