/*
 * Gives the load-more footer of a grid the whole row and every other cell one span, so the footer
 * always sits on a line of its own.
 */
package com.selneria.android.toys.views.refresh;

import android.support.v7.widget.GridLayoutManager;

/**
 * 网格布局中底部加载条占满一行
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final RefreshRecyclerView.HeaderAdapter adapter;
    private final int spanCount;

    public HeaderSpanSizeLookup(RefreshRecyclerView.HeaderAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        // Example: with spanCount 3 and 5 inner items, position 5 is the footer and returns 3,
        // while positions 0 to 4 return 1.
        return adapter.isFooter(position) ? spanCount : 1;
    }
}
