/*
 * Stand-in for the WeChat SDK (not served by any registry): a request handed to WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public abstract class BaseReq {
    public String transaction;

    /** Writes the request into the intent that carries it to WeChat. */
    public void toIntent(Intent intent) {
        intent.putExtra("transaction", transaction);
    }
}
