/*
 * Static helpers for network checks, APK install, count formatting and one preferences file. Every
 * preference getter and setter goes through sp(), so all keys live in the same private file and
 * one key holds one value whatever its type. Lists are stored under an ordinary string key as
 * Base64 text of a Java-serialized object.
 */
package com.selneria.android.toys.uitls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.selneria.android.toys.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class AppUtils {
    private static final String SP_NAME = "toys_settings";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and the lack of an active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected active network of Wi-Fi type counts, so mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void showNetworkError(Activity activity) {
        // No toast is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details, because only the success of the lookup
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a file URI from the path and types it as an APK, so the system package installer
        // handles it.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // startActivity from a context that is not an Activity needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 播放数等：一万及以上显示为“x.x万”
     */
    public static String convertNumToWan(int num) {
        // Numbers below 10000 are shown as they are, negatives included. Example: 12345 becomes
        // 12345/10000f = 1.2345, formatted as 1.2万.
        if (num < 10000) {
            return String.valueOf(num);
        }
        return String.format(java.util.Locale.US, "%.1f万", num / 10000f);
    }

    public static int getIntSharedPreferences(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void setIntSharedPreferences(Context context, String key, int value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following get already sees the new value.
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanSharedPreferences(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void setBooleanSharedPreferences(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringSharedPreferences(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void setStringSharedPreferences(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * 列表（元素须可序列化）存入 SharedPreferences
     */
    public static void setListSharedPreferences(Context context, String key, List<?> list) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Every element must be Serializable, otherwise writeObject throws and the stored
            // value is left unchanged after logging.
            ObjectOutputStream out = new ObjectOutputStream(buf);
            out.writeObject(list);
            out.close();
            // NO_WRAP keeps the text on one line, and getListSharedPreferences decodes with the
            // same flag.
            setStringSharedPreferences(context, key, Base64.encodeToString(buf.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            Log.e("AppUtils", "save list failed: " + e);
        }
    }

    /**
     * Returns Object, so callers cast to the list type they stored. def comes back when the key is
     * missing or the text cannot be decoded or deserialized.
     */
    public static Object getListSharedPreferences(Context context, String key, List<?> def) {
        String value = getStringSharedPreferences(context, key, null);
        if (value == null) {
            return def;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            Object list = in.readObject();
            in.close();
            return list;
        } catch (Exception e) {
            Log.e("AppUtils", "read list failed: " + e);
            return def;
        }
    }
}
