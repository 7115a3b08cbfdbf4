/*
 * Base class for BaseActivity's paged lists. It owns the request loop and the page counters, while
 * subclasses set up the adapter in initList and turn each response into rows in showPage.
 * onViewCreated calls initList, wires pull-to-refresh and next-page, then loads the first page.
 * Each request asks for onePage items starting at currentPage × onePage. A successful response
 * advances currentPage and recomputes sumPage from the total, while a showPage result of -1 shows
 * a timeout toast and leaves the counters as they were.
 */
package com.selneria.android.toys.parent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

/**
 * BaseActivity 里按页取的列表（收藏、已购剧集）：下拉刷新，滑到底取下一页，没有内容时显示提示
 */
public abstract class PagedListFragment extends Fragment {
    /**
     * Set in onAttach and cast to BaseActivity for the progress indicator, so the host must be a
     * BaseActivity.
     */
    protected Activity mAct;
    protected RefreshRecyclerView mListView;
    private TextView no_attention;
    /**
     * Posted to with the token, start index and page size.
     */
    private final String url;
    /**
     * Page size used both as the request offset and as the divisor for sumPage.
     */
    private final int onePage;
    /**
     * String resource id shown in the empty hint.
     */
    private final int emptyText;
    /**
     * Number of pages loaded so far; while it is 0, the next response counts as the first page.
     */
    private int currentPage = 0;
    /**
     * Total pages derived from the last reported count; 0 until the first success.
     */
    private int sumPage = 0;

    protected PagedListFragment(String url, int onePage, int emptyText) {
        this.url = url;
        this.onePage = onePage;
        this.emptyText = emptyText;
    }

    /** 给 mListView 设适配器和布局 */
    protected abstract void initList();

    /** 解析一页交给适配器（第一页先清空），返回总数；失败返回 -1 */
    protected abstract int showPage(String response, boolean firstPage);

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
        no_attention.setText(emptyText);
        mListView = (RefreshRecyclerView) view.findViewById(R.id.list);
        // initList must run before the listeners and the first load, because showPage uses the
        // adapter it sets.
        initList();
        mListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reFreshData();
            }
        });
        mListView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                // For example, with 12 per page and 30 items, sumPage is 3; after two loads
                // currentPage is 2, so the next request starts at 24, and after the third load,
                // load-more is switched off.
                if (currentPage < sumPage) {
                    queryList(currentPage * onePage);
                } else {
                    mListView.setLoadMoreEnable(false);
                }
            }
        });
        reFreshData();
    }

    public void reFreshData() {
        // Resetting to 0 makes the response count as the first page, so the subclass clears its
        // rows.
        currentPage = 0;
        queryList(0);
    }

    private void queryList(int startIndex) {
        ((BaseActivity) mAct).startProgress();
        UserFocusRequest request = new UserFocusRequest();
        request.setToken(((KidsMindApplication) mAct.getApplication()).getToken());
        request.setStartIndex(startIndex);
        request.setOffset(onePage);
        HttpConnector.getInstance().httpPost(url, request.toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                // firstPage is read from currentPage when the response arrives, before the counter
                // is incremented.
                int counts = showPage(response, currentPage == 0);
                if (counts >= 0) {
                    // Ceiling division: 25 items at 12 per page gives (25 + 11) / 12 = 3 pages,
                    // and a count of 0 gives 0 pages.
                    sumPage = (counts + onePage - 1) / onePage;
                    currentPage++;
                    // The empty hint shows only when the server's total is 0, not when a later
                    // page comes back short.
                    no_attention.setVisibility(counts == 0 ? View.VISIBLE : View.GONE);
                    mListView.refreshComplete();
                    // Load-more is switched back on after every success; onNextPage turns it off
                    // again once all pages are in.
                    mListView.setLoadMoreEnable(true);
                } else {
                    Toast.makeText(mAct, R.string.visit_timeout, Toast.LENGTH_SHORT).show();
                }
                // This runs on success and on failure alike, so neither the refresh spinner nor
                // the progress indicator stays up.
                mListView.setRefreshing(false);
                ((BaseActivity) mAct).stopProgress();
            }
        });
    }
}
