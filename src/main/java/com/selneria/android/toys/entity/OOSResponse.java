/*
 * Reply carrying the temporary details needed to upload straight to the storage service, nested
 * under data.
 */
package com.selneria.android.toys.entity;

/**
 * 上传凭证应答：OSS 地址、密钥、bucket 和文件路径前缀
 */
public class OOSResponse extends ProtocolResponse {
    private OOSInfo data;

    public OOSInfo getData() {
        return data;
    }

    public static class OOSInfo {
        /**
         * endPoint, bucket and subObject together locate where an upload goes, while the key id
         * and the key secret sign the upload request.
         */
        private String endPoint;
        private String accessKeyId;
        private String accessKeySecret;
        private String bucket;
        private String subObject;

        public String getEndPoint() {
            return endPoint;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getBucket() {
            return bucket;
        }

        public String getSubObject() {
            return subObject;
        }
    }
}
