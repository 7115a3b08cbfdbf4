/*
 * Wraps one shared Gson instance. parse turns blank or null input, and any parse exception, into
 * null after logging. toJson serializes as Gson does.
 */
package com.selneria.android.toys.uitls;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * 解析 JSON，内容为空或格式错误时返回 null
     */
    public static <T> T parse(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e("GsonUtil", "parse error: " + e);
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
