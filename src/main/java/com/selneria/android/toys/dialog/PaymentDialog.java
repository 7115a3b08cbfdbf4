/*
 * Shows a product description and price in a dialog and, when the user confirms, posts an order
 * for that product and writes the outcome into a result text. The constructor stores the Activity
 * and the product data. onCreate fills the layout and wires the two buttons. reqPayOrder builds a
 * PayOrderRequest from the stored fields plus the application's token, sends it through
 * HttpConnector and, in the listener, maps the parsed PayOrderResponse to one of four messages.
 * The pay button stays disabled from the moment the order is sent until the reply arrives.
 */
package com.selneria.android.toys.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.ProtocolResponse;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;

/**
 * 支付框：显示产品与价格，确认后向服务器下单支付，显示支付结果
 */
public class PaymentDialog extends Dialog {

    private Activity mContext;
    private double price;
    private String vipGuid;
    private String vipDesc;
    private int serieId;
    /**
     * The constructor does not set this, so it stays null unless setPartnerProductId runs before
     * the pay button is pressed.
     */
    private String partnerProductId;

    private TextView tvResult;
    private View btnPay;

    public PaymentDialog(Activity context, double price, String vipGuid, String vipDesc, int serieId) {
        super(context, R.style.buy_vip_dialog);
        mContext = context;
        this.price = price;
        this.vipGuid = vipGuid;
        this.vipDesc = vipDesc;
        this.serieId = serieId;
    }

    public void setPartnerProductId(String partnerProductId) {
        this.partnerProductId = partnerProductId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_dialog);
        ((TextView) findViewById(R.id.pay_desc)).setText(vipDesc);
        ((TextView) findViewById(R.id.pay_price)).setText(mContext.getString(R.string.pay_price, price));
        tvResult = (TextView) findViewById(R.id.pay_result);
        btnPay = findViewById(R.id.pay_confirm);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqPayOrder();
            }
        });
        // Cancel only closes the dialog; no request is sent.
        findViewById(R.id.pay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void reqPayOrder() {
        String url = "https://api.toys.example/pay/order.do";
        PayOrderRequest request = new PayOrderRequest();
        request.token = ((KidsMindApplication) mContext.getApplication()).getToken();
        request.vipGuid = vipGuid;
        request.partnerProductId = partnerProductId;
        request.serieId = serieId;
        request.price = price;
        // Disabling the button stops a second order from being posted while one is pending; the
        // listener re-enables it whatever the reply is.
        btnPay.setEnabled(false);
        tvResult.setText(R.string.pay_waiting);
        HttpConnector.getInstance().httpPost(url, request.toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                btnPay.setEnabled(true);
                PayOrderResponse res = GsonUtil.parse(response, PayOrderResponse.class);
                // Cases are checked in this order. No parsed reply shows the network error. A
                // failed code or missing data shows the server message. Otherwise data.paid picks
                // success or unpaid, so code 200 with paid false shows pay_unpaid.
                if (res == null) {
                    tvResult.setText(R.string.network_error);
                } else if (!res.isSucess() || res.data == null) {
                    tvResult.setText(res.getMessage());
                } else if (res.data.paid) {
                    tvResult.setText(R.string.pay_success);
                } else {
                    tvResult.setText(R.string.pay_unpaid);
                }
            }
        });
    }

    static class PayOrderRequest extends ProtocolRequest {
        String token;
        String vipGuid;
        String partnerProductId;
        int serieId;
        double price;
    }

    static class PayOrderResponse extends ProtocolResponse {
        Order data;
    }

    static class Order {
        boolean paid;
    }
}
