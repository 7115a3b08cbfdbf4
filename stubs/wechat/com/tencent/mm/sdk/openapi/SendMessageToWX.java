/*
 * Stand-in for the WeChat SDK (not served by any registry): sending a message to a chat or the moments.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public void toIntent(Intent intent) {
            super.toIntent(intent);
            intent.putExtra("scene", scene);
            intent.putExtra("url", message.mediaObject.webpageUrl);
            intent.putExtra("title", message.title);
            intent.putExtra("description", message.description);
            intent.putExtra("thumbData", message.thumbData);
        }
    }
}
