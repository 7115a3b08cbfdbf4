/*
 * Shows a dialog for buying one service. When the dialog is created it posts the user's token to
 * the single-VIP list endpoint. A successful, non-empty reply fills in the service name and price
 * and sets up both buttons. The buy button sends logged-out users to BaseActivity, and otherwise
 * opens a PaymentDialog. setSericeId and setSericeName should be called before the dialog is first
 * shown, since the name is read when the reply arrives and the id when buy is clicked.
 */
package com.selneria.android.toys.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.config.AppConfig;
import com.selneria.android.toys.entity.VipListItem;
import com.selneria.android.toys.entity.VipListRequest;
import com.selneria.android.toys.entity.VipListResponse;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;

import java.util.List;

public class BuySingleSerDialog extends Dialog {

	/**
	 * Stays -1 and is passed to PaymentDialog as is if setSericeId is never called.
	 */
	private int sericeId = -1;
	private String sericeName;

	private TextView tvSericeName;
	private TextView tvSeticeCost;

	private ImageButton btnBuy;
	private ImageButton btnToVip;
	
	private Activity mContext;
	
	private List<VipListItem> mList;

	public BuySingleSerDialog(Activity context) {
		super(context, R.style.buy_vip_dialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_single_vip_dialog);
		initView();
	}
	
	public void setSericeId(int serId) {
		this.sericeId = serId;
	}

	public void setSericeName(String name) {
		this.sericeName = name;
	}
	
	private void initView() {
		tvSericeName = (TextView) findViewById(R.id.serice_name);
		tvSeticeCost = (TextView) findViewById(R.id.serice_cost);
		btnBuy = (ImageButton) findViewById(R.id.single_buy);
		btnToVip = (ImageButton)findViewById(R.id.single_to_vip);

		// The request starts only after every view is looked up, so the callback can write to
		// them.
		reqSingList();
	}

	@Override
	public void show() {
		// Any exception from showing is printed and dropped, so callers go on as if the dialog
		// appeared.
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	private void reqSingList() {
		String url = AppConfig.SINGLE_VIP_LIST;

		VipListRequest request = new VipListRequest();
		String token = ((KidsMindApplication) mContext.getApplication())
				.getToken();
		request.setToken(token);

		String json = request.toJsonString();

		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

			@Override
			public void httpReqResult(String response) {

				VipListResponse resp = GsonUtil.parse(response,
						VipListResponse.class);

				// A failed reply leaves the labels as in the layout and the buttons without
				// listeners.
				if (resp.isSucess()) {
					mList = resp.getData().getList();

					if ((mList == null) || (mList.size() == 0)) {
						Toast.makeText(mContext, "暂时没有VIP列表信息",
								Toast.LENGTH_SHORT).show();
						return;
					}

					setVipListInfo(mList);
				}
			}
		});
	}
	
	/**
	 * Each pass overwrites the same labels and listeners, so only the last item counts: with two
	 * items, the second item's price is shown and buy pays for it.
	 */
	private void setVipListInfo(final List<VipListItem> list) {
		for (int i = 0; i < list.size(); i++) {
			final VipListItem item = list.get(i);
			tvSericeName.setText(sericeName);
			tvSeticeCost.setText(item.getVipPriceStr());
			
			btnBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!judgeLogin()) {
		        		login();
		        		return;
		        	}
					
					// A price of zero or less makes the click do nothing.
					if (item.getVipPrice() > 0) {
				    	PaymentDialog dialog = new PaymentDialog(mContext, item.getVipPrice(), 
				    			item.getVipGuid(), item.getVipDesc(), sericeId);
				    	
				    	dialog.setPartnerProductId(item.getPartnerProductId());
				    	dialog.show();
				    }
				}
			});
			
			
			btnToVip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(mContext, BaseActivity.class);
					// BaseActivity receives 1 here and 2 from login().
					in.putExtra("name", 1);
					mContext.startActivity(in);
					mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
		}
	}
	
	/**
	 * Checked on every click, so logging in after the dialog opens is picked up.
	 */
	private boolean judgeLogin() {
		return ((KidsMindApplication) mContext.getApplication()).isLogin();
	}

	
	private void login() {
		Intent in = new Intent(mContext, BaseActivity.class);
		in.putExtra("name", 2);
		mContext.startActivity(in);
	}
	
}
