/*
 * Each method only writes one info line through Log under a fixed tag. Lifecycle hooks record the
 * activity's simple class name, and onEvent records the id and label.
 */
package com.selneria.android.toys.uitls;

import android.app.Activity;
import android.content.Context;

/**
 * 百度统计的替身：统计 SDK 无法获得，这里只把每次调用写进日志。
 */
public class BaiduUtils {
    private static final String TAG = "BaiduStat";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + " " + label);
    }
}
