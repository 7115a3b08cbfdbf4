/*
 * Stand-in for the app's own backend, which can't be had: a small working replacement
 * that keeps its state in memory, seeded from seed.json. Routes by path only; every answer
 * is {code, message, data} with code 200 on success. Run it with its main (port as the
 * first argument) or start it in-process with start(0).
 */
package com.selneria.toys.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ToysServer {
    /** A route: gets the request, returns what goes under "data" (or a Reply). */
    public interface Route {
        Object handle(Req r) throws ApiError;
    }

    /** A refusal: answered as {code, message}. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer with fields beside "data" at the top level. */
    public static class Reply {
        final Map<String, Object> top = new LinkedHashMap<>();

        public Reply put(String key, Object value) {
            top.put(key, value);
            return this;
        }
    }

    /** One request: its JSON body and the user its token names. */
    public class Req {
        public final JsonObject body;

        Req(JsonObject body) {
            this.body = body;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public int num(String key, int def) {
            String v = str(key);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user of the request's token, or null. */
        public Store.User userOrNull() {
            return store.byToken(str("token"));
        }

        /** The user of the request's token; refused when the token is unknown. */
        public Store.User user() throws ApiError {
            Store.User u = userOrNull();
            if (u == null) {
                throw new ApiError(401, "token invalid");
            }
            return u;
        }
    }

    public final Store store;
    /** Runs before each API answer: a test's stand-in for the network's delay. */
    public volatile Runnable beforeAnswer;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer http;
    private String base;

    public ToysServer() {
        store = Store.seeded(this);
        CoreRoutes.register(this);
        PlayerRoutes.register(this);
        HomeRoutes.register(this);
        UserRoutes.register(this);
        MineRoutes.register(this);
        VideoRoutes.register(this);
        UploadRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** This server's own address, e.g. http://127.0.0.1:18080 */
    public String base() {
        return base;
    }

    /** The address under which a stored file is served. */
    public String fileUrl(String name) {
        return base + "/files/" + name;
    }

    public ToysServer start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** A list page: counts is the total, list the page from startIndex of size offset. */
    public static Map<String, Object> page(List<?> all, Req r) {
        int start = Math.max(0, r.num("startIndex", 0));
        int offset = r.num("offset", 10);
        if (offset <= 0) {
            offset = 10;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("counts", all.size());
        data.put("list", new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(start + offset, all.size()))));
        return data;
    }

    private void serve(HttpExchange ex) {
        try {
            // the OSS SDK PUTs to //<objectKey>, whose first part a URI reads as its authority
            String authority = ex.getRequestURI().getAuthority();
            String path = ((authority == null ? "" : "/" + authority) + ex.getRequestURI().getPath()).replaceAll("/+", "/");
            byte[] in = readAll(ex.getRequestBody());
            if (path.startsWith("/files/") || path.startsWith("/pages/")) {
                Store.Blob blob = "GET".equals(ex.getRequestMethod()) ? store.file(path) : null;
                if ("PUT".equals(ex.getRequestMethod())) {
                    blob = store.putFile(path.substring("/files/".length()), in, ex.getRequestHeaders().getFirst("Content-Type"));
                    ex.getResponseHeaders().add("ETag", "\"" + blob.md5 + "\"");
                    ex.getResponseHeaders().add("x-oss-request-id", blob.md5);
                    send(ex, 200, new byte[0], "text/plain");
                    return;
                }
                if (blob == null) {
                    send(ex, 404, new byte[0], "text/plain");
                } else {
                    send(ex, 200, blob.bytes, blob.type);
                }
                return;
            }
            Runnable delay = beforeAnswer;
            if (delay != null) {
                delay.run();
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "no such path".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            String text = new String(in, StandardCharsets.UTF_8).trim();
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (store) {
                    data = route.handle(new Req(body));
                }
                answer.put("code", 200);
                answer.put("message", "ok");
                if (data instanceof Reply) {
                    answer.putAll(((Reply) data).top);
                } else {
                    answer.put("data", data);
                }
            } catch (ApiError e) {
                answer.put("code", e.code);
                answer.put("message", e.getMessage());
            }
            send(ex, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            } catch (Exception ignored) {
                // the client went away
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws Exception {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        ToysServer s = new ToysServer().start(port);
        System.out.println("toys server on " + s.base());
    }
}
