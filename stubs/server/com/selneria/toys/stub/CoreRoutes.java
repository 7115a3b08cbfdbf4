/*
 * Replacement backend: launch poster, registration, profile, user info and app config.
 */
package com.selneria.toys.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CoreRoutes {
    static void register(ToysServer s) {
        Store st = s.store;
        s.route("/app/launch.do", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("launchImgPort", s.fileUrl("launch_port.png"));
            d.put("launchImgLand", s.fileUrl("launch_land.png"));
            return d;
        });
        s.route("/user/autoRegister.do", r -> {
            Store.User u = st.newUser();
            return new ToysServer.Reply().put("token", u.token).put("mobile", u.mobile);
        });
        s.route("/user/profile.do", r -> {
            Store.User u = r.user();
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("profileId", u.profileId);
            d.put("imgUrl", st.headImg(u));
            return d;
        });
        s.route("/user/info.do", r -> {
            Store.User u = r.user();
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("userId", u.userId);
            d.put("userName", u.userName);
            d.put("vip", u.vip);
            d.put("isVisibleMineRedPoint", st.unread(u, 0) > 0 ? 1 : 0);
            return d;
        });
        s.route("/app/config.do", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : st.seed.config) {
                Map<String, Object> item = new LinkedHashMap<>(c);
                item.put("uniqueValue", st.url((String) c.get("uniqueValue")));
                item.put("imgUrl", st.url((String) c.get("imgUrl")));
                list.add(item);
            }
            return list;
        });
    }
}
