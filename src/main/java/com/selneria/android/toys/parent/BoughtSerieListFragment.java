/*
 * Lists series bought one at a time, ten per page, in a single column. Paging, refresh and the
 * empty hint come from PagedListFragment, which calls initList once and then showPage for each
 * response.
 */
package com.selneria.android.toys.parent;

import android.support.v7.widget.LinearLayoutManager;

import com.selneria.android.toys.R;
import com.selneria.android.toys.adapter.SingleBuyAdapter;
import com.selneria.android.toys.entity.BoughtSingleItem;
import com.selneria.android.toys.entity.BoughtSingleListResponse;
import com.selneria.android.toys.uitls.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购剧集（BaseActivity 第 13 页）：单独购买、还没到期的剧集，分页
 */
public class BoughtSerieListFragment extends PagedListFragment {
    private SingleBuyAdapter mAdapter;
    private List<BoughtSingleItem> mList = new ArrayList<>();

    public BoughtSerieListFragment() {
        // The page size of 10 sets both the request offset and the page-count arithmetic in the
        // base class.
        super("https://api.toybox.example/myHomepage/buySerie/list.do", 10, R.string.no_buy_series);
    }

    @Override
    protected void initList() {
        mAdapter = new SingleBuyAdapter(mAct, mList);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(mAct));
    }

    @Override
    protected int showPage(String response, boolean firstPage) {
        BoughtSingleListResponse res = GsonUtil.parse(response, BoughtSingleListResponse.class);
        if (res == null || !res.isSucess()) {
            // Returning -1 makes the base class show the timeout toast and leaves its page
            // counters unchanged.
            return -1;
        }
        if (firstPage) {
            // mList is the list the adapter was built with, so it is emptied only for the first
            // page.
            mList.clear();
        }
        mAdapter.setmLists(res.getData().getList());
        // The total count drives the base class's page count; for example, 23 items at 10 per page
        // give 3 pages.
        return res.getData().getCounts();
    }
}
