/*
 * Shows my favorite videos twelve per page in a grid, with paging, refresh and the empty hint
 * handled by PagedListFragment.
 */
package com.selneria.android.toys.parent;

import android.support.v7.widget.GridLayoutManager;

import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.adapter.FavoriteListAdapter;
import com.selneria.android.toys.entity.FavoriteListResponse;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.views.refresh.HeaderSpanSizeLookup;

/**
 * 我的收藏（BaseActivity 第 17 页）：我点过赞的视频，分页
 */
public class FavoriteListFragment extends PagedListFragment {
    private FavoriteListAdapter mAdapter;

    public FavoriteListFragment() {
        super("https://api.toybox.example/myHomepage/favorite/list.do", 12, R.string.no_favorite);
    }

    @Override
    protected void initList() {
        mAdapter = new FavoriteListAdapter(mAct);
        mListView.setAdapter(mAdapter);
        // At 12 per page, a page fills four full rows on a phone and two and a bit rows otherwise.
        int columns = ((BaseActivity) mAct).isPhone ? 3 : 5;
        GridLayoutManager manager = new GridLayoutManager(mAct, columns);
        // The span lookup gets the same column count as the manager, so the two agree on how wide
        // a row is.
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup(mListView.getHeaderAdapter(), columns));
        mListView.setLayoutManager(manager);
    }

    @Override
    protected int showPage(String response, boolean firstPage) {
        FavoriteListResponse res = GsonUtil.parse(response, FavoriteListResponse.class);
        if (res == null || !res.isSucess()) {
            return -1;
        }
        if (firstPage) {
            // Only a refresh or the first load empties the adapter; later pages are added after
            // the rows already shown.
            mAdapter.clearList();
        }
        // Besides the items, the adapter receives this page's item count and whether it is the
        // first page.
        mAdapter.setmLists(res.getData().getList(), res.getData().getList().size(), firstPage);
        return res.getData().getCounts();
    }
}
