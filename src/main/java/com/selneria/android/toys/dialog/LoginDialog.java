/*
 * Mobile login dialog: it posts the typed number with the current token and, on a good reply,
 * stores the returned token and number and switches the login type to mobileLogin. It then reloads
 * account data in order, profile first and then user info (which also loads app config), before
 * loginDone shows success, closes the dialog and calls the optional listener. A bad or failed
 * reply re-enables the button and shows a toast, leaving the dialog open.
 */
package com.selneria.android.toys.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.KidsMindApplication.LoginType;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.MobileLoginRequest;
import com.selneria.android.toys.entity.ProtocolResponse;
import com.selneria.android.toys.impl.OnLoginSuccessListener;
import com.selneria.android.toys.impl.OnSucessListener;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.StringUtils;

/**
 * 手机号登录：把手机号绑定到当前账号（已绑定过的手机号登录回原账号）
 */
public class LoginDialog extends Dialog {
    private final Context mContext;
    private final KidsMindApplication application;
    /**
     * May be null, as BaseActivity passes; loginDone checks for it.
     */
    private final OnLoginSuccessListener listener;
    private EditText mMobile;
    private Button mLogin;

    public LoginDialog(Context context, KidsMindApplication application, OnLoginSuccessListener listener) {
        super(context);
        mContext = context;
        this.application = application;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.login_title);
        setContentView(R.layout.login_dialog);
        mMobile = (EditText) findViewById(R.id.login_mobile);
        mLogin = (Button) findViewById(R.id.login_btn);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void doLogin() {
        final String mobile = mMobile.getText().toString().trim();
        // Only emptiness is checked locally; the number's format is left to the server.
        if (StringUtils.isEmpty(mobile)) {
            Toast.makeText(mContext, R.string.login_input_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled for the whole chain on success; only failure paths re-enable it.
        mLogin.setEnabled(false);
        MobileLoginRequest request = new MobileLoginRequest();
        request.setToken(application.getToken());
        request.setMobile(mobile);
        String url = "https://api.toybox.example/user/mobileLogin.do";
        HttpConnector.getInstance().httpPost(url, request.toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                ProtocolResponse res = GsonUtil.parse(response, ProtocolResponse.class);
                if (res == null) {
                    mLogin.setEnabled(true);
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A success without a token counts as failure, since isLogin needs a stored token.
                if (!res.isSucess() || StringUtils.isEmpty(res.getToken())) {
                    mLogin.setEnabled(true);
                    Toast.makeText(mContext, StringUtils.isEmpty(res.getMessage())
                            ? mContext.getString(R.string.login_fail) : res.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saved persistently so the login survives a restart.
                application.setToken(res.getToken(), true);
                // Stores the number the server returns, not the typed text.
                application.setMoblieNum(res.getMobile());
                // Set after the token, which makes isLogin true from here on.
                application.setLoginType(LoginType.mobileLogin);
                // 换了账号时资料和用户信息都要重新取
                application.reqProfile(new OnSucessListener() {
                    @Override
                    public void sucess() {
                        application.reqUserInfo(new OnSucessListener() {
                            @Override
                            public void sucess() {
                                loginDone();
                            }

                            @Override
                            public void create(String msg) {
                            }

                            @Override
                            public void fail(String msg) {
                                // The login itself already succeeded, so a failed user-info fetch
                                // still ends with success.
                                loginDone();
                            }
                        });
                    }

                    @Override
                    public void create(String msg) {
                    }

                    @Override
                    public void fail(String msg) {
                        // If the profile fetch fails, user info is not requested and the dialog
                        // finishes right away.
                        loginDone();
                    }
                });
            }
        });
    }

    /**
     * Closes before calling the listener; with BaseActivity, dismissing also finishes that page.
     */
    private void loginDone() {
        Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();
        dismiss();
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
