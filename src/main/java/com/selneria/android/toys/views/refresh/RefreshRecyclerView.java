/*
 * Pull-to-refresh list that also loads more pages. The layout owns a RecyclerView and shows the
 * caller's adapter through an outer adapter, which passes inner items on unchanged and can add a
 * progress footer after them. A scroll listener checks after each scroll or layout whether the
 * last position is on screen. If so, it marks a load as running, shows the footer and calls the
 * next-page listener. The caller ends the load with refreshComplete(), which hides both the pull
 * spinner and the footer, or calls setLoadMoreEnable(false) when there are no more pages. Either
 * call clears the running flag, so the next check can fire again.
 */
package com.selneria.android.toys.views.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新的列表：SwipeRefreshLayout 包着一个 RecyclerView，
 * 列表的适配器外再包一层带头部和底部加载条的适配器，滑到底部时通知加载下一页
 */
public class RefreshRecyclerView extends SwipeRefreshLayout {
    /**
     * Created in the constructor, so it is still null while the superclass constructor runs;
     * setPadding relies on that.
     */
    private final RecyclerView mRecyclerView;
    private HeaderAdapter mHeaderAdapter;
    private OnNextPageListener mNextPageListener;
    /** 是否还能加载下一页 */
    private boolean mLoadMoreEnable = true;
    /** 正在加载下一页 */
    private boolean mLoadingMore = false;
    private boolean mHorizontal = false;

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding given to the list through setPadding stays inside it, and items scroll through
        // the padded area instead of being cut off at its edge.
        mRecyclerView.setClipToPadding(false);
        addView(mRecyclerView);
        // One outer adapter lives for the whole view; setAdapter only swaps what it wraps.
        mHeaderAdapter = new HeaderAdapter();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A real scroll checks at once. RecyclerView also reports a zero offset after a
                // layout, for example when a page shorter than the screen is first shown.
                if (dx != 0 || dy != 0) {
                    checkNextPage();
                } else {
                    // 布局后可见范围变了：一页不满一屏时最后一项已露出，布局完再查
                    post(new Runnable() {
                        @Override
                        public void run() {
                            checkNextPage();
                        }
                    });
                }
            }
        });
    }

    /**
     * 最后一项露出来时加载下一页
     */
    private void checkNextPage() {
        // Returns early while paging is off, while a load is already running, with no listener, or
        // with no inner items. The last case keeps an empty list from asking for a page on its
        // first layout.
        if (!mLoadMoreEnable || mLoadingMore || mNextPageListener == null || mHeaderAdapter.getInnerCount() == 0) {
            return;
        }
        // Example: with 10 inner items and the footer hidden, getItemCount() is 10, so a last
        // visible position of 9 triggers the load.
        if (getLastVisiblePosition() >= mHeaderAdapter.getItemCount() - 1) {
            // Set before the footer and the listener so that any later check returns early until
            // refreshComplete() or setLoadMoreEnable(false) clears it.
            mLoadingMore = true;
            mHeaderAdapter.setFooterVisible(true);
            mNextPageListener.onNextPage();
        }
    }

    private int getLastVisiblePosition() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int last = -1;
            // A staggered grid reports one last position per span, and the largest one counts; for
            // example [7, 9, 8] gives 9.
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        // With any other layout manager, -1 is below every item count that gets this far, so no
        // page is ever requested.
        return -1;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mHorizontal = false;
        mHeaderAdapter.setInner(adapter);
        // The outer adapter is attached only once; re-setting the same adapter would make
        // RecyclerView drop and rebuild all its views.
        if (mRecyclerView.getAdapter() != mHeaderAdapter) {
            mRecyclerView.setAdapter(mHeaderAdapter);
        }
    }

    /**
     * 横向列表：底部加载条竖着放在最右边
     */
    public void setAdapterHorizontal(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
        // Set after setAdapter, which resets it to false. It is read when the footer view is
        // created.
        mHorizontal = true;
    }

    /** 外层带头部和底部的适配器 */
    public RecyclerView.Adapter getAdapter() {
        return mHeaderAdapter;
    }

    public HeaderAdapter getHeaderAdapter() {
        return mHeaderAdapter;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        mRecyclerView.smoothScrollToPosition(position);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // 内边距给列表，下拉圆圈仍然居中
        if (mRecyclerView != null) {
            mRecyclerView.setPadding(left, top, right, bottom);
        } else {
            // Reached only while the superclass constructor runs, before mRecyclerView is
            // assigned; the padding then stays on this layout.
            super.setPadding(left, top, right, bottom);
        }
    }

    public void setOnNextPageListener(OnNextPageListener listener) {
        mNextPageListener = listener;
    }

    /**
     * 能否再加载下一页；关掉时收起底部加载条
     */
    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        // Turning paging off also ends a load in progress, so the footer does not stay on screen.
        if (!enable) {
            mLoadingMore = false;
            mHeaderAdapter.setFooterVisible(false);
        }
    }

    /**
     * 刷新后重新允许加载下一页
     */
    public void setVariableLoadMoreEnable(boolean enable) {
        // Delegates unchanged, so it clears the footer and the running flag just as
        // setLoadMoreEnable does.
        setLoadMoreEnable(enable);
    }

    /**
     * 打开或关闭下拉刷新手势
     */
    public void setRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    /**
     * 一次加载结束：收起刷新圆圈和底部加载条
     */
    public void refreshComplete() {
        setRefreshing(false);
        // Clearing the flag lets the next scroll or layout check ask for another page.
        mLoadingMore = false;
        mHeaderAdapter.setFooterVisible(false);
    }

    /**
     * 外层适配器：内层条目之后跟一个底部加载条
     */
    public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Inner view types are passed through unchanged, so the inner adapter must not use this
         * value itself.
         */
        private static final int TYPE_FOOTER = Integer.MIN_VALUE;
        private RecyclerView.Adapter mInner;
        private boolean mFooterVisible = false;
        /**
         * Forwards each change in the inner adapter at the same positions. Inner items come first,
         * so their positions in the outer adapter are the same.
         */
        private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // The outer adapter can only announce single-item moves, so a full refresh covers
                // a move of any size.
                notifyDataSetChanged();
            }
        };

        void setInner(RecyclerView.Adapter inner) {
            // Stops listening to the old adapter before the swap, so its later changes no longer
            // reach this list.
            if (mInner != null) {
                mInner.unregisterAdapterDataObserver(mObserver);
            }
            mInner = inner;
            if (mInner != null) {
                mInner.registerAdapterDataObserver(mObserver);
            }
            // A full refresh, since the item count and view types may all have changed.
            notifyDataSetChanged();
        }

        int getInnerCount() {
            return mInner == null ? 0 : mInner.getItemCount();
        }

        void setFooterVisible(boolean visible) {
            // Returning on an unchanged state keeps insert and remove notices paired with the real
            // item count.
            if (mFooterVisible == visible) {
                return;
            }
            mFooterVisible = visible;
            if (visible) {
                // The footer always sits just after the inner items; with 10 inner items it is
                // inserted or removed at position 10.
                notifyItemInserted(getInnerCount());
            } else {
                notifyItemRemoved(getInnerCount());
            }
        }

        /** 该位置是否为底部加载条 */
        public boolean isFooter(int position) {
            // Any position from the inner count upward is treated as the footer. Only one such
            // position exists, and only while the footer is shown.
            return position >= getInnerCount();
        }

        @Override
        public int getItemCount() {
            return getInnerCount() + (mFooterVisible ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Any other position is passed to the inner adapter, which must be set by then.
            return isFooter(position) ? TYPE_FOOTER : mInner.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return mInner.onCreateViewHolder(parent, viewType);
            }
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // A horizontal list gets a footer as tall as the list and as wide as the spinner; a
            // vertical list gets one as wide as the list.
            RecyclerView.LayoutParams lp = mHorizontal
                    ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                // 瀑布流中加载条占满一行
                StaggeredGridLayoutManager.LayoutParams slp = new StaggeredGridLayoutManager.LayoutParams(lp);
                slp.setFullSpan(true);
                lp = slp;
            }
            footer.setLayoutParams(lp);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer has nothing to bind.
            if (!isFooter(position)) {
                mInner.onBindViewHolder(holder, position);
            }
        }
    }
}
