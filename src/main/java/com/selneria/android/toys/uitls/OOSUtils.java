/*
 * Holds one OSS client built at construction from an endpoint and a key pair. asyncPutDDObject
 * uploads a local file and relays the SDK's progress, success and failure callbacks to an
 * OOSListener. On success the object's ETag is passed as the id. A failure carries no detail to
 * the listener beyond what is logged.
 */
package com.selneria.android.toys.uitls;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 阿里云 OSS 上传：用服务器给的地址和密钥把本地文件传到 bucket 下的 objectKey
 */
public class OOSUtils {
    private static final String TAG = "OOSUtils";
    private OSS oss;

    public interface OOSListener {
        void onSuccess(String id);

        void onFailure();

        /** 可能在后台线程回调 */
        void onProcess(int currentSize, int totalSize);
    }

    public OOSUtils(Context context, String endpoint, String accessKeyId, String accessKeySecret) {
        // The credentials are the raw key pair passed in.
        OSSCredentialProvider provider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        ClientConfiguration conf = new ClientConfiguration();
        // 地址是 IP 时，SDK 要求指明请求头里的 Host
        String host = Uri.parse(endpoint).getHost();
        // The pattern accepts any four dot-separated digit groups without checking their ranges.
        // Host names and other hosts skip the header setting.
        if (host != null && host.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            conf.setIpWithHeader(host);
        }
        // The client gets the application context, so it does not keep the caller's Activity.
        oss = new OSSClient(context.getApplicationContext(), endpoint, provider, conf);
    }

    /**
     * 异步上传本地文件，返回的任务可以取消
     */
    public OSSAsyncTask asyncPutDDObject(String bucket, String objectKey, String localFilePath, final OOSListener listener) {
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Sizes arrive as long and are cast to int for the listener.
                listener.onProcess((int) currentSize, (int) totalSize);
            }
        });
        return oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.i(TAG, "put " + request.getObjectKey() + " etag=" + result.getETag());
                listener.onSuccess(result.getETag());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Logs the client-side exception when there is one, otherwise the service
                // exception.
                Log.e(TAG, "put " + request.getObjectKey() + " failed: " + (clientException != null ? clientException : serviceException));
                listener.onFailure();
            }
        });
    }
}
