/*
 * Shows one of three server-configured web pages (points rules, points store or reward store) in a
 * WebView, picked by the intent's "type" extra, with session and device details added as query
 * parameters. The page calls back into the app through custom-scheme links: CommWebViewClient
 * catches login, pay and share links and opens a login dialog, starts the purchase screen, or
 * starts a WeChat share through WXEntryActivity. When a share has an image, the image loader
 * fetches it and compressImageTask shrinks and JPEG-compresses it on a worker thread before the
 * share screen opens. ActionHandler, holding the activity weakly, shows page progress on the
 * progress bar and reloads the page once onResume sees isRewardShareCallback set by a share.
 */
package com.selneria.android.toys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.android.toys.dialog.LoginDialog;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.impl.OnLoginSuccessListener;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

public class IntegrationStoreActivity extends Activity {

    private static final String TAG = IntegrationStoreActivity.class.getSimpleName();

    private static final String JS_SHARE = "share://?";
    private static final String JS_LOGIN = "login://?";
    private static final String JS_PAY = "pay://promotion?";
    /**
     * Links starting with either prefix are left to the WebView to load; anything else is treated
     * as a command from the page.
     */
    private static final String HTTP_PARM = "http://";
    private static final String HTTPS_PARM = "https://";

    /**
     * Message codes handled by ActionHandler; a progress message carries the load percentage in
     * arg1.
     */
    private static final int HANDLER_PROGRESS = 4;
    private static final int HANDLER_RELOAD = 5;


    private ProgressBar progressBar;
    private WebView mWebView;
    private ActionHandler mHandler;
    private KidsMindApplication application;
    /**
     * Set just before a share screen starts; onResume clears it and schedules one reload, so the
     * page is fetched again when the user comes back.
     */
    private boolean isRewardShareCallback = false;
    /**
     * Stays 1 when the intent has no "type"; in loadUrl, any value other than 0 or 1 selects the
     * reward URL.
     */
    private int pageType = 1; //0:积分规则 1:积分商城 2:激励商城

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ScreenUtils.isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Resizing lets the soft keyboard shrink the layout instead of covering form fields in the
        // page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        application = (KidsMindApplication) getApplication();
        // Must exist before loadUrl, because the chrome client posts every progress change to this
        // handler.
        mHandler = new ActionHandler(this);

        setContentView(R.layout.integration_store_activity);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        //0:积分规则 1:积分商城 2:激励商城
        pageType = getIntent().getIntExtra("type", 1);
        initView();
        loadUrl();
    }

    private void initView() {

        View exit_btn = findViewById(R.id.exit_btn);
        // On non-phone devices only the exit button's first child is resized to the landscape
        // dimensions, so exit_btn must be a ViewGroup with at least one child.
        if(!ScreenUtils.isPhone(this)) {
            View sub_btn = ((ViewGroup)exit_btn).getChildAt(0);
            ViewGroup.LayoutParams lp = sub_btn.getLayoutParams();
            lp.width = getResources().getDimensionPixelSize(R.dimen.global_exit_button_width_land);
            lp.height = getResources().getDimensionPixelSize(R.dimen.global_exit_button_height_land);
            sub_btn.setLayoutParams(lp);
        }
        exit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                IntegrationStoreActivity.this.finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebView = (WebView)findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();
        // Needed both for the page's own scripts and for the isPhoneLogin call made by
        // callJavaScript.
        webSettings.setJavaScriptEnabled(true);//支持JS代码
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //设置JS可以直接打开窗口，如window.open()，默认为false
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);//不保存密码
        webSettings.setSupportZoom(false);

        // 设置缓存记录
        webSettings.setAllowFileAccess(true);//开启文件权限
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        // JELLY_BEAN_MR2 is API 18, so software rendering applies from API 19 onward.
        if (VERSION.SDK_INT > VERSION_CODES.JELLY_BEAN_MR2) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Called from onCreate and again by the HANDLER_RELOAD message, so each reload rebuilds the
     * query from the current token, profile and login type and attaches new WebView clients.
     */
    public void loadUrl() {
        int width = ScreenUtils.getWidthPixels(this);
        int height = ScreenUtils.getHeightPixels(this);
        String url;
        // Example: type 0 loads "scoresRule", type 1 loads "scoresMall", and type 2 or any other
        // number loads "rewardURL".
        if(pageType == 1) {
            url = application.getAppConfig("scoresMall");
        } else if( pageType == 0) {
            url = application.getAppConfig("scoresRule");
        } else {
            url = application.getAppConfig("rewardURL");
        }
        String token = application.getToken();

        int profileId = application.getProfileId();
        String promoter = application.getPromoter();

        boolean isMobileLogin = false;
        String mobileNum = "";
        KidsMindApplication.LoginType type = application.getLoginType();
        if(type == KidsMindApplication.LoginType.mobileLogin) {
            isMobileLogin = true;
            mobileNum = application.getMoblieNum();
        }

        ProtocolRequest req = new ProtocolRequest();
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?1=1");
        try {
            // Only the token is URL-encoded, and the other values are appended as they are. If
            // encoding throws, for instance on a null token, the token pair is left out and the
            // rest of the query is still built.
            sb.append('&').append("token").append('=').append(URLEncoder.encode(token,"utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append('&').append("profileId").append('=').append(profileId);
        sb.append('&').append("promoter").append('=').append(promoter);
        // True on any device that ScreenUtils does not report as a TV, phones and tablets alike.
        sb.append('&').append("mobile").append('=').append(!ScreenUtils.isTv(this));
        // Screen size is sent in dp rather than pixels.
        sb.append('&').append("width").append('=').append(ScreenUtils.pxToDp(this, width));
        sb.append('&').append("height").append('=').append(ScreenUtils.pxToDp(this, height));
        sb.append('&').append("mLogin").append('=').append(isMobileLogin);
        sb.append('&').append("appVersion").append('=').append(req.getAppVersion());
        sb.append('&').append("client").append('=').append(req.getClient());
        sb.append('&').append("deviceDRMId").append('=').append(req.getDeviceDRMId());
        sb.append('&').append("partner").append('=').append(req.getPartner());
        sb.append('&').append("operateFrom").append('=').append(req.getOperateFrom());
        sb.append('&').append("deviceModel").append('=').append(req.getDeviceModel());
        sb.append('&').append("lang").append('=').append(req.getLang());
        // The phone number is sent only when the user signed in by mobile; otherwise mobileNum
        // keeps its empty initial value and is not appended.
        if(isMobileLogin) {
            sb.append('&').append("mobileNum").append('=').append(mobileNum);
        }
        mWebView.loadUrl(sb.toString());

        mWebView.setWebChromeClient(new CommWebChromeClient());
        mWebView.setWebViewClient(new CommWebViewClient());

        mWebView.requestFocus();
    }

    /**
     * Scales x and y independently to exactly newWidth by newHeight, so it keeps the aspect ratio
     * only if the caller passes proportional sizes; e.g. 600x400 scaled to 450x300 uses 0.75 on
     * both axes.
     */
    private Bitmap zoomImage(Bitmap bgimage, double newWidth,
                             double newHeight) {
        // Get the width and height of the original image
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // Create an empty Matrix matrix object
        Matrix matrix = new Matrix();
        // Calculate the scaling ratio of the image scale value is less than 1 then compression, greater than 1 then zoom
        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;
        // Set the zoom ratio to the Matrix object
        matrix.postScale(scaleWidth, scaleHeight);
        // Create a new image
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    /**
     * Lowers JPEG quality in steps of 10, starting from 100, until the bytes fit under the limit.
     * Example: 40 KB at 100, then 22 KB at 90, then 14 KB at 80, so the quality-80 bytes are
     * returned. If quality 10 is still too big, it returns null and the share goes out without a
     * thumbnail.
     */
    private byte[] compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;

        // Integer division means 16383 bytes counts as 15 KB and ends the loop, so the effective
        // limit is 16384 bytes.
        while (baos.toByteArray().length / 1024 > 15) { // 循环判断如果压缩后图片是否大于15kb,大于继续压缩
            Log.e("liqy", "compressImage size=" + baos.toByteArray().length / 1024 + " kb");
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            if (options <= 0) return null;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 按options压缩后存放到baos中
        }
        Log.e("liqy", "!!!compressImage size=" + baos.toByteArray().length / 1024 + " kb");
        return baos.toByteArray();
    }

    /**
     * Runs after a successful login from the dialog and passes the new session to the page's
     * isPhoneLogin function.
     */
    private void callJavaScript() {
        /**
         * isPhoneLogin("token", mobile, true); //param1:token param2:mobile param3:showIntegral
         */
        String token = application.getToken();
        String moblieNum = application.getMoblieNum();
        boolean showIntegral = true;

        StringBuilder sb = new StringBuilder();
        sb.append("javascript:isPhoneLogin(");
        // The token goes in quoted, but the phone number goes in unquoted, so the page gets it as
        // a bare JavaScript literal.
        sb.append('"').append(token).append('"');
        sb.append(',').append(moblieNum);
        sb.append(',').append(showIntegral);
        sb.append(");");
        final String script = sb.toString();
        // evaluateJavascript exists from KitKat (API 19); older versions run the script by loading
        // a "javascript:" URL instead.
        if(VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.i(TAG, "callJavaScript onReceiveValue value=" + value);
                }
            });
        } else {
            mWebView.loadUrl(script);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaiduUtils.onResume(this);
        // The flag is cleared before the message is posted, so only the first resume after a share
        // reloads the page; the 500 ms delay defers the reload until after the resume.
        if(isRewardShareCallback) {
            isRewardShareCallback = false;
            Message msg = mHandler.obtainMessage(HANDLER_RELOAD);
            mHandler.sendMessageDelayed(msg, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaiduUtils.onPause(this);
    }

    private  class CommWebViewClient extends WebViewClient{

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.d("liqy", description + "-- error code " + errorCode + " of " + failingUrl);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("liqy", "onPageFinished=" + url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("liqy", "shouldOverrideUrlLoading=" + url);
            // Every non-http(s) link returns true, including unknown schemes and links whose
            // parsing fails, so the WebView never tries to navigate to them.
            if(!url.startsWith(HTTP_PARM) && !url.startsWith(HTTPS_PARM)) {
                try {
                    // Decoding comes first so that both the scheme prefixes and the parameter
                    // values are compared in their plain form.
                    String decodedUrl = URLDecoder.decode(url,"UTF-8");
                    if(decodedUrl.startsWith(JS_LOGIN)) {
                        LoginDialog dlg = new LoginDialog(IntegrationStoreActivity.this, application, new OnLoginSuccessListener() {
                            @Override
                            public void onSuccess() {
                                callJavaScript();
                            }
                        });
                        dlg.show();
                        return true;
                    }
                    if(decodedUrl.startsWith(JS_PAY)) {
                        String[] payArgs = decodedUrl.substring(decodedUrl.indexOf("?") + 1).split("&");
                        double vipPrice = 0;
                        String vipGuid = "";
                        String partnerProductId = "";
                        String vipName = "";
                        for(String arg : payArgs) {
                            if(arg.startsWith("vipPrice")) {
                                vipPrice = Double.valueOf(arg.split("=", 2)[1]);
                            } else if(arg.startsWith("vipGuid")) {
                                vipGuid = arg.split("=", 2)[1];
                            } else if(arg.startsWith("partnerProductId")) {
                                partnerProductId = arg.split("=", 2)[1];
                            } else if(arg.startsWith("vipName")) {
                                vipName = arg.split("=", 2)[1];
                            }
                        }
                        // With a zero or missing price the link is simply consumed; with a
                        // positive price the purchase screen opens and this activity finishes.
                        if(vipPrice > 0 ) {
                            BaiduUtils.onEvent(IntegrationStoreActivity.this, "reward_card_pay", getResources().getString(R.string.reward_card_pay));
                            Intent intent = new Intent(IntegrationStoreActivity.this, BaseActivity.class);
                            intent.putExtra("name", 1);
                            intent.putExtra("vipName", vipName);
                            intent.putExtra("vipPrice", vipPrice);
                            intent.putExtra("vipGuid", vipGuid);
                            intent.putExtra("partnerProductId", partnerProductId);
                            startActivity(intent);
                            IntegrationStoreActivity.this.finish();
                        }
                        return true;
                    }

                    if(decodedUrl.startsWith(JS_SHARE)) {
                        String[] shareArgs = decodedUrl.substring(decodedUrl.indexOf("?") + 1).split("&");
                        String title = "";
                        String imgUrl = "";
                        // The link only supplies the image and the title; the shared address
                        // itself comes from the app config "couponURL".
                        String shareUrl = application.getAppConfig("couponURL");
                        for(String arg : shareArgs) {
                            if(arg.startsWith("imgUrl")) {
                                imgUrl = arg.split("=", 2)[1];
                            } else if(arg.startsWith("title")) {
                                title = arg.split("=", 2)[1];
                            }
                        }

                        if(!StringUtils.isEmpty(shareUrl)) {
                            IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(
                                    IntegrationStoreActivity.this,
                                    "YOUR_WX_APP_ID", false);
                            // If WeChat is missing, only a toast is shown, and
                            // isRewardShareCallback stays unset, so no reload follows.
                            if (!mWeixinAPI.isWXAppInstalled()) {
                                Toast.makeText(IntegrationStoreActivity.this, "未发现有安装微信客户端", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            ProtocolRequest req = new ProtocolRequest();
                            // Client parameters are joined with '?', which assumes couponURL has
                            // no query of its own.
                            final String shareUrlWX = shareUrl + "?appVersion=" + req.getAppVersion() +"&client="+ req.getClient() +"&operateFrom="+req.getOperateFrom()+"&promoter="+
                                    req.getPromoter() +"&partner="+ req.getPartner()+"&lang="+req.getLang()+"&deviceDRMId="+ req.getDeviceDRMId()+"&deviceModel="+ req.getDeviceModel();
                            Log.e("liqy", "shareUrlWX="+shareUrl);
                            final String shareTitleWX = title;
                            // Set before any share screen starts, on both the image and no-image
                            // paths, so the resume that follows the share triggers the reload.
                            isRewardShareCallback = true;
                            // With no image URL the share starts at once with a null thumbnail and
                            // the plain title; otherwise it waits for the asynchronous load and
                            // compression.
                            if(StringUtils.isEmpty(imgUrl)) {
                                Intent intent = new Intent(IntegrationStoreActivity.this, WXEntryActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("wx_url", shareUrlWX);
                                bundle.putString("wx_title", shareTitleWX);
                                bundle.putParcelable("wx_bitmap", null);
                                bundle.putByteArray("wx_thumb_data", null);
                                bundle.putBoolean("isNeedCallback", true);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                application.getImageLoader().loadImage(imgUrl,new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        // 图片取不到也照样分享，只是不带缩略图
                                        new compressImageTask(shareUrlWX, shareTitleWX + " | " +getResources().getString(R.string.app_name)).executeOnExecutor(Executors.newCachedThreadPool(), (Bitmap) null);
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        Log.e("liqy", "weixin share use imageLoader onLoadingComplete");
                                        new compressImageTask(shareUrlWX, shareTitleWX + " | " +getResources().getString(R.string.app_name)).executeOnExecutor(Executors.newCachedThreadPool(), bitmap);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });
                            }
                        } else {
                            Toast.makeText(IntegrationStoreActivity.this, "分享地址不能为空！",Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                } catch (UnsupportedEncodingException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // Command links that are not recognised are still consumed, so the WebView stays
                // on the current page.
                return true;
            }

            // Returning false lets the WebView load ordinary http(s) pages itself.
            return false;
        }
    }

    private class CommWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress changes go through the handler, which turns them into progress-bar
            // visibility changes.
            Message msg = mHandler.obtainMessage(HANDLER_PROGRESS);
            msg.arg1 = newProgress;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Worker-thread task that turns one loaded image into thumbnail bytes and then opens the
     * WeChat share screen with them on the main thread.
     */
    private class compressImageTask extends AsyncTask<Bitmap, Void, byte[]> {

        private String url;
        private String title;

        public compressImageTask(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(Bitmap... bitmaps) {
            // Only the first argument is used; a null bitmap becomes null thumbnail data.
            Bitmap bitmap = bitmaps[0];
            if (bitmap == null) {
                return null;
            }
            // The shorter side is set to 300 and the longer side scales in proportion, using
            // integer arithmetic. Examples: 900x600 becomes 450x300, and 400x800 becomes 300x600.
            if (bitmap.getWidth() > 300 || bitmap.getHeight() > 300) {
                int newWidth = 300;
                int newHeight = 300;
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();
                } else {
                    newWidth = newHeight * bitmap.getWidth() / bitmap.getHeight();
                }
                Log.e("liqy", "newWidth=" + newWidth + ", newHeight=" + newHeight);
                bitmap = IntegrationStoreActivity.this.zoomImage(bitmap,newWidth, newHeight);
            }
            return IntegrationStoreActivity.this.compressImage(bitmap);
        }

        @Override
        protected void onPostExecute(byte[] thumbData) {
            // Runs on the main thread whatever the compression result, so the share opens even
            // when thumbData is null.
            Intent intent = new Intent(IntegrationStoreActivity.this, WXEntryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("wx_url", url);
            bundle.putString("wx_title", title);
            bundle.putParcelable("wx_bitmap", null);
            bundle.putByteArray("wx_thumb_data", thumbData);
            bundle.putBoolean("isNeedCallback", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * The weak reference means queued messages, such as a delayed reload, are dropped once the
     * activity has been collected, instead of holding it in memory.
     */
    private static class ActionHandler extends Handler {
        private final WeakReference<IntegrationStoreActivity> mTarget;
        ActionHandler(IntegrationStoreActivity target) {
            mTarget = new WeakReference<IntegrationStoreActivity>(target);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mTarget.get() != null) {
                switch (msg.what){
                    case HANDLER_PROGRESS:
                        // 100 means loading is done and hides the bar; any lower value shows it if
                        // it is not already visible.
                        if(msg.arg1 == 100){
                            mTarget.get().progressBar.setVisibility(View.INVISIBLE);
                        }else{
                            if(mTarget.get().progressBar.getVisibility() != View.VISIBLE){
                                mTarget.get().progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case HANDLER_RELOAD:
                        // Reloads by rebuilding the full URL, so the page gets the session state
                        // as it stands after the share.
                        mTarget.get().loadUrl();
                        break;
                }

            }
        }
    }

}
