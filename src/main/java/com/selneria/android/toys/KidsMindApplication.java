/*
 * Keeps process-wide account and app state for the other screens: the login token, mobile number
 * and login type, persisted in private preferences, plus the fetched profile, user info and config
 * list held in memory. onCreate restores the persisted values and sets up the request base and the
 * image loader. reqUserInfo chains into reqAppConfig, so one listener fires after both steps.
 * getAppConfig reads the list that step fills. It also tracks open activities so they can all be
 * finished at once.
 */
package com.selneria.android.toys;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selneria.android.toys.entity.ConfigItem;
import com.selneria.android.toys.entity.ConfigResponse;
import com.selneria.android.toys.entity.ProfileItem;
import com.selneria.android.toys.entity.ProfileResponse;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.entity.UserInfoResponse;
import com.selneria.android.toys.impl.OnSucessListener;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：保存登录 token、用户资料、应用配置和打开的页面
 */
public class KidsMindApplication extends Application {
    /**
     * Preference file holding the keys token, mobile and loginType.
     */
    private static final String SP_NAME = "toys_account";

    public enum LoginType {
        autoLogin, mobileLogin
    }

    private String token;
    private String moblieNum;
    /**
     * Defaults to autoLogin. isLogin needs mobileLogin, so a token alone does not count as logged
     * in.
     */
    private LoginType loginType = LoginType.autoLogin;
    private ProfileItem profile;
    private UserInfoResponse.UserInfo userInfo;
    /**
     * Empty until reqAppConfig succeeds, so getAppConfig returns null for every key before then.
     */
    private List<ConfigItem> configList = new ArrayList<ConfigItem>();
    /**
     * Registry filled by addActivity and emptied by finishAllActivity.
     */
    private final List<Activity> activityList = new ArrayList<Activity>();
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any request object is built, since request bodies here come from
        // ProtocolRequest.
        ProtocolRequest.init(this);
        SharedPreferences sp = sp();
        token = sp.getString("token", null);
        moblieNum = sp.getString("mobile", null);
        // The stored enum name is turned back into the enum; with nothing stored it falls back to
        // autoLogin.
        loginType = LoginType.valueOf(sp.getString("loginType", LoginType.autoLogin.name()));
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    private SharedPreferences sp() {
        return getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return token;
    }

    /**
     * @param save 是否保存，下次启动沿用
     */
    public void setToken(String token, boolean save) {
        // With save false the token lives only in memory and is gone on the next start.
        this.token = token;
        if (save) {
            sp().edit().putString("token", token).apply();
        }
    }

    /**
     * Logs out: drops the token and the cached account data and resets the login type to autoLogin
     * (persisted). The stored mobile number is kept.
     */
    public void clearToken() {
        token = null;
        profile = null;
        userInfo = null;
        setLoginType(LoginType.autoLogin);
        sp().edit().remove("token").apply();
    }

    public void setMoblieNum(String mobile) {
        this.moblieNum = mobile;
        sp().edit().putString("mobile", mobile).apply();
    }

    public String getMoblieNum() {
        return moblieNum;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType type) {
        loginType = type;
        sp().edit().putString("loginType", type.name()).apply();
    }

    /**
     * 手机号登录后才算登录
     */
    public boolean isLogin() {
        // Example: a token restored with loginType autoLogin returns false; after LoginDialog sets
        // mobileLogin it returns true.
        return token != null && loginType == LoginType.mobileLogin;
    }

    public String getPromoter() {
        return new ProtocolRequest().getPromoter();
    }

    public ProfileItem getProfile() {
        return profile;
    }

    public int getProfileId() {
        // 0 stands for "no profile loaded".
        return profile == null ? 0 : profile.getProfileId();
    }

    /**
     * 服务器上的用户号（覆盖了 Context 隐藏的同名方法，返回值只能是 int）
     */
    public int getUserId() {
        // The server sends the id as a string; for example "123" becomes 123, and a missing
        // userInfo or id gives 0.
        return userInfo == null || userInfo.getUserId() == null ? 0 : Integer.parseInt(userInfo.getUserId());
    }

    public String getUserName() {
        return userInfo == null ? null : userInfo.getUserName();
    }

    public boolean isVip() {
        return userInfo != null && userInfo.isVip();
    }

    public int getIsVisibleMineRedPoint() {
        return userInfo == null ? 0 : userInfo.getIsVisibleMineRedPoint();
    }

    /**
     * Body for the profile and user-info requests: a request object carrying only the current
     * token.
     */
    private String tokenJson() {
        UserFocusRequest request = new UserFocusRequest();
        request.setToken(token);
        return request.toJsonString();
    }

    public void reqProfile(final OnSucessListener listener) {
        String url = "https://api.toybox.example/user/profile.do";
        HttpConnector.getInstance().httpPost(url, tokenJson(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                // A reply that cannot be parsed reaches fail with a null message; a success
                // without data also goes to fail.
                ProfileResponse resp = GsonUtil.parse(response, ProfileResponse.class);
                if (resp != null && resp.isSucess() && resp.getData() != null) {
                    profile = resp.getData();
                    if (listener != null) listener.sucess();
                } else if (listener != null) {
                    listener.fail(resp == null ? null : resp.getMessage());
                }
            }
        });
    }

    /**
     * 取用户信息，再取应用配置
     */
    public void reqUserInfo(final OnSucessListener listener) {
        String url = "https://api.toybox.example/user/info.do";
        HttpConnector.getInstance().httpPost(url, tokenJson(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                UserInfoResponse resp = GsonUtil.parse(response, UserInfoResponse.class);
                if (resp != null && resp.success() && resp.getData() != null) {
                    userInfo = resp.getData();
                    // On success the listener is passed on rather than called, so the caller hears
                    // back only after the config request replies.
                    reqAppConfig(listener);
                } else if (listener != null) {
                    listener.fail(resp == null ? null : resp.getMessage());
                }
            }
        });
    }

    private void reqAppConfig(final OnSucessListener listener) {
        String url = "https://api.toybox.example/app/config.do";
        // The config request is built without a token.
        HttpConnector.getInstance().httpPost(url, new ProtocolRequest().toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                ConfigResponse resp = GsonUtil.parse(response, ConfigResponse.class);
                if (resp != null && resp.isSucess() && resp.getData() != null) {
                    // The list is replaced only on a good reply; otherwise the earlier list,
                    // possibly empty, stays.
                    configList = resp.getData();
                }
                // sucess fires whether or not the config was loaded, so callers cannot tell a
                // config failure apart.
                if (listener != null) listener.sucess();
            }
        });
    }

    private ConfigItem getConfigItem(String key) {
        // Linear scan; with duplicate keys the first match wins. key must be non-null because
        // key.equals is called on it.
        for (ConfigItem item : configList) {
            if (key.equals(item.getConfigKey())) {
                return item;
            }
        }
        return null;
    }

    public String getAppConfig(String key) {
        ConfigItem item = getConfigItem(key);
        return item == null ? null : item.getUniqueValue();
    }

    public ConfigItem getmConfigItemPosterImgInNotice() {
        return getConfigItem("posterImgInNotice");
    }

    public ConfigItem getmConfigItemPosterImgInNoticePad() {
        return getConfigItem("posterImgInNoticePad");
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Only removes the activity from the registry; it does not finish it.
     */
    public void finishActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void finishAllActivity() {
        // Iterates over a copy so the list can change during the loop; already-finishing
        // activities are skipped.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared afterwards, so the registry is empty whatever the activities do when finishing.
        activityList.clear();
    }
}
