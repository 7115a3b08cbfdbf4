/*
 * Shows a paged list of the fans of the user named by the "userId" extra, or of the signed-in user
 * when that extra is empty, in a pull-to-refresh list. onResume and a pull both call reFreshData,
 * which resets the page counters and asks for the first page. Scrolling to the end asks for the
 * next page. Each answer lands in queryFansList's callback, which fills mList, works out sumPage
 * and, through showList, advances currentPage and redraws the adapter. The refresh spinner is
 * switched on by a delayed task and off when an answer arrives. Tapping a row opens that fan's
 * PersonalQzoneActivity.
 */
package com.selneria.android.toys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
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

public class VideoFansListActivity extends AppCompatActivity {
    /**
     * Set in onCreate before initUI, which reads it to size the exit button.
     */
    public boolean isPhone = true;

    private RefreshRecyclerView mPullToRefreshView;
    private GridViewAdapter mAdapter;
    private ProgressBar mProgressLoading;
    private ImageView no_attention;
    private List<VideoFansItem> mList;

    private boolean isPullRefresh = false;
    private String userId;
    /** Switches the spinner on, 50 ms after a request; an answer that came sooner removes it. */
    private final Runnable mShowRefreshing = new Runnable() {
        @Override
        public void run() {
            setRefreshing(true);
        }
    };

    /**
     * Total number of pages, derived from the count in the latest answer.
     */
    private int sumPage = 0;
    /**
     * Page size; the next request starts at currentPage * onePage, so after two pages it asks from
     * index 20.
     */
    private int onePage = 10;
    /**
     * Number of pages loaded since the last reload; 0 means the next answer replaces mList instead
     * of appending to it.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait and other devices to landscape.
        if (ScreenUtils.isPhone(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPhone = true;
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPhone = false;
        }
        setContentView(R.layout.fans_list_activity);
        initUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initUI() {
        userId = getIntent().getStringExtra("userId");
        View exit_btn = findViewById(R.id.exit_btn);
        // In landscape the exit button's first child takes the landscape size; this assumes
        // exit_btn is a ViewGroup with at least one child.
        if (!isPhone) {
            ViewGroup vg = (ViewGroup) exit_btn;
            View sub_btn = vg.getChildAt(0);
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
        // Stays hidden; the refresh view's own spinner shows loading instead.
        mProgressLoading.setVisibility(View.GONE);
        mPullToRefreshView = (RefreshRecyclerView) findViewById(R.id.list);
        mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mList = new ArrayList<>();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page every time the activity returns to the front, including when
        // coming back from a fan's profile.
        reFreshData();
        BaiduUtils.onResume(this);
    }

    public void reFreshData() {
        // Resetting both counters makes the callback accept only the answer starting at index 0
        // and clear the old list before adding it.
        sumPage = 0;
        currentPage = 0;
        queryFansList(0, onePage);
        // The spinner is switched on in a task posted 50 ms later, unless the answer came first.
        // While it shows, pull-to-refresh is disabled (see setRefreshing).
        mPullToRefreshView.postDelayed(mShowRefreshing, 50);
    }

    private void initListener() {
        mAdapter = new GridViewAdapter();
        mPullToRefreshView.setAdapter(mAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mPullToRefreshView.setLayoutManager(manager);
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isPullRefresh ignores further pulls until the answer to this one clears it.
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    reFreshData();
                }
            }
        });
        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                // With 23 fans sumPage is 3: after one page this asks from index 10 and after two
                // from 20; once currentPage reaches 3, load-more is switched off and the last-page
                // tip shows.
                if (currentPage < sumPage) {
                    queryFansList(currentPage * onePage, onePage);
                    mPullToRefreshView.postDelayed(mShowRefreshing, 50);
                } else {
                    mPullToRefreshView.setLoadMoreEnable(false);
                    showTips(R.string.is_last_page);
                }
            }
        });
    }

    private void showTips(int id) {
        Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        // Recolors and centers the Snackbar's own text view before showing it.
        tv.setTextColor(getResources().getColor(R.color.primary));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        snack.show();
    }

    private void setRefreshing(boolean refreshing) {
        // Pulling is disabled while the spinner shows, so a second refresh cannot start on top of
        // it.
        mPullToRefreshView.setRefreshEnable(!refreshing);
        mPullToRefreshView.setRefreshing(refreshing);
    }

    private void queryFansList(final int startIndex, int offset) {
        // Posts a JSON request for offset entries from startIndex; startIndex is final because the
        // callback compares it with the current page to drop out-of-date answers.
        String url = "https://api.fanservice.example/user/fans/list.do";
        VideoFansRequest request = new VideoFansRequest();
        String token = ((KidsMindApplication) getApplication()).getToken();
        // Exactly one of the token and the userId is sent: the token when no userId was passed,
        // asking for the signed-in user's own fans.
        if (StringUtils.isEmpty(userId)) {
            request.setToken(token);
        } else {
            request.setUserId(userId);
        }
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                // The answer to a page asked for before a reload is dropped; the reload's answer
                // follows.
                if (startIndex != currentPage * onePage) {
                    return;
                }
                VideoFansResponse res = GsonUtil.parse(response, VideoFansResponse.class);
                // A parse that fails and returns null, or an answer that is not a success, only
                // shows the timeout tip; the list and counters stay as they were.
                if (res != null && res.isSucess()) {
                    // The list is cleared only after the out-of-date check passes, so a late
                    // answer cannot wipe a fresh list.
                    if (currentPage == 0)
                        mList.clear();
                    // The count is used as the total over all pages, not as the size of this page.
                    int resultCount = res.getData().getCounts();
                    if (resultCount > 0) {
                        mList.addAll(res.getData().getList());
                        // Rounds up: 23 fans give 2 + 1 = 3 pages, 20 fans give 2 + 0 = 2.
                        sumPage = resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1);
                        if (sumPage == 0 && resultCount > 0)
                            sumPage = 1;
                        showList();
                    } else if (resultCount == 0) {
                        no_attention.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showTips(R.string.visit_timeout);
                }
                // Whatever the answer, the cleanup below runs. It drops the pending spinner task,
                // so an answer within 50 ms never shows the spinner. It clears the pull guard,
                // stops the spinner and enables pulling again.
                mProgressLoading.setVisibility(View.GONE);
                isPullRefresh = false;
                mPullToRefreshView.removeCallbacks(mShowRefreshing);
                setRefreshing(false);
            }
        });
    }

    /**
     * Called only after a page with a positive count has been added. It hides the empty image and
     * counts the page as loaded. It enables load-more again, which onNextPage turns off at the
     * last page.
     */
    private void showList() {
        no_attention.setVisibility(View.GONE);
        currentPage++;
        Log.e("devlog", "currentPage=" + currentPage + ", sumPage=" + sumPage);
        isPullRefresh = false;
        mAdapter.notifyDataSetChanged();
        mPullToRefreshView.refreshComplete();
        mPullToRefreshView.setLoadMoreEnable(true);
    }

    /**
     * Reads mList directly, so every change to mList must be followed by notifyDataSetChanged, as
     * the callback and showList do.
     */
    class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView imgPlayer;
            TextView tvPlayer;
            View lastLine;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                imgPlayer = (ImageView) itemView.findViewById(R.id.img_player);
                tvPlayer = (TextView) itemView.findViewById(R.id.tv_player);
                lastLine = itemView.findViewById(R.id.last_line);
            }
        }

        public GridViewAdapter() {
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the item id.
            return position;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(VideoFansListActivity.this).inflate(R.layout.fans_list_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final VideoFansItem item = mList.get(position);
            // An empty avatar URL loads the default drawable through the same circle crop, so
            // every row's avatar looks alike.
            if (!StringUtils.isEmpty(item.getUserHeadImgUrl())) {
                Glide.with(VideoFansListActivity.this).load(item.getUserHeadImgUrl()).centerCrop()
                        .bitmapTransform(new GlideCircleTransform(VideoFansListActivity.this))
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .into(viewHolder.imgPlayer);
            } else {
                Glide.with(VideoFansListActivity.this).load(R.drawable.head_default).centerCrop()
                        .bitmapTransform(new GlideCircleTransform(VideoFansListActivity.this))
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .into(viewHolder.imgPlayer);
            }
            // The bottom divider is shown only under the last row; rebinding hides it on recycled
            // rows.
            if (position == mList.size() - 1) {
                viewHolder.lastLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lastLine.setVisibility(View.GONE);
            }
            viewHolder.tvPlayer.setText(item.getUserName());
            // A new listener is set on every bind, so a recycled row opens the fan it now shows,
            // passing that fan's id, name and avatar URL.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VideoFansListActivity.this, PersonalQzoneActivity.class);
                    intent.putExtra("userId", item.getUserId());
                    intent.putExtra("userName", item.getUserName());
                    intent.putExtra("userHeadImgUrl", item.getUserHeadImgUrl());
                    startActivity(intent);
                }
            });
        }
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
     * Puts mSpace pixels on all four sides of each item, so neighbouring items end up 2 * mSpace
     * apart.
     */
    class PaddingItemDecoration extends RecyclerView.ItemDecoration {
        private int mSpace;

        public PaddingItemDecoration(int space) {
            this.mSpace = space;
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

}
