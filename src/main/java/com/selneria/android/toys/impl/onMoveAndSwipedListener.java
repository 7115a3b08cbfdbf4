/*
 * Positions are adapter positions passed on by SimpleItemTouchHelperCallback; onItemMove returns
 * whether the move was accepted.
 */
package com.selneria.android.toys.impl;

/**
 * 列表项被拖动换位或滑动删除时回调
 */
public interface onMoveAndSwipedListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
