/*
 * Lets the user pick and order tabs in two grids: chosen tabs on top, which can be dragged to
 * reorder or tapped in edit mode to remove, and the remaining tabs below, which fly into the top
 * grid when tapped. Both lists come in through the arguments. onCreateView copies them,
 * onViewCreated drops from allTabs every tab whose name is already chosen and puts a recommend tab
 * first, and initviews wires up the grids, the edit toggle and an ItemTouchHelper. Both adapters
 * read choseTabs and allTabs directly, and isAnimEnd blocks new moves while one is running. On
 * close, the recommend tab is removed and isHappendOpt and choseTabs go to the parent fragment.
 */
package com.selneria.android.toys.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneria.android.toys.MainFragmentActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.UGCCategoryItem;
import com.selneria.android.toys.impl.SimpleItemTouchHelperCallback;
import com.selneria.android.toys.impl.onMoveAndSwipedListener;
import com.selneria.android.toys.uitls.BaiduUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DragSortFragment extends Fragment {
    /**
     * Tabs shown in the top grid; after onViewCreated index 0 holds the recommend tab, which the
     * bind and click code treat as not editable through the position != 0 checks.
     */
    public List<UGCCategoryItem> choseTabs = new ArrayList<UGCCategoryItem>();
    /**
     * Tabs shown in the bottom grid, kept free of names present in choseTabs by onViewCreated.
     */
    public List<UGCCategoryItem> allTabs = new ArrayList<UGCCategoryItem>();
    private RecyclerView choseRecycle;
    private RecyclerView allRecycle;
    private ChoseTabsAdapter choseAdapter;
    private AllTabsAdapter allAdapter;
    private RelativeLayout rootLayout;
    private TextView edit_action;
    private MainFragmentActivity mAct;
    private TextView txt_add_empty;

    /**
     * Cleared while a fly-in animation or the 500 ms removal delay runs; the click handlers of
     * both grids check it, so only one move is in flight at a time.
     */
    private boolean isAnimEnd = true;
    /**
     * Edit mode; when true, chosen cells other than index 0 show their tips marker and accept taps
     * that remove them.
     */
    private boolean isOnEdit = false;
    /**
     * Set by every add, tap removal and swap, and passed to the parent on close so it can tell
     * whether anything changed.
     */
    private boolean isHappendOpt = false; //是否编辑了频道
    /**
     * Grid span count for both grids, raised to 6 in onAttach when the activity reports it is not
     * a phone; allTabsItemClick also uses it to find the landing row.
     */
    private int lineCount = 4;//每行展示4个item

    /**
     * Both lists are cast to Serializable, so a list type that does not implement it throws
     * ClassCastException here.
     */
    public static DragSortFragment newInstance(List<UGCCategoryItem> _choseTabs, List<UGCCategoryItem> _allTabs) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("choseTabs", (Serializable) _choseTabs);
        bundle.putSerializable("allTabs", (Serializable) _allTabs);

        DragSortFragment fragement = new DragSortFragment();
        fragement.setArguments(bundle);
        return fragement;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainFragmentActivity or this cast throws; its isPhone flag decides
        // the span count before any view is built.
        mAct = (MainFragmentActivity) activity;

        if (!mAct.isPhone) {
            lineCount = 6;//pad 6个一行
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // addAll copies the argument lists' elements into this fragment's own lists, so later
        // edits here do not change the lists held in the arguments. A view created again (e.g.
        // back from the back stack) starts from the arguments, so the lists are emptied first.
        choseTabs.clear();
        allTabs.clear();
        choseTabs.addAll((List<UGCCategoryItem>) getArguments().getSerializable("choseTabs"));
        allTabs.addAll((List<UGCCategoryItem>) getArguments().getSerializable("allTabs"));
        return inflater.inflate(R.layout.drag_sort_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //将选中的标签从未选中中去掉
        Map<String, UGCCategoryItem> map = new HashMap<String, UGCCategoryItem>();
        // Tabs are matched by name, not by identity, so a tab in allTabs with the same name as a
        // chosen one is treated as chosen.
        for (int i = 0, j = choseTabs.size(); i < j; i++) {
            map.put(choseTabs.get(i).getName(), choseTabs.get(i));
        }
        // Walking backwards keeps the indices still to be visited valid after remove(i) shifts the
        // later items left.
        for (int i = allTabs.size() - 1; i >= 0; i--) {
            String currentName = allTabs.get(i).getName();
            if (map.containsKey(currentName)) {
                allTabs.remove(i);
            }
        }
        //新增推荐
        choseTabs.add(0, new UGCCategoryItem("9999",
                mAct.getResources().getString(R.string.ugc_recommend_title),
                mAct.getResources().getString(R.string.ugc_recommend_title)));
        // Runs after the recommend tab is inserted, so both adapters see the final lists on their
        // first layout.
        initviews(view);
    }

    private void initviews(View view) {
        // The parent fragment must be a ToysFragments, or the cast in this listener throws.
        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes index 0 is still the recommend tab inserted in onViewCreated; the list
                // handed to the parent no longer contains it.
                choseTabs.remove(0);//删除掉推荐
                ((ToysFragments) getParentFragment()).doDragSortResult(isHappendOpt, choseTabs);
            }
        });

        txt_add_empty = (TextView) view.findViewById(R.id.txt_add_empty);
        edit_action = (TextView) view.findViewById(R.id.edit_action);
        edit_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnEdit) {//退出编辑
                    isOnEdit = false;
                    edit_action.setText("编辑");
                } else {
                    isOnEdit = true;
                    edit_action.setText("完成");
                }
                // A full rebind is needed because every cell's tips visibility depends on
                // isOnEdit.
                choseAdapter.notifyDataSetChanged();
            }
        });
        rootLayout = (RelativeLayout) view.findViewById(R.id.tbs_ll);
        choseRecycle = (RecyclerView) view.findViewById(R.id.chose_recycle);
        allRecycle = (RecyclerView) view.findViewById(R.id.all_recycle);
        choseAdapter = new ChoseTabsAdapter(mAct);
        allAdapter = new AllTabsAdapter(mAct);
        // Both grids use the same span count, which the landing-spot arithmetic in
        // allTabsItemClick relies on.
        choseRecycle.setLayoutManager(new GridLayoutManager(mAct, lineCount));
        allRecycle.setLayoutManager(new GridLayoutManager(mAct, lineCount));
        // Each cell gets the same offset on every side, so neighbouring cells end up twice the
        // dimension apart.
        choseRecycle.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.chose_recycler_decoration)));
        allRecycle.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.chose_recycler_decoration)));
        choseRecycle.setAdapter(choseAdapter);
        allRecycle.setAdapter(allAdapter);
        //判断全部标签是否为空
        checkNoAdd();

        //实现拖拽 以及删除的帮助类
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(choseAdapter);
        // Attached only to the top grid, so only chosen tabs can be dragged; the callback forwards
        // moves and dismissals to onItemMove and onItemDismiss.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(choseRecycle);
    }

    //所有频道点击中频道
    public void allTabsItemClick(final View view, final int position) {
        // Blocks further taps until onAnimationEnd below clears the flag.
        isAnimEnd = false;

        // Reused on every animation frame to receive the point on the path.
        final float[] mCurrentPosition = new float[2];
        int[] parentLoc = new int[2]; //父布局在窗口中的坐标位置
        rootLayout.getLocationInWindow(parentLoc);
        int[] startLoc = new int[2];
        view.getLocationInWindow(startLoc);

        // The tapped cell is taken out of allRecycle and put into rootLayout at the same size,
        // so it can be drawn over both grids while it flies.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view.getWidth(), view.getHeight());
        // The cell is lifted out of the grid before the data changes, so the grid does not lay it
        // out again while it flies.
        allRecycle.removeView(view);
        rootLayout.addView(view, params);

        float toX;
        float toY;
        int[] endLoc = new int[2];
        // i is the index the new tab will take in choseTabs. When i is a multiple of lineCount the
        // tab starts a new row, so it lands under child i - lineCount, the first cell of the last
        // row. Otherwise it lands one item width right of child i - 1. Example with lineCount 4: i
        // = 8 uses child 4, one height lower; i = 6 uses child 5, one width further right. Both
        // add the gap between cells, 2 × the decoration's space (see SpaceItemDecoration).
        int i = choseTabs.size();
        int gap = 2 * getResources().getDimensionPixelSize(R.dimen.chose_recycler_decoration);
        // With an empty top grid there is no cell to measure against, so the target is one cell
        // width and height from the parent's origin.
        if (i == 0) {
            toX = view.getWidth();
            toY = view.getHeight();
        } else if (i % lineCount == 0) {
            // Reads the on-screen child at that index to get the window position of the cell it
            // lines up under.
            choseRecycle.getChildAt(i - lineCount).getLocationInWindow(endLoc);
            toX = endLoc[0] - parentLoc[0];
            toY = endLoc[1] + view.getHeight() + gap - parentLoc[1];
        } else {
            choseRecycle.getChildAt(i - 1).getLocationInWindow(endLoc);
            toX = endLoc[0] + view.getWidth() + gap - parentLoc[0];
            toY = endLoc[1] - parentLoc[1];
        }
        // The moving view sits at the parent's top-left, so its translation is its position
        // relative to rootLayout. That is why every window coordinate here has parentLoc
        // subtracted.
        float startX = startLoc[0] - parentLoc[0];
        float startY = startLoc[1] - parentLoc[1];

        // 计算位移的路径
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(toX, toY);
        final PathMeasure mPathMeasure = new PathMeasure(path, false);
        // 属性动画实现（从0到运动路程的长度）
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        // Same 500 ms used by the removal delay in ChoseTabsAdapter.
        valueAnimator.setDuration(500);
        // 匀速线性插值器
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当前已运动的路程
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan (float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength)，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // 移动的标签视图的坐标设置为该点坐标
                view.setTranslationX(mCurrentPosition[0]);
                view.setTranslationY(mCurrentPosition[1]);
            }
        });
        // The end listener is added right after start; since the end callback comes after 500 ms
        // on this thread, it is still delivered.
        valueAnimator.start();
        //动画结束发生的事情
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Item animators are set here so the removal and insertion notified below are
                // animated in both grids.
                allRecycle.setItemAnimator(new DefaultItemAnimator());
                choseRecycle.setItemAnimator(new DefaultItemAnimator());
                // Uses the position captured at bind time; because isAnimEnd blocked other moves,
                // allTabs has not changed since the tap, so the index still points at the tapped
                // tab.
                choseTabs.add(choseTabs.size(), allTabs.get(position));
                allTabs.remove(position);
                allAdapter.notifyDataSetChanged();
                choseAdapter.notifyDataSetChanged();
                // Called after the full refresh above; both grids are rebound from the new lists
                // either way.
                allAdapter.notifyItemRemoved(position);
                choseAdapter.notifyItemInserted(choseTabs.size() - 1);
                // The flown copy is dropped; the top grid now draws the tab from its own newly
                // bound cell.
                rootLayout.removeView(view);

                // Re-enables taps in both grids once the lists and views agree again.
                isAnimEnd = true;
                //判断全部标签是否为空
                checkNoAdd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    //判断全部标签是否为空
    private void checkNoAdd() {
        // Shows the empty hint only when no tab is left to add, and hides it otherwise; called
        // after setup and after each add or removal.
        if (allTabs.size() == 0) {
            txt_add_empty.setVisibility(View.VISIBLE);
        } else {
            txt_add_empty.setVisibility(View.GONE);
        }
    }

    //格间距设计
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Pixel offset applied to each side of every cell.
         */
        int mSpace;

        public SpaceItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Setting all four sides equal makes the gap between two cells 2 × mSpace, the gap
            // value allTabsItemClick adds.
            outRect.top = mSpace;
            outRect.left = mSpace;
            outRect.bottom = mSpace;
            outRect.right = mSpace;
        }
    }


    //tab类
    class AllTabsAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater layoutInflater;

        public AllTabsAdapter(Context _context) {
            this.context = _context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AllTabsViewHolder(layoutInflater.inflate(R.layout.item_tabs, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            AllTabsViewHolder viewHolder = (AllTabsViewHolder) holder;
            // Each bind reads the live list, so the name follows the current contents after any
            // notify call.
            viewHolder.txt.setText(allTabs.get(position).getName());

            // The listener captures the bind-time position; this stays correct only because every
            // list change is followed by a full rebind of this grid.
            viewHolder.txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps during a running move are ignored rather than queued.
                    if (isAnimEnd) {
                        isHappendOpt = true;
                        allTabsItemClick(holder.itemView, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return allTabs.size();
        }

        public class AllTabsViewHolder extends RecyclerView.ViewHolder {
            private TextView txt;

            public AllTabsViewHolder(View itemView) {
                super(itemView);
                txt = (TextView) itemView.findViewById(R.id.tabs_txt);
            }
        }
    }


    class ChoseTabsAdapter extends RecyclerView.Adapter implements onMoveAndSwipedListener {
        private Context context;
        private LayoutInflater layoutInflater;

        public ChoseTabsAdapter(Context _context) {
            this.context = _context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChoseTabsViewHolder(layoutInflater.inflate(R.layout.item_tabs, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ChoseTabsViewHolder viewHolder = (ChoseTabsViewHolder) holder;
            viewHolder.txt.setText(choseTabs.get(position).getName());
            // The tips marker appears only in edit mode and never on position 0, the recommend
            // tab.
            if (isOnEdit && position != 0) {//推荐频道不需要编辑
                viewHolder.tips.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tips.setVisibility(View.GONE);
            }

            // A long press turns edit mode on even when the toggle was off, and updates the toggle
            // text to match.
            viewHolder.tabs_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isOnEdit = true;
                    edit_action.setText("完成");
                    choseAdapter.notifyDataSetChanged();
                    return true;
                }
            });

            viewHolder.tabs_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap removes a tab only in edit mode, with no move running, and never at
                    // position 0.
                    if (isOnEdit && isAnimEnd && position != 0) {
                        BaiduUtils.onEvent(mAct, "main_nav_category_sort_del",
                                getResources().getString(R.string.main_nav_category_sort_del));
                        isHappendOpt = true;
                        // The removed tab goes to the end of allTabs, not back to its earlier
                        // place.
                        allTabs.add(choseTabs.get(position));
                        choseTabs.remove(position);
                        // The item notifications animate the change at once; the positions
                        // captured in other cells stay stale until the delayed full rebind below.
                        choseAdapter.notifyItemRemoved(position);
                        allAdapter.notifyItemInserted(allTabs.size() - 1);
                        // Blocks further taps until the delayed rebind refreshes every captured
                        // position.
                        isAnimEnd = false;
                        //判断全部标签是否为空
                        checkNoAdd();
                        //等待移除动画结束后再刷新列表
                        choseRecycle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                choseAdapter.notifyDataSetChanged();
                                allAdapter.notifyDataSetChanged();
                                isAnimEnd = true;
                            }
                        }, 500);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return choseTabs.size();
        }

        /**
         * Called by the touch helper while a cell is dragged; swapping the two entries and
         * notifying a move keeps the list and the grid in the same order.
         */
        public boolean onItemMove(int fromPosition, int toPosition) {
            BaiduUtils.onEvent(mAct, "main_nav_category_sort_swap",
                    getResources().getString(R.string.main_nav_category_sort_swap));
            Collections.swap(choseTabs, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            isHappendOpt = true;
            //编辑
            choseRecycle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isOnEdit = true;
                    edit_action.setText("完成");
                    choseAdapter.notifyDataSetChanged();
                }
            }, 500);
            return true;
        }

        /**
         * Called by the touch helper on a swipe; the tab is removed from choseTabs only, allTabs
         * is left unchanged, and isHappendOpt is not set.
         */
        public void onItemDismiss(int position) {
            choseTabs.remove(position);
            notifyItemRemoved(position);
        }

        public class ChoseTabsViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout tabs_layout;
            private TextView txt;
            private ImageView tips;

            public ChoseTabsViewHolder(View _itemView) {
                super(_itemView);
                // The layout takes the click and long-press listeners, and tips is the marker
                // shown in edit mode.
                tabs_layout = (RelativeLayout) itemView.findViewById(R.id.tabs_layout);
                txt = (TextView) itemView.findViewById(R.id.tabs_txt);
                tips = (ImageView) itemView.findViewById(R.id.tabs_tips);
            }

        }
    }

}
