/*
 * Turns ItemTouchHelper drag events into calls on an onMoveAndSwipedListener, which does the
 * actual reordering. Position 0 is pinned in both directions: it gets no movement flags, so it
 * can't be picked up, and onMove refuses it as a drop target.
 */
package com.selneria.android.toys.impl;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 频道排序：长按拖动换位，第一项（推荐）固定不动，也不能被换到第一位
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final onMoveAndSwipedListener mListener;

    public SimpleItemTouchHelperCallback(onMoveAndSwipedListener listener) {
        mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getAdapterPosition() == 0) {
            return makeMovementFlags(0, 0);
        }
        // 网格里上下左右都可拖动；左右手势留给拖动，不做滑动删除
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // getMovementFlags only stops position 0 from being dragged; this check stops another item
        // from landing on it, and returning false leaves the dragged item where it was.
        if (target.getAdapterPosition() == 0) {
            return false;
        }
        // ItemTouchHelper treats a true result as a completed move, so the listener must reorder
        // its data and notify the adapter before returning true.
        return mListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mListener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
