/*
 * One recommended video on a detail page. Of its fields, only the play count can be changed after
 * parsing, through setPlayCount, so a shown count can be updated in place.
 */
package com.selneria.android.toys.entity;

/**
 * 视频详情页的推荐视频
 */
public class UgcDetailRecommendation {
    private String videoId;
    private String imgUrl;
    private String videoDescription;
    private int playCount;

    public String getVideoId() {
        return videoId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }
}
