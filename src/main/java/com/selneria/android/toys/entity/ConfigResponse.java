/*
 * Reply whose data is a plain list of ConfigItem entries, not a paged one.
 */
package com.selneria.android.toys.entity;

import java.util.List;

public class ConfigResponse extends ProtocolResponse {
    private List<ConfigItem> data;

    public List<ConfigItem> getData() {
        return data;
    }
}
