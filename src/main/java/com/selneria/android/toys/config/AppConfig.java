/*
 * Holds shared endpoint addresses as mutable static strings for single-purchase prices and upload
 * credentials.
 */
package com.selneria.android.toys.config;

public class AppConfig {
    /** 单集购买价格列表 */
    public static String SINGLE_VIP_LIST = "https://api.toybox.example/vip/single/list.do";
    /** 上传凭证 */
    public static String ASSUME_ROLE = "https://api.toybox.example/oss/assumeRole.do";
}
