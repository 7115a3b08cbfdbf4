/*
 * Request for upload credentials. The two enums list the allowed values, but the fields themselves
 * are plain strings. A constant must therefore be turned into its name before it is passed to a
 * setter.
 */
package com.selneria.android.toys.entity;

/**
 * 向服务器申请上传到阿里云 OSS 的临时凭证
 */
public class OOSRequest extends ProtocolRequest {
    /** 申请凭证做的操作 */
    public enum ApiType {
        postObject
    }

    /** 上传的文件类型：预览图或视频 */
    public enum ImageType {
        bbs_img, bbs_video
    }

    private String token;
    private String aliyunApi;
    private String type;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAliyunApi(String aliyunApi) {
        this.aliyunApi = aliyunApi;
    }

    public void setType(String type) {
        this.type = type;
    }
}
