/*
 * Stand-in for the WeChat SDK (not served by any registry): only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    /** Whether the WeChat app (package com.tencent.mm) is installed. */
    boolean isWXAppInstalled();

    /** Hands the request to the WeChat app; false when it can't be reached. */
    boolean sendReq(BaseReq req);
}
