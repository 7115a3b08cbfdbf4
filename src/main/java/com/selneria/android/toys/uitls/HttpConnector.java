/*
 * A process-wide singleton runs each POST on a four-thread pool and sends the result back through
 * a main-looper Handler. httpPost rewrites the URL with resolve, and post makes the blocking
 * request and returns the body or null. The listener, if one is given, then receives that value on
 * the main thread.
 */
package com.selneria.android.toys.uitls;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST JSON 到服务器，在后台线程执行，结果回到主线程。
 * 系统属性 toys.server（如 http://127.0.0.1:18080）设置后，请求的协议、主机和端口换成它，路径不变。
 */
public class HttpConnector {
    private static final String TAG = "HttpConnector";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static HttpConnector instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HttpConnector getInstance() {
        if (instance == null) {
            instance = new HttpConnector();
        }
        return instance;
    }

    /**
     * 按 toys.server 设置改写地址
     */
    public static String resolve(String url) {
        String server = System.getProperty("toys.server");
        if (StringUtils.isEmpty(server) || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        // A url without "://", or without a path after the host, keeps only "/".
        int pathStart = start < 0 ? -1 : url.indexOf('/', start + 3);
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
    }

    public void httpPost(final String url, final String json, final IPostListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // resolve runs for each request, so a changed toys.server applies to later calls.
                final String result = post(resolve(url), json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the request is still sent; only the delivery of its
                        // result is skipped.
                        if (listener != null) {
                            listener.httpReqResult(result);
                        }
                    }
                });
            }
        });
    }

    private String post(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // A null json sends an empty body, and the text is encoded as UTF-8 to match the
            // header.
            out.write((json == null ? "" : json).getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success; any other code is logged and gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " -> " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // The loop reads to the end of the stream, and the body is decoded as UTF-8 whatever
            // the response says.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + " failed: " + e);
            return null;
        } finally {
            // disconnect runs on every path, whether the request succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
