/*
 * Replacement backend: one uploaded video's detail page: its info, play count, the uploader's
 * other videos, recommended videos, comments, likes and following the uploader.
 */
package com.selneria.toys.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class VideoRoutes {
    static void register(ToysServer s) {
        Store st = s.store;
        s.route("/user/uploadOneVideo/info.do", r -> st.videoItem(video(st, r), r.userOrNull()));
        s.route("/video/play.do", r -> {
            video(st, r).playCount++;
            return null;
        });
        // 上传者的视频，新的在前（本条未审核时也在内）
        s.route("/video/user/category/video/id/list.do", r -> {
            Store.Video v = video(st, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Video o : st.videos.values()) {
                if (o.userId.equals(v.userId) && (o.review || o == v)) {
                    list.add(0, st.videoItem(o, r.userOrNull()));
                }
            }
            return ToysServer.page(list, r);
        });
        // 推荐：其余已审核的视频，同类在前，再按播放数
        s.route("/user/recommendationUploadVideo/list.do", r -> {
            Store.Video v = video(st, r);
            List<Store.Video> others = new ArrayList<>();
            for (Store.Video o : st.videos.values()) {
                if (o != v && o.review) {
                    others.add(o);
                }
            }
            others.sort(Comparator.comparing((Store.Video o) -> !Objects.equals(o.categoryId, v.categoryId))
                    .thenComparing(o -> -o.playCount));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Video o : others) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("videoId", o.videoId);
                m.put("imgUrl", st.url(o.imgUrl));
                m.put("videoDescription", o.videoDescription);
                m.put("playCount", o.playCount);
                list.add(m);
            }
            return ToysServer.page(list, r);
        });
        // 评论，新的在前
        s.route("/user/videoComment/list.do", r -> {
            Store.Video v = video(st, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Comment c : st.comments) {
                if (c.videoId.equals(v.videoId)) {
                    Map<String, Object> m = st.userItem(st.users.get(c.userId));
                    m.put("commentTime", c.commentTime);
                    m.put("content", c.content);
                    list.add(0, m);
                }
            }
            return ToysServer.page(list, r);
        });
        s.route("/video/comment.do", r -> {
            Store.User u = r.user();
            Store.Video v = video(st, r);
            String content = r.str("content");
            if (content == null || content.trim().isEmpty()) {
                throw new ToysServer.ApiError(400, "评论内容不能为空");
            }
            Store.Comment c = new Store.Comment();
            c.videoId = v.videoId;
            c.userId = u.userId;
            c.content = content.trim();
            c.commentTime = Store.now();
            st.comments.add(c);
            st.notice(u, v.videoId, 1, c.content);
            return null;
        });
        // 点赞 collect / 取消 uncollect
        s.route("/video/operate.do", r -> {
            Store.User u = r.user();
            Store.Video v = video(st, r);
            String key = u.userId + ":" + v.videoId;
            if ("collect".equals(r.str("type"))) {
                if (st.likes.add(key)) {
                    st.notice(u, v.videoId, 2, null);
                }
            } else if ("uncollect".equals(r.str("type"))) {
                st.likes.remove(key);
            } else {
                throw new ToysServer.ApiError(400, "unknown type");
            }
            return null;
        });
        // 关注 attention / 取消 unattention
        s.route("/video/attention.do", r -> {
            Store.User u = r.user();
            String to = r.str("userId");
            if (to == null || !st.users.containsKey(to) || to.equals(u.userId)) {
                throw new ToysServer.ApiError(400, "no such user");
            }
            if ("attention".equals(r.str("type"))) {
                st.follows.add(u.userId + ":" + to);
            } else if ("unattention".equals(r.str("type"))) {
                st.follows.remove(u.userId + ":" + to);
            } else {
                throw new ToysServer.ApiError(400, "unknown type");
            }
            return null;
        });
    }

    private static Store.Video video(Store st, ToysServer.Req r) throws ToysServer.ApiError {
        Store.Video v = st.videos.get(r.str("videoId"));
        if (v == null) {
            throw new ToysServer.ApiError(404, "no such video");
        }
        return v;
    }
}
