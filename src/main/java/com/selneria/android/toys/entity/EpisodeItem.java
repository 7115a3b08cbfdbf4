/*
 * One episode as parsed from the episode-list reply, with its ids, its position in the series, its
 * name and a play address.
 */
package com.selneria.android.toys.entity;

/**
 * 一集：所属剧集、集数、名称、播放地址；lock 为 true 时需购买或开通 VIP
 */
public class EpisodeItem {
    private int episodeId;
    private int serieId;
    private String serieName;
    private int sequence;
    private String episodeName;
    private String playUrl;
    /**
     * This is read through isLock. Nothing in the class changes it, so the lock state is whatever
     * the reply sent.
     */
    private boolean lock;

    public int getEpisodeId() {
        return episodeId;
    }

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

    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isLock() {
        return lock;
    }
}
