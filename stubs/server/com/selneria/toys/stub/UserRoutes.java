/*
 * Replacement backend: mobile login, follows and fans, the personal page's counts and video list,
 * and the share report.
 */
package com.selneria.toys.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserRoutes {
    static void register(ToysServer s) {
        Store st = s.store;
        // 个人主页计数：token 为自己，userId 为别人（别人只算已审核的视频）
        s.route("/myHomepage/count.do", r -> {
            Store.User u = target(st, r);
            boolean own = r.str("userId") == null || r.str("userId").isEmpty();
            int buy = 0;
            for (Store.Bought b : st.bought) {
                if (b.userId.equals(u.userId) && b.expirationTime.compareTo(Store.now()) >= 0) {
                    buy++;
                }
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("integrationCount", u.integration);
            d.put("releaseCount", videosOf(st, u, own).size());
            d.put("fansCount", users(st, u.userId, false).size());
            d.put("attentionCount", users(st, u.userId, true).size());
            d.put("buyserieCount", buy);
            return d;
        });
        s.route("/user/isfriend.do", r -> {
            Store.User me = r.user();
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("isfriend", String.valueOf(st.isFollowing(me.userId, r.str("userId"))));
            return d;
        });
        // 上传的视频，新的在前：自己的含未审核的，别人的（type review）只有已审核的
        s.route("/user/ownUnreviewedVideo/list.do", r -> {
            Store.User u = target(st, r);
            boolean own = r.str("userId") == null || r.str("userId").isEmpty();
            Store.User me = own ? u : r.userOrNull();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Video v : videosOf(st, u, own)) {
                list.add(st.videoItem(v, me));
            }
            return ToysServer.page(list, r);
        });
        s.route("/user/fans/list.do", r -> ToysServer.page(users(st, target(st, r).userId, false), r));
        s.route("/user/friends/list.do", r -> ToysServer.page(users(st, target(st, r).userId, true), r));
        // 手机号登录：绑定到当前账号；号码已属于别的账号时登录回那个账号
        s.route("/user/mobileLogin.do", r -> {
            String mobile = r.str("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new ToysServer.ApiError(400, "手机号格式不正确");
            }
            Store.User owner = null;
            for (Store.User u : st.users.values()) {
                if (mobile.equals(u.mobile)) {
                    owner = u;
                }
            }
            if (owner == null) {
                owner = r.user();
                owner.mobile = mobile;
            }
            return new ToysServer.Reply().put("token", owner.token).put("mobile", owner.mobile);
        });
        // 分享了一个视频：上传者收到通知
        s.route("/video/share.do", r -> {
            Store.User me = r.user();
            String videoId = r.str("videoId");
            if (!st.videos.containsKey(videoId)) {
                throw new ToysServer.ApiError(404, "视频不存在");
            }
            st.notice(me, videoId, 4, null);
            return null;
        });
    }

    /** The user a request names by userId, else the token's own user. */
    private static Store.User target(Store st, ToysServer.Req r) throws ToysServer.ApiError {
        String userId = r.str("userId");
        if (userId == null || userId.isEmpty()) {
            return r.user();
        }
        Store.User u = st.users.get(userId);
        if (u == null) {
            throw new ToysServer.ApiError(404, "用户不存在");
        }
        return u;
    }

    private static List<Store.Video> videosOf(Store st, Store.User u, boolean withUnreviewed) {
        List<Store.Video> list = new ArrayList<>();
        for (Store.Video v : st.videos.values()) {
            if (v.userId.equals(u.userId) && (withUnreviewed || v.review)) {
                list.add(v);
            }
        }
        list.sort((a, b) -> String.valueOf(b.createTime).compareTo(String.valueOf(a.createTime)));
        return list;
    }

    /** Whom a user follows (following) or who follows them (fans), the latest first. */
    private static List<Map<String, Object>> users(Store st, String userId, boolean following) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String pair : st.follows) {
            String[] p = pair.split(":");
            String other = following ? (p[0].equals(userId) ? p[1] : null) : (p[1].equals(userId) ? p[0] : null);
            Store.User u = other == null ? null : st.users.get(other);
            if (u != null) {
                list.add(st.userItem(u));
            }
        }
        Collections.reverse(list);
        return list;
    }
}
