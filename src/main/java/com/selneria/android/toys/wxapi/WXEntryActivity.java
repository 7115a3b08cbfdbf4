/*
 * Shares a web page to the WeChat timeline and then closes at once. The URL, title, thumbnail
 * bytes and an optional video id come from the intent extras, and the app name serves as the
 * description. When the SDK accepts the request and a video id is present, the share is reported
 * to the server. When the SDK refuses the request, a toast tells the user the share failed.
 */
package com.selneria.android.toys.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.VideoFavoriteRequest;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享：把链接、标题和缩略图发给微信；分享的是视频时告诉服务器（上传者会收到通知）
 */
public class WXEntryActivity extends Activity {
    private static final String APP_ID = "YOUR_WX_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        WXWebpageObject webpage = new WXWebpageObject();
        // The extras bundle must be present; each value is read by its key without a check.
        webpage.webpageUrl = bundle.getString("wx_url");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = bundle.getString("wx_title");
        msg.description = getString(R.string.app_name);
        msg.thumbData = bundle.getByteArray("wx_thumb_data");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each request's transaction id distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // The share is reported only when the SDK took the request, not when the user actually
        // finished sharing.
        if (api.sendReq(req)) {
            String videoId = bundle.getString("wx_video_id");
            if (!StringUtils.isEmpty(videoId)) {
                reportShare(videoId);
            }
        } else {
            Toast.makeText(this, R.string.share_fail, Toast.LENGTH_SHORT).show();
        }
        // Finishes whatever the outcome, so this screen never stays visible.
        finish();
    }

    private void reportShare(String videoId) {
        VideoFavoriteRequest request = new VideoFavoriteRequest();
        request.setToken(((KidsMindApplication) getApplication()).getToken());
        request.setVideoId(videoId);
        request.setType("share");
        // The body is the request's JSON with the user's token, the video id and the type "share".
        // A null callback means the answer is ignored.
        HttpConnector.getInstance().httpPost("https://api.service.example/video/share.do", request.toJsonString(), null);
    }
}
