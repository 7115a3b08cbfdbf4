/*
 * One saved item from the favorites page. Because type decides whether episodeId names a series
 * episode or an uploaded video, read type before using the ids.
 */
package com.selneria.android.toys.entity;

/**
 * 收藏：type 为 "episode" 时是剧集的一集，否则是用户上传的视频（episodeId 即视频号）
 */
public class FavoriteItem {
    private String type;
    private int serieId;
    private int episodeId;
    private String episodeName;
    private String imgUrl;

    public String getType() {
        return type;
    }

    public int getSerieId() {
        return serieId;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
