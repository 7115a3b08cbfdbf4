package com.selneria.android.toys;

/**
 * 活动页：打开应用配置里的活动地址
 */
public class ActionActivity extends MallActivity {

    @Override
    protected String getPageUrl() {
        return ((KidsMindApplication) getApplication()).getAppConfig("activityURL");
    }
}
