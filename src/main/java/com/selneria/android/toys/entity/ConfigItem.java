/*
 * Read-only holder for one configuration entry. It has getters only, so its three fields are
 * filled by parsing the reply.
 */
package com.selneria.android.toys.entity;

/**
 * 应用配置项：configKey 对应的地址 uniqueValue，可带图片 imgUrl
 */
public class ConfigItem {
    private String configKey;
    private String uniqueValue;
    private String imgUrl;

    public String getConfigKey() {
        return configKey;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
