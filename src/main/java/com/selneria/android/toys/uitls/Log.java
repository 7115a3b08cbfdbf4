/*
 * Forwards to android.util.Log while the public DEBUG flag is true and drops all output once it is
 * false. The "" + msg turns a null message into the text null.
 */
package com.selneria.android.toys.uitls;

/**
 * 日志输出
 */
public class Log {
    public static boolean DEBUG = true;

    public static void e(String tag, String msg) {
        if (DEBUG) android.util.Log.e(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) android.util.Log.i(tag, "" + msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) android.util.Log.d(tag, "" + msg);
    }
}
