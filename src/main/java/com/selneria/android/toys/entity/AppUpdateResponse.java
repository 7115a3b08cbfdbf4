/*
 * Update-check reply. Each of its four getters reads a field of the nested data object directly,
 * so they are only usable on a reply that actually carried data.
 */
package com.selneria.android.toys.entity;

/**
 * 升级检查：有新版本时 data 给出版本号、安装包地址、md5 和说明
 */
public class AppUpdateResponse extends ProtocolResponse {
    private Data data;

    public String getAppVersion() {
        return data.appVersion;
    }

    public String getUpgradeUrl() {
        return data.upgradeUrl;
    }

    public String getChecksum() {
        return data.checksum;
    }

    public String getDescription() {
        return data.description;
    }

    public static class Data {
        private String appVersion;
        private String upgradeUrl;
        private String checksum;
        private String description;
    }
}
