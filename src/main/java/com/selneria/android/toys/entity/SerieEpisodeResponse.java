/*
 * Reply whose data holds the series name and its EpisodeItem list. Unlike in PageData, list has no
 * initializer, so it stays null unless parsing fills it.
 */
package com.selneria.android.toys.entity;

import java.util.List;

/**
 * 分集列表：剧集名和各集（锁定的集没有播放地址）
 */
public class SerieEpisodeResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String serieName;
        private List<EpisodeItem> list;

        public String getSerieName() {
            return serieName;
        }

        public List<EpisodeItem> getList() {
            return list;
        }
    }
}
