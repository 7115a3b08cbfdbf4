/*
 * Replacement backend: the series player: episodes of a series or a topic (locked ones without
 * their URL), play reports (watch history, the series' play count), single-series prices and
 * pay orders. Billing stand-in: every pay order stays unpaid.
 */
package com.selneria.toys.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class PlayerRoutes {
    static void register(ToysServer s) {
        Store st = s.store;
        // 剧集（type 0/4）或专题（type 6）的各集
        s.route("/serie/episode/list.do", r -> {
            Store.User u = r.user();
            int id = r.num("serieId", 0);
            Map<String, Object> data = new LinkedHashMap<>();
            List<Map<String, Object>> list = new ArrayList<>();
            if (r.num("type", 0) == 6) {
                Map<String, Object> topic = topic(st, id);
                data.put("serieName", topic.get("topicName"));
                for (Object e : (List<?>) topic.get("episodes")) {
                    Object[] found = episode(st, ((Number) e).intValue());
                    list.add(episodeItem(st, u, (Map<String, Object>) found[0], (Map<String, Object>) found[1]));
                }
            } else {
                Map<String, Object> serie = serie(st, id);
                data.put("serieName", serie.get("serieName"));
                for (Object e : (List<?>) serie.get("episodes")) {
                    list.add(episodeItem(st, u, serie, (Map<String, Object>) e));
                }
            }
            data.put("list", list);
            return data;
        });
        // 播放一集：记入观看历史，剧集播放数加一
        s.route("/serie/episode/play.do", r -> {
            Store.User u = r.user();
            Object[] found = episode(st, r.num("episodeId", 0));
            Map<String, Object> serie = (Map<String, Object>) found[0];
            Map<String, Object> ep = (Map<String, Object>) found[1];
            if (locked(st, u, serie, ep)) {
                throw new ToysServer.ApiError(403, "请购买后观看");
            }
            serie.put("playCount", num(serie, "playCount") + 1);
            Store.Watch w = new Store.Watch();
            w.userId = u.userId;
            w.serieId = num(serie, "serieId");
            w.sequence = num(ep, "sequence");
            w.watchTime = Store.now();
            st.watches.add(w);
            return null;
        });
        // 单部购买的价格（config.AppConfig.SINGLE_VIP_LIST）
        s.route("/vip/single/list.do", r -> {
            r.user();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", st.seed.singleVipList);
            return data;
        });
        // 下单支付：永远是未支付
        s.route("/pay/order.do", r -> {
            r.user();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("paid", false);
            return data;
        });
    }

    /** Beyond the series' free episodes only a VIP or a buyer of the series (not expired) may play. */
    static boolean locked(Store st, Store.User u, Map<String, Object> serie, Map<String, Object> ep) {
        if (num(ep, "sequence") <= num(serie, "free") || u.vip) {
            return false;
        }
        for (Store.Bought b : st.bought) {
            if (b.userId.equals(u.userId) && b.serieId == num(serie, "serieId") && b.expirationTime.compareTo(Store.now()) >= 0) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> episodeItem(Store st, Store.User u, Map<String, Object> serie, Map<String, Object> ep) {
        boolean lock = locked(st, u, serie, ep);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("episodeId", num(ep, "episodeId"));
        m.put("serieId", num(serie, "serieId"));
        m.put("serieName", serie.get("serieName"));
        m.put("sequence", num(ep, "sequence"));
        m.put("episodeName", serie.get("serieName") + " " + ep.get("name"));
        m.put("playUrl", lock ? null : st.server.fileUrl("episode_" + num(ep, "episodeId") + ".mp4"));
        m.put("lock", lock);
        return m;
    }

    private static Map<String, Object> serie(Store st, int id) throws ToysServer.ApiError {
        Map<String, Object> serie = st.serie(id);
        if (serie == null) {
            throw new ToysServer.ApiError(404, "剧集不存在");
        }
        return serie;
    }

    private static Map<String, Object> topic(Store st, int id) throws ToysServer.ApiError {
        for (Map<String, Object> t : st.seed.topics) {
            if (num(t, "topicId") == id) {
                return t;
            }
        }
        throw new ToysServer.ApiError(404, "专题不存在");
    }

    /** The series and the episode of an episode id. */
    private static Object[] episode(Store st, int episodeId) throws ToysServer.ApiError {
        for (Map<String, Object> serie : st.seed.series) {
            for (Object e : (List<?>) serie.get("episodes")) {
                if (num((Map<String, Object>) e, "episodeId") == episodeId) {
                    return new Object[]{serie, e};
                }
            }
        }
        throw new ToysServer.ApiError(404, "剧集不存在");
    }

    static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }
}
