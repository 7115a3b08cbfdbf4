/*
 * Shows the product list fetched from the server and opens PaymentDialog for the product the user
 * picks. onViewCreated builds an inline adapter over mList, starts the list request, and, if the
 * host Intent carries a positive vipPrice extra, opens payment for that product at once without
 * waiting for the list. The status line re-reads the application's isVip flag on every onResume,
 * so it is current whenever the page comes back to the front.
 */
package com.selneria.android.toys.parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.dialog.PaymentDialog;
import com.selneria.android.toys.entity.VipListItem;
import com.selneria.android.toys.entity.VipListRequest;
import com.selneria.android.toys.entity.VipListResponse;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通会员（BaseActivity 第 1 页）：服务器上的会员产品，点购买打开支付。
 * 从积分商城带着 vipGuid/vipPrice 等参数进来时，直接支付那个产品。
 */
public class VipListFragment extends Fragment {
    /**
     * The host activity, cast to BaseActivity for the progress indicator; its application is cast
     * to KidsMindApplication for the token and the VIP flag.
     */
    private Activity mAct;
    private TextView vip_status;
    /**
     * The list the adapter reads; it is refilled in place on each successful load, so the adapter
     * keeps the same reference.
     */
    private List<VipListItem> mList = new ArrayList<>();
    private RecyclerView.Adapter<VipHolder> mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vip_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        vip_status = (TextView) view.findViewById(R.id.vip_status);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.vip_list);
        listView.setLayoutManager(new LinearLayoutManager(mAct));
        mAdapter = new RecyclerView.Adapter<VipHolder>() {
            @Override
            public VipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new VipHolder(LayoutInflater.from(mAct).inflate(R.layout.vip_list_item, parent, false));
            }

            @Override
            public void onBindViewHolder(VipHolder holder, int position) {
                // Capturing the item as final ties each buy button to the row it was bound to; a
                // reused holder gets a fresh listener on its next bind.
                final VipListItem item = mList.get(position);
                holder.vip_desc.setText(item.getVipDesc());
                holder.vip_price.setText(item.getVipPriceStr());
                holder.vip_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The numeric vipPrice goes to payment, while vipPriceStr above is only
                        // displayed.
                        pay(item.getVipPrice(), item.getVipGuid(), item.getVipDesc(), item.getPartnerProductId());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mList.size();
            }
        };
        listView.setAdapter(mAdapter);
        // The request runs asynchronously; the direct-payment check below doesn't wait for it.
        queryVipList();

        Intent intent = mAct.getIntent();
        // A missing extra reads as 0, so direct payment happens only when a positive price was
        // passed in.
        double vipPrice = intent.getDoubleExtra("vipPrice", 0);
        if (vipPrice > 0) {
            // The Intent's vipName extra fills the same argument slot that vipDesc fills for a
            // list tap.
            pay(vipPrice, intent.getStringExtra("vipGuid"), intent.getStringExtra("vipName"),
                    intent.getStringExtra("partnerProductId"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status is read on each resume rather than once, so it picks up changes made while
        // the page was in the background.
        showVipStatus();
    }

    private void showVipStatus() {
        boolean isVip = ((KidsMindApplication) mAct.getApplication()).isVip();
        vip_status.setText(isVip ? R.string.vip_user : R.string.normal_user);
    }

    private void pay(double vipPrice, String vipGuid, String vipDesc, String partnerProductId) {
        PaymentDialog dialog = new PaymentDialog(mAct, vipPrice, vipGuid, vipDesc, -1);
        // partnerProductId goes in through a setter, so it must be set before show().
        dialog.setPartnerProductId(partnerProductId);
        dialog.show();
    }

    private void queryVipList() {
        ((BaseActivity) mAct).startProgress();
        String url = "https://api.toybox.example/vip/list.do";
        VipListRequest request = new VipListRequest();
        request.setToken(((KidsMindApplication) mAct.getApplication()).getToken());
        HttpConnector.getInstance().httpPost(url, request.toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                VipListResponse res = GsonUtil.parse(response, VipListResponse.class);
                if (res != null && res.isSucess()) {
                    // Clear then addAll keeps the same list object the adapter reads; on failure
                    // the old rows stay and only a toast is shown.
                    mList.clear();
                    mList.addAll(res.getData().getList());
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mAct, R.string.visit_timeout, Toast.LENGTH_SHORT).show();
                }
                ((BaseActivity) mAct).stopProgress();
            }
        });
    }

    /**
     * Looks up the three views once per inflated row, so binding only sets text and a click
     * listener.
     */
    static class VipHolder extends RecyclerView.ViewHolder {
        TextView vip_desc;
        TextView vip_price;
        View vip_buy;

        VipHolder(View itemView) {
            super(itemView);
            vip_desc = (TextView) itemView.findViewById(R.id.vip_desc);
            vip_price = (TextView) itemView.findViewById(R.id.vip_price);
            vip_buy = itemView.findViewById(R.id.vip_buy);
        }
    }
}
