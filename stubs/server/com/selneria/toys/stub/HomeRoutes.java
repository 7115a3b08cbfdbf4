/*
 * Replacement backend: the home pages. Categories, the fixed recommendations and the "new uploads"
 * pulls, category and UGC lists, videos of the users I follow, recommended users, a series' play
 * count, the upgrade check (version, APK file and md5 from the seed) and exchange codes (refused).
 */
package com.selneria.toys.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class HomeRoutes {
    static void register(ToysServer s) {
        Store st = s.store;
        s.route("/video/pulic/category/list.do", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : st.seed.categories) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", c.get("categoryId"));
                m.put("name", c.get("categoryName"));
                m.put("title", c.get("categoryName"));
                list.add(m);
            }
            return list;
        });
        // the fixed recommendations: every series (its first episode), then videos by play count
        s.route("/user/serie/v2/recommendation.do", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> se : st.seed.series) {
                list.add(serieItem(st, se));
            }
            for (Store.Video v : byPlayCount(published(st))) {
                list.add(videoItem(st, v));
            }
            return ToysServer.page(list, r);
        });
        // "new uploads" for the pull on the recommendations: in upload order, oldest first, so a later
        // upload lands at the end, where the app's saved cursor finds it
        s.route("/user/uploadVideo/order/recommendation.do", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Video v : oldest(published(st))) {
                list.add(videoItem(st, v));
            }
            return ToysServer.page(list, r);
        });
        s.route("/user/uploadVideo/recommendation.do", r -> {
            Store.User me = r.userOrNull();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Video v : byPlayCount(published(st))) {
                list.add(st.videoItem(v, me));
            }
            return ToysServer.page(list, r);
        });
        s.route("/video/public/category/video/list.do", r -> {
            Store.User me = r.userOrNull();
            String categoryId = r.str("categoryId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Video v : newest(published(st))) {
                if (v.categoryId != null && v.categoryId.equals(categoryId)) {
                    list.add(st.videoItem(v, me));
                }
            }
            return ToysServer.page(list, r);
        });
        s.route("/user/attentionVideo/list.do", r -> {
            Store.User me = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Video v : newest(published(st))) {
                if (st.isFollowing(me.userId, v.userId)) {
                    list.add(st.videoItem(v, me));
                }
            }
            return ToysServer.page(list, r);
        });
        // recommended users: uploaders I don't follow yet, the most watched first
        s.route("/user/attention/list.do", r -> {
            Store.User me = r.user();
            Map<String, Integer> plays = new LinkedHashMap<>();
            for (Store.Video v : published(st)) {
                if (!v.userId.equals(me.userId) && !st.isFollowing(me.userId, v.userId) && st.users.containsKey(v.userId)) {
                    plays.merge(v.userId, v.playCount, Integer::sum);
                }
            }
            List<String> ids = new ArrayList<>(plays.keySet());
            ids.sort(Comparator.comparing(id -> -plays.get(id)));
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : ids) {
                Store.User u = st.users.get(id);
                Map<String, Object> m = st.userItem(u);
                m.put("userName", Store.enc(u.userName));
                list.add(m);
            }
            return ToysServer.page(list, r);
        });
        s.route("/index/seriePlayCount.do", r -> {
            Map<String, Object> se = st.serie(r.num("serieId", -1));
            if (se == null) {
                throw new ToysServer.ApiError(404, "no such serie");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("videoId", String.valueOf(r.num("serieId", -1)));
            m.put("playCount", num(se.get("playCount")));
            return m;
        });
        // an update only when the seed's version is newer than the app's
        s.route("/app/upgrade.do", r -> {
            String version = (String) st.seed.upgrade.get("version");
            if (version == null || compareVersion(version, r.str("appVersion")) <= 0) {
                throw new ToysServer.ApiError(201, "已是最新版本");
            }
            String name = "toys-" + version + ".apk";
            Store.Blob apk = st.file("/files/" + name);
            if (apk == null) {
                byte[] bytes = new byte[256 * 1024];
                new Random(version.hashCode()).nextBytes(bytes);
                apk = st.putFile(name, bytes, null);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("appVersion", version);
            m.put("upgradeUrl", s.fileUrl(name));
            m.put("checksum", apk.md5);
            m.put("description", st.seed.upgrade.get("desc"));
            return m;
        });
        s.route("/exchange/code.do", r -> {
            r.user();
            throw new ToysServer.ApiError(403, "兑换码无效或已过期");
        });
    }

    private static List<Store.Video> published(Store st) {
        List<Store.Video> list = new ArrayList<>();
        for (Store.Video v : st.videos.values()) {
            if (v.review) {
                list.add(v);
            }
        }
        return list;
    }

    private static List<Store.Video> newest(List<Store.Video> list) {
        list.sort(Comparator.comparing((Store.Video v) -> v.createTime == null ? "" : v.createTime).reversed());
        return list;
    }

    private static List<Store.Video> oldest(List<Store.Video> list) {
        list.sort(Comparator.comparing((Store.Video v) -> v.createTime == null ? "" : v.createTime));
        return list;
    }

    private static List<Store.Video> byPlayCount(List<Store.Video> list) {
        newest(list);
        list.sort(Comparator.comparing((Store.Video v) -> -v.playCount));
        return list;
    }

    private static Map<String, Object> videoItem(Store st, Store.Video v) {
        Store.User up = st.users.get(v.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", "video");
        m.put("videoId", v.videoId);
        m.put("description", Store.enc(v.videoDescription));
        m.put("serieName", Store.enc(v.videoName));
        m.put("imgUrl", st.url(v.imgUrl));
        m.put("imgUrlA", st.url(v.imgUrl));
        m.put("imgUrlB", st.url(v.imgUrl));
        m.put("userName", up == null ? null : Store.enc(up.userName));
        m.put("userHeadImgUrl", up == null ? null : st.headImg(up));
        m.put("playCount", v.playCount);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> serieItem(Store st, Map<String, Object> se) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", "episode");
        m.put("serieId", num(se.get("serieId")));
        List<Map<String, Object>> episodes = (List<Map<String, Object>>) se.get("episodes");
        if (episodes != null && !episodes.isEmpty()) {
            m.put("episodeId", num(episodes.get(0).get("episodeId")));
        }
        m.put("serieName", Store.enc((String) se.get("serieName")));
        m.put("description", Store.enc((String) se.get("serieName")));
        m.put("imgUrl", st.url((String) se.get("imgUrl")));
        m.put("imgUrlA", st.url((String) se.get("imgUrl")));
        m.put("imgUrlB", st.url((String) se.get("imgUrl")));
        m.put("playCount", num(se.get("playCount")));
        return m;
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    /** 1.10.0 is newer than 1.9.2; a missing part counts as 0. */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
