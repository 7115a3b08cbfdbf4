/*
 * Callback that the list calls when its last item shows, asking for the next page.
 */
package com.selneria.android.toys.views.refresh;

/**
 * 列表滑到底部时加载下一页
 */
public interface OnNextPageListener {
    void onNextPage();
}
