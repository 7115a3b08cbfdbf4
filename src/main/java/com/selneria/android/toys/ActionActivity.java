/*
 * Reuses the mall web page but loads the configured activity address, and reports a jump-back
 * result to whoever started it.
 */
package com.selneria.android.toys;

import android.os.Bundle;

/**
 * 活动页：打开应用配置里的活动地址
 */
public class ActionActivity extends MallActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动页深链接打开的：关闭时启动页随之关闭（同 FreePlayingActivity）
        setResult(KidsMindFragmentActivity.RESULT_MODEL_JUMP_BACK);
    }

    @Override
    protected String getPageUrl() {
        // Null when the config list has no activityURL entry, in which case the web page loads
        // nothing.
        return ((KidsMindApplication) getApplication()).getAppConfig("activityURL");
    }
}
