/*
 * Shows a paged list of followed users fetched by HTTP POST and lets the viewer unfollow entries
 * from their own list. Pull-to-refresh and onResume reset paging through reFreshData,
 * queryFocusList posts one page, and its callback appends results to mList. showList then advances
 * currentPage and the adapter redraws. The next-page listener requests the following page until
 * sumPage is reached. Every request path shares mList, currentPage, sumPage and isPullRefresh, so
 * a reply is kept only when its start index still matches the current page.
 */
package com.selneria.android.toys;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.entity.UnFocusRequest;
import com.selneria.android.toys.entity.UserInfoResponse;
import com.selneria.android.toys.entity.VideoFansItem;
import com.selneria.android.toys.entity.VideoFansRequest;
import com.selneria.android.toys.entity.VideoFansResponse;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表
 */
public class VideoFocusListActivity extends AppCompatActivity {
    /**
     * Set in onCreate before initUI runs, which reads it to enlarge the exit button in landscape.
     */
    public boolean isPhone = true;

    private ImageView no_attention;
    private ProgressBar mProgressLoading;
    private RefreshRecyclerView mPullToRefreshView;
    private GridViewAdapter mAdapter;
    /**
     * Backing store of the adapter; page 0 replies replace it, later pages append to it.
     */
    private List<VideoFansItem> mList;
    /**
     * Guards onRefresh so a second pull gesture does not start another reload while one is
     * pending; cleared in the reply callback and in showList.
     */
    private boolean isPullRefresh = false;
    /**
     * Total page count derived from the server's count; 0 until the first successful reply, which
     * keeps onNextPage from loading before then.
     */
    private int sumPage = 0;
    /**
     * Page size, used both as the request offset and as the divisor when computing sumPage.
     */
    private int onePage = 10;
    /**
     * Number of pages already loaded; the next request starts at currentPage * onePage, e.g. 2
     * loaded pages start at index 20.
     */
    private int currentPage = 0;
    /**
     * Empty means the signed-in user's own list (the token is sent and unfollow is offered);
     * otherwise another user's list is read-only.
     */
    private String userId;
    // 请求 50 毫秒后才显示刷新圈；在这之前到的回应把它取消
    private final Runnable mShowRefreshing = new Runnable() {
        @Override
        public void run() {
            setRefreshing(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 根据当前设备类型来决定屏幕方向
        if (ScreenUtils.isPhone(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPhone = true;
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPhone = false;
        }

        setContentView(R.layout.focus_list_activity);
        initUI();
    }

    private void initUI(){
        userId = getIntent().getStringExtra("userId");
        View exit_btn = findViewById(R.id.exit_btn);
        if(!isPhone){
            // Assumes exit_btn is a ViewGroup whose first child is the visible button; only that
            // child is resized for tablets.
            View sub_btn = ((ViewGroup) exit_btn).getChildAt(0);
            ViewGroup.LayoutParams lp = sub_btn.getLayoutParams();
            lp.width = getResources().getDimensionPixelSize(R.dimen.global_exit_button_width_land);
            lp.height = getResources().getDimensionPixelSize(R.dimen.global_exit_button_height_land);
            sub_btn.setLayoutParams(lp);
        }
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        no_attention = (ImageView) findViewById(R.id.no_attention);
        mProgressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        mProgressLoading.setVisibility(View.GONE);
        mPullToRefreshView = (RefreshRecyclerView) findViewById(R.id.list);
        mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mList = new ArrayList<VideoFansItem>();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list reloads from page 0 after visiting a
        // profile.
        reFreshData(0);
        BaiduUtils.onResume(this);
    }

    /**
     * Resets paging before querying so the reply, whose start index is 0, passes the stale check
     * and clears mList. Flag 0 schedules the delayed spinner; the flag 1 path comes from
     * doUnfocusAction, whose progress bar is already showing.
     */
    public void reFreshData(int flag){
        sumPage = 0;
        currentPage = 0;
        queryFocusList(0, onePage);
        if(flag == 0){
            mPullToRefreshView.postDelayed(mShowRefreshing, 50);
        }
    }

    private void initListener(){
        mAdapter = new GridViewAdapter();
        mPullToRefreshView.setAdapter(mAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(VideoFocusListActivity.this);
        mPullToRefreshView.setLayoutManager(manager);
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture is disabled once the spinner shows, but this flag also covers
                // the 50 ms before that.
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    reFreshData(0);
                }
            }

        });
        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {

            @Override
            public void onNextPage() {
                // With 23 results sumPage is 3; after two pages currentPage is 2, so this requests
                // index 20 with offset 10.
                if(currentPage < sumPage){
                    queryFocusList(currentPage * onePage, onePage);
                    mPullToRefreshView.postDelayed(mShowRefreshing, 50);
                }else{
                    //已经是最后页，无需再加载
                    mPullToRefreshView.setLoadMoreEnable(false);
                    showTips(R.string.is_last_page);
                }
            }
        });
    }

    /**
     * Uses the list as the Snackbar anchor and restyles the text view found by the support
     * library's snackbar_text id.
     */
    private void showTips(int id){
        Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.primary));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        snack.show();
    }

    /**
     * Turns off the pull gesture while the spinner shows, so a refresh cannot start on top of a
     * pending request.
     */
    private void setRefreshing(boolean refreshing) {
        mPullToRefreshView.setRefreshEnable(!refreshing);
        mPullToRefreshView.setRefreshing(refreshing);
    }

    /**
     * The visible progress bar doubles as a busy flag that the row click handlers check. It is
     * hidden again by the failure branch here or by the reply to the reload that success triggers.
     */
    private void doUnfocusAction(final String unFocusUserId){
        mProgressLoading.setVisibility(View.VISIBLE);
        String url = "https://api.videoapp.example/video/attention.do";
        UnFocusRequest request = new UnFocusRequest();
        String token = ((KidsMindApplication)getApplication()).getToken();
        request.setToken(token);
        request.setUserId(unFocusUserId);
        request.setType("unattention");
        BaiduUtils.onEvent(VideoFocusListActivity.this, "user_upload_video_unfocus", request.getType());
        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json , new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                UserInfoResponse res =  GsonUtil.parse(response, UserInfoResponse.class);
                if (res != null && res.success()) {
                    // Sets a static flag on another activity so it knows to refresh after this
                    // change.
                    MainFragmentActivity.isNeedRefreshNotice = true;
                    // Reloads from page 0 so the removed user disappears.
                    reFreshData(1);
                    showTips(R.string.unfocus_success);
                }
                else{
                    mProgressLoading.setVisibility(View.GONE);
                    showTips(R.string.visit_timeout);
                }
            }
        });
    }

    /**
     * Builds and posts one page request; the callback runs the stale check, fills mList, and
     * always ends by clearing the spinner, the progress bar and the pull guard.
     */
    private void queryFocusList(final int startIndex, int offset){
        String url = "https://api.videoapp.example/user/friends/list.do";
        VideoFansRequest request = new VideoFansRequest();
        String token = ((KidsMindApplication)getApplication()).getToken();
        // Either the token or the target userId is sent, never both.
        if(StringUtils.isEmpty(userId))
            request.setToken(token);
        else
            request.setUserId(userId);
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json , new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                // 刷新前请求的那一页的回应不要了，刷新的回应随后就到
                if(startIndex != currentPage * onePage)
                    return;
                // Reached only for the reply matching the current page; a dropped reply leaves the
                // spinner for the newer request's reply to clear.
                VideoFansResponse res =  GsonUtil.parse(response, VideoFansResponse.class);
                if (res != null && res.isSucess()) {
                    // currentPage is 0 only for a reload, so the old rows are discarded before the
                    // first page is added.
                    if(currentPage == 0)
                        mList.clear();
                    // The count is a total across pages, not the size of this page, and drives
                    // sumPage.
                    int resultCount = res.getData().getCounts();
                    if(resultCount > 0){
                        mList.addAll(res.getData().getList());
                        // Rounds up: 23 results with 10 per page give 2 + 1 = 3 pages, and 20 give
                        // exactly 2.
                        sumPage = resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1);
                        if(sumPage == 0 && resultCount > 0)
                            sumPage = 1;
                        showList();
                    }
                    else if(resultCount == 0){
                        // With a count of 0 the list was just cleared on page 0, so the
                        // empty-state image replaces an empty list.
                        no_attention.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showTips(R.string.visit_timeout);
                    mAdapter.notifyDataSetChanged();
                }
                mProgressLoading.setVisibility(View.GONE);
                isPullRefresh = false;
                // Cancels the delayed spinner if the reply arrived within 50 ms, so it never
                // flashes.
                mPullToRefreshView.removeCallbacks(mShowRefreshing);
                setRefreshing(false);
            }
        });
    }

    /**
     * Called only after rows were added; counting the page here is what moves the next request's
     * start index forward.
     */
    private void showList(){
        no_attention.setVisibility(View.GONE);
        currentPage ++;
        Log.e("focuslist", "currentPage=" + currentPage + ", sumPage=" + sumPage);
        isPullRefresh = false;
        mAdapter.notifyDataSetChanged();
        mPullToRefreshView.refreshComplete();
        // Re-enables paging that onNextPage disabled at the last page, since a reload may bring
        // more pages.
        mPullToRefreshView.setLoadMoreEnable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        BaiduUtils.onPause(this);
    }

    /**
     * Gives every item the same mSpace-pixel inset on all four sides.
     */
    class PaddingItemDecoration extends RecyclerView.ItemDecoration{

        private int mSpace;

        public PaddingItemDecoration(int space){
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = mSpace;
            outRect.top = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
        }
    }

    /**
     * Renders mList rows, laid out in a vertical list by the LinearLayoutManager set in
     * initListener.
     */
    class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ViewHolder>{

        public GridViewAdapter() {
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public GridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(VideoFocusListActivity.this).inflate(R.layout.focus_list_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GridViewAdapter.ViewHolder viewHolder, int position) {
            // Holders are recycled, so every listener and visibility below is set again on each
            // bind rather than only once.
            final VideoFansItem item = mList.get(position);
            if(!StringUtils.isEmpty(item.getUserHeadImgUrl())) {
                Glide.with(VideoFocusListActivity.this).load(item.getUserHeadImgUrl())
                        .centerCrop().bitmapTransform(new GlideCircleTransform(VideoFocusListActivity.this)).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(viewHolder.imgPlayer);
            }else{
                Glide.with(VideoFocusListActivity.this).load(R.drawable.head_default)
                        .centerCrop().bitmapTransform(new GlideCircleTransform(VideoFocusListActivity.this)).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(viewHolder.imgPlayer);
            }
            // Only the bottom row shows its closing divider.
            if(position == mList.size() - 1){
                viewHolder.lastLine.setVisibility(View.VISIBLE);
            }else{
                viewHolder.lastLine.setVisibility(View.GONE);
            }
            viewHolder.tvPlayer.setText(item.getUserName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while an unfollow request is pending.
                    if(mProgressLoading.getVisibility() != View.VISIBLE) {
                        Intent intent = new Intent(VideoFocusListActivity.this, PersonalQzoneActivity.class);
                        intent.putExtra("userId", item.getUserId());
                        intent.putExtra("userName", item.getUserName());
                        intent.putExtra("userHeadImgUrl", item.getUserHeadImgUrl());
                        startActivity(intent);
                    }
                }
            });
            // Unfollow is offered only on the viewer's own list; the explicit GONE branch keeps a
            // recycled holder from keeping a stale visible button.
            if(StringUtils.isEmpty(userId)) {
                viewHolder.unfocusAction.setVisibility(View.VISIBLE);
                viewHolder.unfocusAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mProgressLoading.getVisibility() != View.VISIBLE) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoFocusListActivity.this);
                            builder.setTitle(getString(R.string.unfocus_tips)).setMessage(getString(R.string.unfocus_confirm));
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Captured item is the row bound when the listener was set,
                                    // which is the row the user tapped.
                                    doUnfocusAction(item.getUserId());
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                });
            }
            else{
                viewHolder.unfocusAction.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the row's child views so binding does not repeat findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            View itemView;
            ImageView imgPlayer;
            TextView tvPlayer;
            View lastLine;
            TextView unfocusAction;

            public ViewHolder(View itemView) {
                super(itemView);
                // This field shadows the base class's itemView with the same view.
                this.itemView = itemView;
                imgPlayer = (ImageView) itemView.findViewById(R.id.img_player);
                tvPlayer = (TextView) itemView.findViewById(R.id.tv_player);
                lastLine = itemView.findViewById(R.id.last_line);
                unfocusAction = (TextView) itemView.findViewById(R.id.unfocus_action);
            }
        }

    }
}
