/*
 * The replacement backend's state, kept in memory: users and tokens, videos, comments,
 * likes, follows, notices, points, series, categories and stored files. Seeded from seed.json.
 */
package com.selneria.toys.stub;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {
    public static class User {
        public String userId;
        public String userName;
        public String mobile;
        public String token;
        public int profileId;
        public boolean vip;
        public int integration;
        public int totalSignDay;
        public String lastSignDate;
        public final List<Map<String, Object>> integrationRecords = new ArrayList<>();
    }

    public static class Video {
        public String videoId;
        public String userId;
        public String videoName;
        public String videoDescription;
        public String imgUrl;
        public String videoUrl;
        public String buyUrl;
        public String categoryId;
        public int playCount;
        public boolean review = true;
        public String createTime;
    }

    public static class Comment {
        public String videoId;
        public String userId;
        public String content;
        public String commentTime;
    }

    /** A notice for a video's uploader: messageType 1 comment, 2 like, 4 share, 5 follow. */
    public static class Notice {
        public String notifyId;
        public String toUserId;
        public String fromUserId;
        public int messageType;
        public String videoId;
        public String content;
        public String createTime;
        public boolean read;
    }

    /** A series a user bought by itself: it plays without VIP until expirationTime. */
    public static class Bought {
        public String userId;
        public int serieId;
        public String expirationTime;
    }

    /** One play of a series episode, as the series player reports it (watch history). */
    public static class Watch {
        public String userId;
        public int serieId;
        public int sequence;
        public String watchTime;
    }

    public static class Blob {
        public final byte[] bytes;
        public final String type;
        public final String md5;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
            this.md5 = md5(bytes);
        }
    }

    /** The seed file's own shape. */
    public static class Seed {
        List<User> users = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        List<Map<String, Object>> categories = new ArrayList<>();
        List<Map<String, Object>> series = new ArrayList<>();
        List<Map<String, Object>> vipList = new ArrayList<>();
        List<Map<String, Object>> singleVipList = new ArrayList<>();
        List<Map<String, Object>> topics = new ArrayList<>();
        List<Map<String, Object>> config = new ArrayList<>();
        public Map<String, Object> upgrade = new HashMap<>();
        List<String[]> follows = new ArrayList<>();
    }

    public final ToysServer server;
    public final Seed seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Video> videos = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    /** "userId:videoId" */
    public final Set<String> likes = new LinkedHashSet<>();
    /** "fromUserId:toUserId" */
    public final Set<String> follows = new LinkedHashSet<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Bought> bought = new ArrayList<>();
    public final List<Watch> watches = new ArrayList<>();
    private final Map<String, Blob> files = new HashMap<>();
    private int nextId = 1000;

    private Store(ToysServer server, Seed seed) {
        this.server = server;
        this.seed = seed;
    }

    static Store seeded(ToysServer server) {
        File f = new File("stubs/server/seed.json");
        try {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Store s = new Store(server, new Gson().fromJson(text, Seed.class));
            for (User u : s.seed.users) {
                s.users.put(u.userId, u);
            }
            for (Video v : s.seed.videos) {
                s.videos.put(v.videoId, v);
            }
            for (String[] pair : s.seed.follows) {
                s.follows.add(pair[0] + ":" + pair[1]);
            }
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + f.getAbsolutePath(), e);
        }
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public User byToken(String token) {
        if (token == null) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public User newUser() {
        User u = new User();
        u.userId = newId();
        u.userName = "宝贝" + u.userId;
        u.profileId = Integer.parseInt(u.userId);
        u.mobile = "";
        u.token = java.util.UUID.randomUUID().toString().replace("-", "");
        users.put(u.userId, u);
        return u;
    }

    /** A user's head image: a generated placeholder picture. */
    public String headImg(User u) {
        return server.fileUrl("head_" + u.userId + ".png");
    }

    /** A user as the app's user lists read one: userId, userName, userHeadImgUrl. */
    public Map<String, Object> userItem(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("userName", u.userName);
        m.put("userHeadImgUrl", headImg(u));
        return m;
    }

    public String url(String path) {
        return path == null || !path.startsWith("/") ? path : server.base() + path;
    }

    /** Names and texts go out URL-encoded (null as ""); the app decodes them. */
    public static String enc(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** A series of the seed (its map: serieId, serieName, imgUrl, playCount, free, episodes), or null. */
    public Map<String, Object> serie(int serieId) {
        for (Map<String, Object> m : seed.series) {
            if (((Number) m.get("serieId")).intValue() == serieId) {
                return m;
            }
        }
        return null;
    }

    public boolean isFollowing(String from, String to) {
        return follows.contains(from + ":" + to);
    }

    public boolean isLiked(String userId, String videoId) {
        return likes.contains(userId + ":" + videoId);
    }

    public int commentCount(String videoId) {
        int n = 0;
        for (Comment c : comments) {
            if (c.videoId.equals(videoId)) {
                n++;
            }
        }
        return n;
    }

    /** A video as the app's VideoFocusItem reads it, seen by me (null: nobody). */
    public Map<String, Object> videoItem(Video v, User me) {
        User up = users.get(v.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("videoId", v.videoId);
        m.put("videoName", v.videoName);
        m.put("videoDescription", v.videoDescription);
        m.put("imgUrl", url(v.imgUrl));
        m.put("imgUrlA", url(v.imgUrl));
        m.put("imgUrlB", url(v.imgUrl));
        m.put("videoUrl", url(v.videoUrl));
        m.put("videoCDNUrl", url(v.videoUrl));
        m.put("path", url(v.videoUrl));
        m.put("shareUrl", server.base() + "/pages/share.html");
        m.put("buyUrl", v.buyUrl);
        m.put("userId", v.userId);
        m.put("userName", up == null ? null : up.userName);
        m.put("userHeadImgUrl", up == null ? null : headImg(up));
        m.put("playCount", v.playCount);
        m.put("commentCount", commentCount(v.videoId));
        m.put("collect", me != null && isLiked(me.userId, v.videoId));
        m.put("attention", me != null && isFollowing(me.userId, v.userId));
        m.put("review", v.review);
        return m;
    }

    /** A user's unread notices of one message type, or of every type with 0. */
    public int unread(User to, int messageType) {
        int n = 0;
        for (Notice x : notices) {
            if (x.toUserId.equals(to.userId) && !x.read && (messageType == 0 || x.messageType == messageType)) {
                n++;
            }
        }
        return n;
    }

    /** A notice for the uploader of a video, unless they act on their own video. */
    public void notice(User from, String videoId, int messageType, String content) {
        Video v = videos.get(videoId);
        if (v == null || v.userId.equals(from.userId)) {
            return;
        }
        Notice n = new Notice();
        n.notifyId = newId();
        n.toUserId = v.userId;
        n.fromUserId = from.userId;
        n.messageType = messageType;
        n.videoId = videoId;
        n.content = content;
        n.createTime = now();
        notices.add(n);
    }

    public Blob putFile(String name, byte[] bytes, String type) {
        Blob b = new Blob(bytes, type == null ? guessType(name) : type);
        files.put(name, b);
        return b;
    }

    /** A stored file; an unknown .png under /files/ is a generated placeholder picture. */
    public Blob file(String path) {
        String name = path.substring(path.indexOf('/', 1) + 1);
        if (path.startsWith("/pages/")) {
            return StorePages.page(this, name);
        }
        Blob b = files.get(name);
        if (b == null && name.endsWith(".png")) {
            b = new Blob(png(name.hashCode()), "image/png");
        }
        return b;
    }

    private static String guessType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64x64 picture of one colour, picked from the seed. */
    static byte[] png(int seed) {
        int rgb = 0x404040 | (seed & 0xbfbfbf);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 64; y++) {
                raw.write(0);
                for (int x = 0; x < 64; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[65536];
            int n = d.deflate(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
            byte[] idat = new byte[n];
            System.arraycopy(buf, 0, idat, 0, n);
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
