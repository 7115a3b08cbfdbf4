/*
 * One watch record: the series, the episode's sequence number and name, a cover image, and the
 * watch time kept as server text. It has only getters, so records are read-only after parsing.
 */
package com.selneria.android.toys.entity;

/**
 * 一条观看记录：看到了某部剧的第几集
 */
public class RecordItem {
    private int serieId;
    private String serieName;
    private int sequence;
    private String episodeName;
    private String imgUrl;
    private String watchTime;

    public int getSerieId() {
        return serieId;
    }

    public String getSerieName() {
        return serieName;
    }

    public int getSequence() {
        return sequence;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getWatchTime() {
        return watchTime;
    }
}
