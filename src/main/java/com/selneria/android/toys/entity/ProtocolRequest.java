/*
 * Base class of every request body. Each instance carries a fixed set of client fields, and
 * toJsonString passes the whole object, subclass fields included, to GsonUtil.toJson. appVersion
 * and deviceDRMId are copied from static values when an instance is created. init must therefore
 * run before any requests are built, or those requests carry the defaults.
 */
package com.selneria.android.toys.entity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.selneria.android.toys.uitls.GsonUtil;

import java.util.Locale;

/**
 * 所有请求的基类，带设备信息
 */
public class ProtocolRequest {
    /**
     * These defaults are used until init succeeds. If the package lookup fails, the version stays
     * at its default.
     */
    private static String sAppVersion = "1.0.0";
    private static String sDeviceId = "unknown";

    private String appVersion = sAppVersion;
    private String client = "android";
    private String deviceDRMId = sDeviceId;
    private String partner = "selneria";
    private String operateFrom = "app";
    /**
     * Model and language are read when each instance is created, so a language change shows up in
     * requests made after it.
     */
    private String deviceModel = Build.MODEL;
    private String lang = Locale.getDefault().getLanguage();
    private String promoter = "toys";

    /**
     * 应用启动时记下版本号和设备号
     */
    public static void init(Context context) {
        try {
            sAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // 保留默认版本号
        }
        // ANDROID_ID may come back null, and in that case the previous device id is kept.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            sDeviceId = id;
        }
    }

    public String toJsonString() {
        return GsonUtil.toJson(this);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getClient() {
        return client;
    }

    public String getDeviceDRMId() {
        return deviceDRMId;
    }

    public String getPartner() {
        return partner;
    }

    public String getOperateFrom() {
        return operateFrom;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getLang() {
        return lang;
    }

    public String getPromoter() {
        return promoter;
    }
}
