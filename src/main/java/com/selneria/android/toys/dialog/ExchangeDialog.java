/*
 * Lets the user type an exchange code, posts it with the current token, and shows the outcome in a
 * tips line inside the same dialog. Empty input is rejected locally. While a request is in flight
 * the confirm button is disabled. The reply is parsed as a generic protocol response: a parse
 * failure shows a network error, success a success text, and anything else the server message or a
 * default failure text.
 */
package com.selneria.android.toys.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.ProtocolResponse;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.StringUtils;

/**
 * 兑换码：输入兑换码提交到服务器，显示兑换结果
 */
public class ExchangeDialog extends AlertDialog {
    /**
     * Held as an Activity because the token is read from its application.
     */
    private Activity mContext;
    private EditText edtCode;
    private TextView tvTips;
    private Button btnConfir;

    public ExchangeDialog(Activity context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to come before setContentView for the no-title window feature to apply.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exchange_dialog);
        // AlertDialog 默认不弹出输入法
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        edtCode = (EditText) findViewById(R.id.exchange_code);
        tvTips = (TextView) findViewById(R.id.exchange_tips);
        btnConfir = (Button) findViewById(R.id.exchange_ok);
        findViewById(R.id.exchange_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so input of only spaces counts as
                // empty.
                String code = edtCode.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    tvTips.setText(R.string.exchange_code_empty);
                    return;
                }
                doExchange(code);
            }
        });
    }

    private void doExchange(String code) {
        // Disabled until the reply arrives, so one code cannot be submitted twice at once.
        btnConfir.setEnabled(false);
        tvTips.setText(R.string.exchange_doing);
        ExchangeRequest request = new ExchangeRequest();
        // The token may be null when the app holds none, and it is sent as is.
        request.token = ((KidsMindApplication) mContext.getApplication()).getToken();
        request.exchangeCode = code;
        String url = "https://api.toyapp.example/exchange/code.do";
        HttpConnector.getInstance().httpPost(url, request.toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                // Re-enabled on any reply so the user can retry or enter another code.
                btnConfir.setEnabled(true);
                ProtocolResponse res = GsonUtil.parse(response, ProtocolResponse.class);
                if (res == null) {
                    tvTips.setText(R.string.network_error);
                } else if (res.isSucess()) {
                    tvTips.setText(R.string.exchange_success);
                } else {
                    // Prefers the server message and falls back to the default failure text when
                    // it is empty.
                    tvTips.setText(StringUtils.isEmpty(res.getMessage()) ? mContext.getString(R.string.exchange_fail) : res.getMessage());
                }
            }
        });
    }

    /**
     * Request body: the base protocol request plus the token and the exchange code.
     */
    static class ExchangeRequest extends ProtocolRequest {
        String token;
        String exchangeCode;
    }
}
