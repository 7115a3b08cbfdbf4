package com.selneria.android.toys.parent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.adapter.FavoriteListAdapter;
import com.selneria.android.toys.entity.FavoriteListResponse;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.views.refresh.HeaderSpanSizeLookup;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

/**
 * 我的收藏（BaseActivity 第 17 页）：我点过赞的视频，分页
 */
public class FavoriteListFragment extends Fragment {
    private Activity mAct;
    private RefreshRecyclerView mListView;
    private TextView no_attention;
    private FavoriteListAdapter mAdapter;
    private int onePage = 12;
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
        no_attention.setText(R.string.no_favorite);
        mListView = (RefreshRecyclerView) view.findViewById(R.id.list);
        mAdapter = new FavoriteListAdapter(mAct);
        mListView.setAdapter(mAdapter);
        int columns = ((BaseActivity) mAct).isPhone ? 3 : 5;
        GridLayoutManager manager = new GridLayoutManager(mAct, columns);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup(mListView.getHeaderAdapter(), columns));
        mListView.setLayoutManager(manager);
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
                    queryFavoriteList(currentPage * onePage);
                } else {
                    mListView.setLoadMoreEnable(false);
                }
            }
        });
        reFreshData();
    }

    public void reFreshData() {
        currentPage = 0;
        queryFavoriteList(0);
    }

    private void queryFavoriteList(int startIndex) {
        ((BaseActivity) mAct).startProgress();
        String url = "http://api.toybox.example/myHomepage/favorite/list.do";
        UserFocusRequest request = new UserFocusRequest();
        request.setToken(((KidsMindApplication) mAct.getApplication()).getToken());
        request.setStartIndex(startIndex);
        request.setOffset(onePage);
        HttpConnector.getInstance().httpPost(url, request.toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                FavoriteListResponse res = GsonUtil.parse(response, FavoriteListResponse.class);
                if (res != null && res.isSucess()) {
                    if (currentPage == 0) {
                        mAdapter.clearList();
                    }
                    int counts = res.getData().getCounts();
                    mAdapter.setmLists(res.getData().getList(), res.getData().getList().size(), currentPage == 0);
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
