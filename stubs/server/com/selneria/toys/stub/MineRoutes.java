/*
 * Replacement backend for the Mine page: sign-in and points, points history and ranking,
 * notices (unread counts, lists, read marks), watch history, favorites (liked videos),
 * bought series and the VIP products list.
 */
package com.selneria.toys.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MineRoutes {
    /** Message types the unread count lists: 1 comment, 2 like, 4 share, 5 follow. */
    static final int[] NOTICE_TYPES = {1, 2, 4, 5};

    static void register(ToysServer s) {
        Store st = s.store;
        s.route("/myHomepage/signStatus.do", r -> {
            Store.User u = r.user();
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("signStatus", String.valueOf(Store.today().equals(u.lastSignDate)));
            d.put("totalSignDay", inARow(u) ? u.totalSignDay : 0);
            return d;
        });
        s.route("/myHomepage/sign.do", r -> {
            Store.User u = r.user();
            if (Store.today().equals(u.lastSignDate)) {
                throw new ToysServer.ApiError(409, "今天已经签到过了");
            }
            u.totalSignDay = inARow(u) ? u.totalSignDay + 1 : 1;
            u.lastSignDate = Store.today();
            int gained = 5 * Math.min(u.totalSignDay, 5);
            u.integration += gained;
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("operationTime", Store.now());
            rec.put("integration", gained);
            rec.put("operationName", "每日签到");
            u.integrationRecords.add(rec);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("totalSignDay", u.totalSignDay);
            d.put("integration", gained);
            return d;
        });
        s.route("/myHomepage/integration/list.do", r -> {
            List<Map<String, Object>> recs = new ArrayList<>(r.user().integrationRecords);
            Collections.reverse(recs);
            return ToysServer.page(recs, r);
        });
        s.route("/integration/ranking/list.do", r -> {
            List<Store.User> users = new ArrayList<>(st.users.values());
            users.sort((a, b) -> b.integration - a.integration);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.User u : users) {
                Map<String, Object> m = st.userItem(u);
                m.put("integration", u.integration);
                list.add(m);
            }
            return ToysServer.page(list, r);
        });
        s.route("/message/notify/all/unread/count.do", r -> {
            Store.User me = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (int type : NOTICE_TYPES) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("messageType", type);
                m.put("counts", st.unread(me, type));
                list.add(m);
            }
            return list;
        });
        s.route("/message/notify/unread/list.do", r -> {
            Store.User me = r.user();
            int type = r.num("messageType", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = st.notices.size() - 1; i >= 0; i--) {
                Store.Notice x = st.notices.get(i);
                if (!x.toUserId.equals(me.userId) || x.messageType != type) {
                    continue;
                }
                Store.User from = st.users.get(x.fromUserId);
                Store.Video v = st.videos.get(x.videoId);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", Integer.parseInt(x.notifyId));
                m.put("videoId", x.videoId);
                m.put("videoImgUrl", v == null ? null : st.url(v.imgUrl));
                m.put("videoDesc", Store.enc(v == null ? "" : v.videoDescription));
                m.put("operateUserName", Store.enc(from == null ? "" : from.userName));
                m.put("operateUserHeadImg", from == null ? null : st.headImg(from));
                m.put("commentContent", Store.enc(x.content));
                m.put("createTime", x.createTime);
                m.put("readStatus", x.read ? 1 : 0);
                list.add(m);
            }
            return ToysServer.page(list, r);
        });
        s.route("/message/notify/read.do", r -> {
            Store.User me = r.user();
            String id = r.str("messageId");
            for (Store.Notice x : st.notices) {
                if (x.notifyId.equals(id) && x.toUserId.equals(me.userId)) {
                    x.read = true;
                    return null;
                }
            }
            throw new ToysServer.ApiError(404, "没有这条通知");
        });
        s.route("/history/v2/watch.do", r -> {
            Store.User me = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            Set<Integer> seen = new HashSet<>();
            for (int i = st.watches.size() - 1; i >= 0; i--) {
                Store.Watch w = st.watches.get(i);
                if (!w.userId.equals(me.userId) || !seen.add(w.serieId)) {
                    continue;
                }
                Map<String, Object> serie = st.serie(w.serieId);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("serieId", w.serieId);
                m.put("serieName", serie == null ? null : serie.get("serieName"));
                m.put("sequence", w.sequence);
                m.put("episodeName", episodeName(serie, w.sequence));
                m.put("imgUrl", serie == null ? null : st.url((String) serie.get("imgUrl")));
                m.put("watchTime", w.watchTime);
                list.add(m);
            }
            return ToysServer.page(list, r);
        });
        s.route("/myHomepage/favorite/list.do", r -> {
            Store.User me = r.user();
            List<String> liked = new ArrayList<>(st.likes);
            Collections.reverse(liked);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String like : liked) {
                Store.Video v = st.videos.get(like.substring(like.indexOf(':') + 1));
                if (!like.startsWith(me.userId + ":") || v == null) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("type", "video");
                m.put("episodeId", Integer.parseInt(v.videoId));
                m.put("episodeName", Store.enc(v.videoName));
                m.put("imgUrl", st.url(v.imgUrl));
                list.add(m);
            }
            return ToysServer.page(list, r);
        });
        s.route("/myHomepage/buySerie/list.do", r -> {
            Store.User me = r.user();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Bought b : st.bought) {
                Map<String, Object> serie = st.serie(b.serieId);
                if (!b.userId.equals(me.userId) || b.expirationTime.compareTo(Store.now()) < 0) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("serieId", b.serieId);
                m.put("serieName", serie == null ? null : serie.get("serieName"));
                m.put("expirationTime", b.expirationTime);
                m.put("imgUrl", serie == null ? null : st.url((String) serie.get("imgUrl")));
                list.add(m);
            }
            return ToysServer.page(list, r);
        });
        s.route("/vip/list.do", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("list", st.seed.vipList);
            return d;
        });
    }

    /** Signed in yesterday or today: the days in a row still count. */
    private static boolean inARow(Store.User u) {
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        return Store.today().equals(u.lastSignDate) || yesterday.equals(u.lastSignDate);
    }

    @SuppressWarnings("unchecked")
    private static String episodeName(Map<String, Object> serie, int sequence) {
        if (serie != null) {
            for (Map<String, Object> e : (List<Map<String, Object>>) serie.get("episodes")) {
                if (((Number) e.get("sequence")).intValue() == sequence) {
                    return (String) e.get("name");
                }
            }
        }
        return "";
    }
}
