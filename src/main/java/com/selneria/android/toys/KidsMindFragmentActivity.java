/*
 * Runs the launch screen: it asks the server for a launch image, fades it in when one comes back,
 * and then logs the user in before opening the main screen or a page chosen by the launch extras.
 * Login runs autoLogin, then the application's profile request, then its user-info request, with
 * OnCreateProfileResult and OnRequestUserInfoResult passing control along. Any create or fail
 * reply clears the stored token and reruns autoLogin. A weak-referenced Handler delays login after
 * the fade and shows a network error if registration gets no reply in ten seconds. Every callback
 * checks mAct, which onDestroy nulls, so late replies do nothing.
 */
package com.selneria.android.toys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.entity.AdvLogoResponse;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.ProtocolResponse;
import com.selneria.android.toys.impl.OnSucessListener;
import com.selneria.android.toys.player.FreePlayingActivity;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.StringUtils;

import java.lang.ref.WeakReference;

/**
 * 启动页：展示广告图并自动登录
 */
public class KidsMindFragmentActivity extends AppCompatActivity {
    private static final String TAG = KidsMindFragmentActivity.class.getSimpleName();
    /**
     * Self reference that onDestroy sets to null; callbacks test it so network replies arriving
     * after destruction are ignored.
     */
    private KidsMindFragmentActivity mAct;
    /**
     * Message codes for mHandler: SHOW_NO_NETWORK is the registration timeout, ACTION_AUTO_LOGIN
     * the delayed start of login after the image fade.
     */
    private static final int SHOW_NO_NETWORK = 0;
    private static final int ACTION_AUTO_LOGIN = 1;

    /**
     * Request code for pages opened from a launch action; if such a page returns
     * RESULT_MODEL_JUMP_BACK, onActivityResult closes this screen too.
     */
    public static final int REQUEST_MODE_JUMP = 2;
    public static final int RESULT_MODEL_JUMP_BACK = 3;

    /**
     * Launch extras; "action" with "serieId" and "sequence" choose a page to open after login, and
     * null means the main screen.
     */
    private Bundle bundle;
    private ImageView posterImg;

    /**
     * 区分手机与平板
     */
    public boolean isPhone = true;

    /**
     * Posts both delayed messages; created in onCreate before the launch request whose reply uses
     * it.
     */
    private KidsMindFragmentHandler mHandler;

    /**
     * 本次启动已自动注册过：新帐号仍取不到资料或用户信息时不再注册
     */
    private boolean isRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ScreenUtils.isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPhone = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置为横屏
            isPhone = false;
        }

        mAct = this;
        setContentView(R.layout.activity_kids_mind);

        bundle = getIntent().getExtras();

        //百度统计初始化
        BaiduUtils.init(this);

        // Built before reqAdvLogo because the reply path posts ACTION_AUTO_LOGIN to it.
        mHandler = new KidsMindFragmentHandler(this);
        posterImg = (ImageView) findViewById(R.id.poster_img);
        // Starts the whole launch chain; the reply to this request decides whether login starts at
        // once or after the fade.
        reqAdvLogo();

        float sw = ScreenUtils.getSmallWidthDPI(this);
        float wd = ScreenUtils.getWidthDPI(this);

        Log.e("toysdbg", "toys start get sw=" + sw + ", wd=" + wd);
    }

    /**
     * Posts an empty ProtocolRequest; a successful reply with an image URL for this orientation
     * loads and fades in the image with login deferred, while any other reply starts login at
     * once.
     */
    private void reqAdvLogo() {
        String url = "https://api.toybox.example/app/launch.do";

        ProtocolRequest request = new ProtocolRequest();
        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

            @Override
            public void httpReqResult(String response) {
                // If the screen is finishing or destroyed, the reply is dropped and neither the
                // image nor login starts.
                if (mAct != null && !mAct.isFinishing()) {
                    AdvLogoResponse resp = GsonUtil.parse(response, AdvLogoResponse.class);
                    if (resp != null && resp.isSucess()) {
                        String imgUrl = resp.getData().getLaunchImgPort();
                        // Tablets run landscape, so they take the landscape image; phones keep the
                        // portrait one.
                        if (!isPhone) {
                            imgUrl = resp.getData().getLaunchImgLand();
                        }

                        // The literal text "null" counts as no image, so that reply also falls
                        // through to autoLogin.
                        if (!StringUtils.isEmpty(imgUrl) && !imgUrl.equals("null")) {
                            Glide.with(mAct).load(imgUrl).centerCrop().into(posterImg);
                            advAnim();
                        } else {
                            autoLogin();
                        }
                    } else {
                        autoLogin();
                    }
                }
            }
        });
    }

    /**
     * Fades the poster from transparent to opaque over 1500 ms, keeping the end state, and posts
     * ACTION_AUTO_LOGIN 4000 ms after the start, so the full image shows for about 2.5 seconds
     * before login.
     */
    private void advAnim() {
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(1500);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        posterImg.startAnimation(anim);
        mHandler.sendEmptyMessageDelayed(ACTION_AUTO_LOGIN, 4000);
    }

    /**
     * With a stored token it goes straight to the profile request; without one it registers a new
     * account, saves the returned token and mobile number, and then requests the profile.
     */
    private void autoLogin() {
        if (mAct != null && !mAct.isFinishing()) {
            String token = ((KidsMindApplication)mAct.getApplication()).getToken();
            if (StringUtils.isEmpty(token)) {
                // An empty token after a successful registration this launch means the new account
                // still failed, so the network error is shown instead of registering again.
                if (isRegistered) {
                    AppUtils.showNetworkError(mAct);
                    return;
                }
                String url = "https://api.toybox.example/user/autoRegister.do";
                ProtocolRequest request = new ProtocolRequest();
                String json = request.toJsonString();
                // Timeout guard: unless a parsed reply removes this message within 10000 ms, the
                // handler shows the network error page.
                mHandler.sendEmptyMessageDelayed(SHOW_NO_NETWORK, 10000);
                HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

                    @Override
                    public void httpReqResult(String response) {
                        ProtocolResponse resp = GsonUtil.parse(response, ProtocolResponse.class);
                        // 离开启动页后 mAct 已为空，答复不再处理
                        if (resp != null && mAct != null && !mAct.isFinishing()) {
                            // Any parsed reply, success or not, cancels the timeout.
                            if (mHandler.hasMessages(SHOW_NO_NETWORK)) {
                                mHandler.removeMessages(SHOW_NO_NETWORK);
                            }
                            if (resp.isSucess()) {
                                // Set before reqProfile, so a later create or fail that clears the
                                // token and reruns autoLogin stops at the isRegistered check.
                                isRegistered = true;
                                String token = resp.getToken();
                                ((KidsMindApplication)mAct.getApplication()).setToken(token, true);

                                String mobile = resp.getMobile();
                                ((KidsMindApplication)mAct.getApplication()).setMoblieNum(mobile);

                                ((KidsMindApplication)mAct.getApplication()).reqProfile(
                                        new OnCreateProfileResult());
                            } else {
                                // A refused registration only shows the server message; login
                                // stops here and the launch screen stays open.
                                Toast.makeText(mAct, resp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                ((KidsMindApplication)mAct.getApplication()).reqProfile(new OnCreateProfileResult());
            }
        }
    }

    /**
     * Profile listener: success moves on to the user-info request, while create and fail both drop
     * the token and rerun autoLogin.
     */
    private class OnCreateProfileResult implements OnSucessListener {

        @Override
        public void sucess() {
            if (mAct != null && !mAct.isFinishing()) {
                ((KidsMindApplication)mAct.getApplication()).reqUserInfo(
                        new OnRequestUserInfoResult());
            }
        }

        @Override
        public void create(String msg) {
            Log.e("toysdbg", "OnCreateProfileResult create");
            if (mAct != null && !mAct.isFinishing()) {
                ((KidsMindApplication)mAct.getApplication()).clearToken();
                autoLogin();
            }
        }

        @Override
        public void fail(String msg) {
            Log.e("toysdbg", "OnCreateProfileResult fail");
            if (mAct != null && !mAct.isFinishing()) {
                ((KidsMindApplication) mAct.getApplication()).clearToken();
                autoLogin();
            }
        }

    }

    /**
     * Last step of login: success opens the target page or the main screen, and create or fail
     * reset the token as the profile listener does.
     */
    private class OnRequestUserInfoResult implements OnSucessListener {

        @Override
        public void sucess() {
            if (mAct != null && !mAct.isFinishing()) {
                if (bundle != null) {
                    String action = bundle.getString("action");
                    // 未知的动作或没有故事 id 时与没有动作一样进入主页
                    if (action != null && (action.equals("activity") || action.equals("topic")
                            || (action.equals("serie") && bundle.getInt("serieId") > 0))) {
                        // Target pages open for result with this screen kept beneath them, so
                        // onActivityResult can close it later; the main-screen branches finish at
                        // once.
                        if (action.equals("serie")) {
                            // 故事列表
                            int serieId = bundle.getInt("serieId");
                            int sequence = bundle.getInt("sequence");
                            if (serieId > 0) {
                                Intent intent = new Intent(mAct, FreePlayingActivity.class);
                                // Type 0 with serieId and sequence opens a story series; sequence
                                // is 0 when the extra is absent.
                                intent.putExtra("type", 0);
                                intent.putExtra("serieId", serieId);
                                intent.putExtra("sequence", sequence);
                                mAct.startActivityForResult(intent, REQUEST_MODE_JUMP);
                            }
                        } else if (action.equals("activity")) {
                            // 活动列表
                            Intent intent = new Intent(mAct, ActionActivity.class);
                            mAct.startActivityForResult(intent, REQUEST_MODE_JUMP);
                        } else if (action.equals("topic")) {
                            // 专题
                            int topicId = bundle.getInt("serieId");
                            Intent intent = new Intent(mAct, FreePlayingActivity.class);
                            // Topics reuse the "serieId" extra as the topic id and pass type 6.
                            intent.putExtra("type", 6);
                            intent.putExtra("serieId", topicId);
                            mAct.startActivityForResult(intent, REQUEST_MODE_JUMP);
                        }
                    } else {
                        Intent intent = new Intent(mAct, MainFragmentActivity.class);
                        mAct.startActivity(intent);
                        mAct.finish();
                    }
                } else {
                    // 正常顺序跳转
                    Intent intent = new Intent(mAct, MainFragmentActivity.class);
                    mAct.startActivity(intent);
                    mAct.finish();
                }
            }
        }

        @Override
        public void create(String msg) {
            Log.e("toysdbg", "OnRequestUserInfoResult create");
            if (mAct != null && !mAct.isFinishing()) {
                ((KidsMindApplication)mAct.getApplication()).clearToken();
                autoLogin();
            }
        }

        @Override
        public void fail(String msg) {
            Log.e("toysdbg", "OnRequestUserInfoResult fail");
            if (mAct != null && !mAct.isFinishing()) {
                ((KidsMindApplication) mAct.getApplication()).clearToken();
                autoLogin();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        BaiduUtils.onResume(this);

        // Only shows the error; the launch request sent from onCreate is neither stopped nor
        // retried.
        if (!AppUtils.isNetworkConnected(this)) {
        	AppUtils.showNetworkError(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        BaiduUtils.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the launch screen open.
        if (requestCode == REQUEST_MODE_JUMP && resultCode == RESULT_MODEL_JUMP_BACK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, every pending callback fails its mAct check.
        mAct = null;
    }

    /**
     * Static with a weak reference so messages delayed by up to ten seconds do not hold the
     * activity; they are ignored once it is gone.
     */
    static class KidsMindFragmentHandler extends Handler {
        private WeakReference<KidsMindFragmentActivity> mActivity;

        public KidsMindFragmentHandler(KidsMindFragmentActivity activity) {
            mActivity = new WeakReference<KidsMindFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                switch (msg.what) {
                    case SHOW_NO_NETWORK:
                        // 网络连接失败页面
                        AppUtils.showNetworkError(mActivity.get().mAct);

                        break;

                    case ACTION_AUTO_LOGIN:
                        mActivity.get().autoLogin();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
