package com.selneria.android.toys.parent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.adapter.SingleBuyAdapter;
import com.selneria.android.toys.entity.BoughtSingleItem;
import com.selneria.android.toys.entity.BoughtSingleListResponse;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购剧集（BaseActivity 第 13 页）：单独购买、还没到期的剧集，分页
 */
public class BoughtSerieListFragment extends Fragment {
    private Activity mAct;
    private RefreshRecyclerView mListView;
    private TextView no_attention;
    private SingleBuyAdapter mAdapter;
    private List<BoughtSingleItem> mList = new ArrayList<>();
    private int onePage = 10;
    private int currentPage = 0;
    private int sumPage = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        no_attention = (TextView) view.findViewById(R.id.no_attention);
        no_attention.setText(R.string.no_buy_series);
        mListView = (RefreshRecyclerView) view.findViewById(R.id.list);
        mAdapter = new SingleBuyAdapter(mAct, mList);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(mAct));
        mListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reFreshData();
            }
        });
        mListView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                if (currentPage < sumPage) {
                    queryBoughtList(currentPage * onePage);
                } else {
                    mListView.setLoadMoreEnable(false);
                }
            }
        });
        reFreshData();
    }

    public void reFreshData() {
        currentPage = 0;
        queryBoughtList(0);
    }

    private void queryBoughtList(int startIndex) {
        ((BaseActivity) mAct).startProgress();
        String url = "http://api.toybox.example/myHomepage/buySerie/list.do";
        UserFocusRequest request = new UserFocusRequest();
        request.setToken(((KidsMindApplication) mAct.getApplication()).getToken());
        request.setStartIndex(startIndex);
        request.setOffset(onePage);
        HttpConnector.getInstance().httpPost(url, request.toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                BoughtSingleListResponse res = GsonUtil.parse(response, BoughtSingleListResponse.class);
                if (res != null && res.isSucess()) {
                    if (currentPage == 0) {
                        mList.clear();
                    }
                    int counts = res.getData().getCounts();
                    mAdapter.setmLists(res.getData().getList());
                    sumPage = (counts + onePage - 1) / onePage;
                    currentPage++;
                    no_attention.setVisibility(counts == 0 ? View.VISIBLE : View.GONE);
                    mListView.refreshComplete();
                    mListView.setLoadMoreEnable(true);
                } else {
                    Toast.makeText(mAct, R.string.visit_timeout, Toast.LENGTH_SHORT).show();
                }
                mListView.setRefreshing(false);
                ((BaseActivity) mAct).stopProgress();
            }
        });
    }
}
