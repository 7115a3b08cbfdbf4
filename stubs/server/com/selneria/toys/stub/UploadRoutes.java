/*
 * Replacement backend: a user's own video upload. assumeRole.do hands out credentials for
 * this server's own address as the OSS endpoint (the SDK then PUTs the object to
 * /<subObject>/..., stored and served under /files/ by ToysServer), and save.do registers
 * the uploaded video for its uploader.
 */
package com.selneria.toys.stub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class UploadRoutes {
    /** Objects land under /files/, so the SDK's PUT is stored as a file and served back. */
    static final String SUB_OBJECT = "files/imgtest";

    static void register(ToysServer s) {
        Store st = s.store;
        s.route("/oss/assumeRole.do", r -> {
            Store.User u = r.user();
            if (!"postObject".equals(r.str("aliyunApi"))) {
                throw new ToysServer.ApiError(400, "unsupported api");
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("endPoint", s.base());
            d.put("accessKeyId", "toys-" + u.userId);
            d.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            d.put("bucket", "toys-ugc");
            d.put("subObject", SUB_OBJECT);
            return d;
        });
        s.route("/video/upload/save.do", r -> {
            Store.User u = r.user();
            String videoKey = r.str("videoUrl");
            String imgKey = r.str("imgUrl");
            if (videoKey == null || st.file("/" + videoKey) == null) {
                throw new ToysServer.ApiError(404, "video not uploaded");
            }
            if (imgKey == null || st.file("/" + imgKey) == null) {
                throw new ToysServer.ApiError(404, "cover not uploaded");
            }
            Store.Video v = new Store.Video();
            v.videoId = st.newId();
            v.userId = u.userId;
            v.videoName = r.str("title");
            v.videoDescription = r.str("description");
            v.videoUrl = "/" + videoKey;
            v.imgUrl = "/" + imgKey;
            v.createTime = Store.now();
            st.videos.put(v.videoId, v);
            return new ToysServer.Reply().put("message", "success");
        });
    }
}
