/*
 * Shows a paged list of followed users fetched with the app token, with pull-to-refresh, next-page
 * loading, opening a user's page and unfollowing. onViewCreated wires the views and the adapter,
 * then immediately requests the first page. Every list request goes through queryFocusList, whose
 * callback fills the shared mList, advances currentPage and clears every spinner. currentPage,
 * sumPage and onePage together set the startIndex of each request and decide which late responses
 * are dropped. Unfollowing posts its own request and, on success, reloads from page zero.
 */
package com.selneria.android.toys.parent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.MainFragmentActivity;
import com.selneria.android.toys.PersonalQzoneActivity;
import com.selneria.android.toys.R;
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
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FocusUserListFragment extends Fragment {

    private Activity mAct;
    private RefreshRecyclerView mPullToRefreshView;
    private List<VideoFansItem> mList;
    private GridViewAdapter mAdapter;
    private ImageView no_attention;
    private ProgressBar mProgressLoading;
    /**
     * Set while a pull-triggered refresh is in flight so repeated pulls start no extra requests;
     * the list response clears it.
     */
    private boolean isPullRefresh = false;
    /**
     * Page count derived from the server's total; it stays zero until a successful response, so
     * next-page loading stops once currentPage reaches it.
     */
    private int sumPage = 0;
    private int onePage = 10;
    /**
     * Number of pages already appended to mList; the next request starts at currentPage times
     * onePage.
     */
    private int currentPage = 0;
    /**
     * True only until the first query, so the activity-wide progress starts once, while
     * stopProgress still runs on every response.
     */
    private boolean isOnLoad = true;
    // 请求 50 毫秒后才显示刷新圈；在这之前到的回应把它取消
    private final Runnable mShowRefreshing = new Runnable() {
        @Override
        public void run() {
            setRefreshing(true);
        }
    };

    /**
     * The stored activity is later cast to BaseActivity and its application to
     * KidsMindApplication, so the host must be both.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.focus_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initUI(view);
    }

    private void initUI(View view) {
        no_attention = (ImageView) view.findViewById(R.id.no_attention);
        mProgressLoading = (ProgressBar) view.findViewById(R.id.progress_loading);
        // Hidden at start; it is shown only during an unfollow request, and row clicks are ignored
        // while it is visible.
        mProgressLoading.setVisibility(View.GONE);
        mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.list);
        mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
        		android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Created before initListener because the adapter reads its size and the first response
        // fills it.
        mList = new ArrayList<VideoFansItem>();

        initListener();
    }

    /**
     * Resetting both counters makes the next response clear mList instead of appending. Flag 0
     * (pull or first load) schedules the delayed spinner; other values, used after an unfollow,
     * rely on mProgressLoading instead.
     */
    public void reFreshData(int flag) {
        sumPage = 0;
        currentPage = 0;
        queryFocusList(currentPage * onePage, onePage);
        if (flag == 0) {
        	mPullToRefreshView.postDelayed(mShowRefreshing, 50L);
        }        	     
        
    }

    /**
     * Applies the same inset mSpace on every side, so two neighbouring items end up twice that
     * distance apart.
     */
    class PaddingItemDecoration extends RecyclerView.ItemDecoration {
        private int mSpace;

        public PaddingItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = mSpace;
            outRect.top = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
        }
    }

    private void initListener() {
        mAdapter = new GridViewAdapter();
        mPullToRefreshView.setAdapter(mAdapter);

        //设置LayoutManager,可以设置显示效果，是线性布局 grid布局，还是瀑布流布局
        LinearLayoutManager manager = new LinearLayoutManager(mAct);
        mPullToRefreshView.setLayoutManager(manager);

        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores pulls while an earlier refresh has not yet answered.
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    reFreshData(0);
                }
            }
        });

        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
            @Override

            public void onNextPage() {
                // With a total of 23 users sumPage is 3, so pages start at 10 and 20; after the
                // third page currentPage is 3 and the else branch runs.
                if (currentPage < sumPage) {
                    queryFocusList(currentPage * onePage, onePage);
                    mPullToRefreshView.postDelayed(mShowRefreshing, 50L);
                } else {
                	// Stops further next-page callbacks until showList re-enables loading after a
                	// later successful page.
                	mPullToRefreshView.setLoadMoreEnable(false);
                    showTips(R.string.is_last_page);
                }
            }
        });

        // Runs after the adapter is set because the response calls notifyDataSetChanged on it.
        reFreshData(0);
    }

    private void showTips(int id) {
    	Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
    	// Looks up the Snackbar's own text view so the tip can be recoloured and centred before
    	// showing.
    	TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
    	tv.setTextColor(getResources().getColor(R.color.primary));
    	tv.setGravity(Gravity.CENTER_HORIZONTAL);
    	snack.show();
    }

    class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView imgPlayer;
            TextView tvPlayer;
            View lastLine;
            TextView unfocusAction;
            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                imgPlayer = (ImageView) itemView.findViewById(R.id.img_player);
                tvPlayer = (TextView) itemView.findViewById(R.id.tv_player);
                lastLine = itemView.findViewById(R.id.last_line);
                unfocusAction = (TextView) itemView.findViewById(R.id.unfocus_action);
            }
        }

        public GridViewAdapter() {
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mAct).inflate(R.layout.focus_list_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final VideoFansItem item = mList.get(position);
            // An empty URL loads the default head drawable directly; both paths crop the image
            // into a circle and fall back to the same drawable on error.
            if (!StringUtils.isEmpty(item.getUserHeadImgUrl())) {
                Glide.with(FocusUserListFragment.this).load(item.getUserHeadImgUrl()).centerCrop().bitmapTransform(new GlideCircleTransform(mAct))
                        .placeholder(R.drawable.head_default).error(R.drawable.head_default).into(viewHolder.imgPlayer);
            } else {
                Glide.with(FocusUserListFragment.this).load(R.drawable.head_default).centerCrop().bitmapTransform(new GlideCircleTransform(mAct))
                        .placeholder(R.drawable.head_default).error(R.drawable.head_default).into(viewHolder.imgPlayer);
            }

            // The bottom line is shown only under the last row; other rows hide it because holders
            // are reused.
            if (position == mList.size()-1) {
                viewHolder.lastLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lastLine.setVisibility(View.GONE);
            }
            viewHolder.tvPlayer.setText(item.getUserName());
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening a user is blocked while an unfollow request is running.
                    if (mProgressLoading.getVisibility() != View.VISIBLE) {
                        Intent intent = new Intent(mAct, PersonalQzoneActivity.class);
                        intent.putExtra("userId", item.getUserId());
                        intent.putExtra("userName", item.getUserName());
                        intent.putExtra("userHeadImgUrl", item.getUserHeadImgUrl());
                        startActivity(intent);
                    }
                }
            });
            viewHolder.unfocusAction.setVisibility(View.VISIBLE);
            viewHolder.unfocusAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (mProgressLoading.getVisibility() != View.VISIBLE) {
                		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                        builder.setTitle(getString(R.string.unfocus_tips)).setMessage(getString(R.string.unfocus_confirm));
                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        	public void onClick(DialogInterface dialog, int which) {
                        		// item is captured per bind, so the dialog acts on the user shown
                        		// when the button was pressed.
                        		doUnfocusAction(item.getUserId());
                        		dialog.dismiss();
                        	}
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                	}
                }
            });
        }
    }
    
    /**
     * The pull gesture is disabled while the spinner is on, so true blocks new pulls and false
     * allows them again.
     */
    private void setRefreshing(boolean refreshing) {
        mPullToRefreshView.setRefreshEnable(!refreshing);
        mPullToRefreshView.setRefreshing(refreshing);
    }

    private void doUnfocusAction(String unFocusUserId) {
    	// Stays visible through the whole unfollow and, on success, until the reload's response
    	// hides it.
    	mProgressLoading.setVisibility(View.VISIBLE);
        String url = "https://api.kids.example/video/attention.do";
        final UnFocusRequest request = new UnFocusRequest();
        String token = ((KidsMindApplication)mAct.getApplication()).getToken();
        request.setToken(token);
        request.setUserId(unFocusUserId);
        request.setType("unattention");
        // Records an analytics event carrying the request type before the post is sent.
        BaiduUtils.onEvent(mAct, "user_upload_video_unfocus", request.getType());
        String postParams = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, postParams, new IPostListener() {
            @Override
            public void httpReqResult(String resultValue) {
                UserInfoResponse result = GsonUtil.parse(resultValue, UserInfoResponse.class);
                // On success a static flag is set on MainFragmentActivity and the list reloads
                // from page zero so the unfollowed user disappears.
                if (result != null && result.success()) {
                    MainFragmentActivity.isNeedRefreshNotice = true;
                    reFreshData(1);
                    showTips(R.string.unfocus_success);
                } else {
                    // On failure or an unparsable response the loading bar is hidden here, since
                    // no reload follows.
                    mProgressLoading.setVisibility(View.GONE);
                    showTips(R.string.visit_timeout);
                }
            }
        });
    }

    /**
     * startIndex is also kept by the callback to detect stale responses; offset is the page size.
     */
    private void queryFocusList(final int startIndex, int offset) {
        if (isOnLoad) {
            ((BaseActivity) mAct).startProgress();
            isOnLoad = false;
        }
        String url = "https://api.kids.example/user/friends/list.do";
        final VideoFansRequest request = new VideoFansRequest();
        String token = ((KidsMindApplication)mAct.getApplication()).getToken();
        request.setToken(token);
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        String postParams = request.toJsonString();

        HttpConnector.getInstance().httpPost(url, postParams, new IPostListener() {
            @Override
            public void httpReqResult(String resultValue) {
                // 刷新前请求的那一页的回应不要了，刷新的回应随后就到
                if (startIndex != currentPage * onePage) {
                    return;
                }
                VideoFansResponse result = GsonUtil.parse(resultValue, VideoFansResponse.class);
                if (result != null && result.isSucess()) {
                    // Only a response for page zero replaces the list; later pages append to it.
                    if (currentPage == 0) {
                        mList.clear();
                    }
                    // counts is the server's total number of followed users, not the size of this
                    // page.
                    int resultCount = result.getData().getCounts();
                    if (resultCount > 0) {
                        mList.addAll(result.getData().getList());
                        // Rounds up to whole pages: 23 gives 2 + 1 = 3 pages, 20 gives exactly 2.
                        sumPage = resultCount / onePage + (resultCount%onePage==0? 0: 1);
                        if (sumPage == 0 && resultCount > 0) sumPage = 1;
                        showList();
                    } else if (resultCount == 0) {
                        no_attention.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed or unparsable response keeps the current rows and shows a timeout
                    // tip.
                    showTips(R.string.visit_timeout);
                    mAdapter.notifyDataSetChanged();
                }
                // This cleanup runs for every response that is not stale, whether it succeeded or
                // not.
                mProgressLoading.setVisibility(View.GONE);
                ((BaseActivity) mAct).stopProgress();
                isPullRefresh = false;
                // Cancels the delayed spinner if the response came within 50 ms, so it never
                // flashes.
                mPullToRefreshView.removeCallbacks(mShowRefreshing);
                setRefreshing(false);
            }
        });
    }

    private void showList() {
        no_attention.setVisibility(View.GONE);
        // Counts the page just appended, which moves the next request's start forward by onePage.
        currentPage++;
        Log.e("FocusUserList", "currentPage=" + currentPage + ", sumPage=" + sumPage);
        isPullRefresh = false;
        mAdapter.notifyDataSetChanged();
        mPullToRefreshView.refreshComplete();
        // Turns next-page loading back on, since an earlier run may have switched it off at the
        // last page.
        mPullToRefreshView.setLoadMoreEnable(true);
    }
    
}
