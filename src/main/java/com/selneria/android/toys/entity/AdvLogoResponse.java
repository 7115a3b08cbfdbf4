/*
 * Parsed reply holding two launch image addresses inside a nested Data object, one for portrait
 * screens and one for landscape screens.
 */
package com.selneria.android.toys.entity;

public class AdvLogoResponse extends ProtocolResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String launchImgPort;
        private String launchImgLand;

        public String getLaunchImgPort() {
            return launchImgPort;
        }

        public String getLaunchImgLand() {
            return launchImgLand;
        }
    }
}
