/*
 * Replacement backend: mobile login, follows and fans, the personal page's counts and video list,
 * and the share report.
 */
package com.selneria.toys.stub;

class UserRoutes {
    static void register(ToysServer s) {
        Store st = s.store;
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
            owner.mobileLogin = true;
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
}
