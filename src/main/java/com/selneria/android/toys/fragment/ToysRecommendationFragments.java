/*
 * Shows a grid of recommended videos and series, loaded over HTTP POST. The first page and later
 * pages come from one endpoint, ten items at a time, and are appended to the list. A
 * pull-to-refresh calls a second endpoint that asks for four items and puts them in front of the
 * list. The position in that second sequence is saved per profile in shared preferences. On
 * phones, a staggered grid sizes each image from its bitmap and caches that height, while tablets
 * use a plain two-column grid. Tapping an item opens a player or detail screen, and
 * refreshItemBySerieId afterwards updates that item's play count.
 */
package com.selneria.android.toys.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.MainFragmentActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.UploadVideoDetailActivity;
import com.selneria.android.toys.UploadVideoDetailActivityHD;
import com.selneria.android.toys.entity.IndexRecommItem;
import com.selneria.android.toys.entity.IndexRecommRequest;
import com.selneria.android.toys.entity.IndexRecommResponse;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.UserUploadItemRequest;
import com.selneria.android.toys.entity.UserUploadItemResponse;
import com.selneria.android.toys.entity.VideoFocusItem;
import com.selneria.android.toys.player.FreePlayingActivity;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.views.refresh.HeaderSpanSizeLookup;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 玩具推荐模块
 */
public class ToysRecommendationFragments extends Fragment {

    private static final String TAG = ToysRecommendationFragments.class.getSimpleName();
    private MAdapter mAdapter;
    private List<IndexRecommItem> mList;
    private RefreshRecyclerView mPullToRefreshView;
    private MainFragmentActivity mAct;
    private KidsMindApplication application;
    private int profileId;
    private ProgressBar mProgressLoading;
    /**
     * Total pages on the pull-to-refresh endpoint, computed in parseData as the ceiling of the
     * count divided by onePage.
     */
    private int sumPage = 0;
    /**
     * Number of items asked for on each pull-to-refresh, and the step by which startIndex
     * advances.
     */
    private int onePage = 4;
    /**
     * Offset into the pull-to-refresh sequence. It is read back per profile in resetList and
     * written again after each successful pull.
     */
    private int startIndex = 0;
    /**
     * Paging state for the appended list: pages already loaded, page size, and total pages.
     * sumPageFix starts at 1 so the first next-page call is let through.
     */
    private int currentPageFix = 0, onePageFix = 10, sumPageFix = 1;
    protected boolean isPullRefresh = false; // 是否加载推荐内容
    private ImageView no_attention;
    /**
     * True from reFreshData until the fixed-list response arrives; the delayed spinner task checks
     * it so a fast response never shows the spinner.
     */
    private boolean isLoading = true;
    // 最近一次延时打开刷新圈的任务，应答到达时撤掉，免得应答之后圈又转起来
    private Runnable refreshingRunnable;
    /**
     * Adapter position of the item last tapped, or -1 when none is waiting for a play-count
     * refresh.
     */
    private int detailPlayItem = -1;
    public static final int OPEN_INDEX_CONTENT_RESULT_CODE = 1001;
    /**
     * Play-count label of the row last tapped, updated in place when refreshItemBySerieId gets a
     * new count.
     */
    private TextView gloablPlayCountView;
    private boolean isPhone = false;
    /**
     * Gates showTips, so snackbars appear only while this page is the one on screen.
     */
    private boolean isCurrentDisplay = true;
    /**
     * Set by resetList so that the next fixed-list response replaces the list instead of appending
     * to it.
     */
    private boolean isNeedClear = false;
    /**
     * Width of one grid column in pixels, taken from dimens in initListener; phone image heights
     * are scaled against it.
     */
    private int girdItemWidth = 0;
    /**
     * Largest height-to-width ratio shown in full; taller images are capped at this ratio and
     * center-cropped.
     */
    private final double imgRate = 1.1;
    /**
     * Display height per item key (video id or serie id). A rebound row can then size itself
     * without fetching the bitmap again.
     */
    private Map<String, Integer> imageHeightMap = null;

    /**
     * Updates isCurrentDisplay only while the fragment is visible; a hint that arrives before then
     * leaves the flag as it was.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i("liqy", "ToysRecommendationFragments setUserVisibleHint isVisibleToUser=" + isVisibleToUser + ", isVisible()=" + isVisible());
        if (isVisibleToUser && this.isVisible()) {
            isCurrentDisplay = true;
        } else if (!isVisibleToUser && this.isVisible()) {
            isCurrentDisplay = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back.
     */
    public static ToysRecommendationFragments newInstance() {
        Bundle args = new Bundle();
        ToysRecommendationFragments fragment = new ToysRecommendationFragments();
        fragment.setArguments(args);
        return fragment;
    }

    public ToysRecommendationFragments() {
        // Required empty public constructor 
    }

    /**
     * When the active profile changed since the list was built, reloads from the start index saved
     * for the new profile. This relies on onAttach having set application.
     */
    @Override
    public void onResume() {
        com.selneria.android.toys.uitls.Log.i("liqy", "ToysRecommendationFragments onResume");
        super.onResume();
        if (profileId != application.getProfileId()) {
            profileId = application.getProfileId();
            resetList();
        }
    }

    /**
     * Reads the saved pull-to-refresh offset under a key that includes the profile id, defaulting
     * to 0. It then rewinds fixed paging to the first page and marks the list to be cleared once
     * data arrives.
     */
    private void resetList() {
        startIndex = AppUtils.getIntSharedPreferences(mAct, "index_recomm_start_index&" + profileId, 0);
        currentPageFix = 0;
        sumPageFix = 1;
        isNeedClear = true;
        reFreshData();
    }

    /**
     * Requests the first fixed page, offset 0 with ten items. Fifty milliseconds later the spinner
     * is shown, but only if the response has not yet cleared isLoading.
     */
    public void reFreshData() {
        isLoading = true;
        queryInitFixedRecommendationList(0, onePageFix);
        // The task is kept in refreshingRunnable so the response handler can cancel it before it
        // runs.
        mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {

            @Override
            public void run() {
                if (isLoading) {
                    setRefreshing(true);
                }
            }
        }, 50);
    }

    /**
     * The host must be a MainFragmentActivity; its phone flag and application object are cached
     * here for the rest of the fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = (MainFragmentActivity) activity;
        isPhone = mAct.isPhone;
        application = (KidsMindApplication) mAct.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.toys_recom_fragment, container, false);
    }

    /**
     * mList must exist before initListener, because the adapter built there reads its size.
     * resetList comes last because it uses the refresh view found above.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        com.selneria.android.toys.uitls.Log.i("liqy", "ToysRecommendationFragments onViewCreated");
        profileId = application.getProfileId();
        no_attention = (ImageView) view.findViewById(R.id.no_attention);
        mProgressLoading = (ProgressBar) view.findViewById(R.id.progress_loading);
        mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.list);
        mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mList = new ArrayList<IndexRecommItem>();
        initListener();
        resetList();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        imageHeightMap = new HashMap<>();
        mAdapter = new MAdapter(mAct);
        mPullToRefreshView.setAdapter(mAdapter);
        int columns = 2;
        int screenWidth = ScreenUtils.getWidthPixels(mAct);
        int paddingItem, padding;
        if (isPhone) {
            paddingItem = this.getResources().getDimensionPixelOffset(R.dimen.gridview_spacing);
            girdItemWidth = this.getResources().getDimensionPixelOffset(R.dimen.ITEM_NORMAL_SIZE);
            padding = (screenWidth - girdItemWidth * columns - paddingItem * columns * 2) / 2;
            mPullToRefreshView.setPadding(padding, 0, padding, 0);
            mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));
            // Phones use a staggered grid so that items of different heights pack into columns;
            // gap handling is turned off.
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mPullToRefreshView.setLayoutManager(manager);
        } else {
            paddingItem = this.getResources().getDimensionPixelOffset(R.dimen.gridview_recom_spacing);
            girdItemWidth = this.getResources().getDimensionPixelOffset(R.dimen.ITEM_RECOM_LAND_SIZE);
            padding = (screenWidth - girdItemWidth * columns - paddingItem * columns * 2) / 2;
            mPullToRefreshView.setPadding(padding, 0, padding, 0);
            mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));
            // Tablets use a fixed grid whose span lookup is built from the header adapter and the
            // span count.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), columns);
            HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(mPullToRefreshView.getHeaderAdapter(), manager.getSpanCount());
            manager.setSpanSizeLookup(lookup);
            mPullToRefreshView.setLayoutManager(manager);
        }

        // isPullRefresh blocks a second pull while one is in flight; parseData and showList clear
        // it. Unlike reFreshData, the spinner here is shown after 50 ms without checking
        // isLoading.
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    mPullToRefreshView.setVariableLoadMoreEnable(true);
                    queryToysRecommendationList(startIndex, onePage);
                    BaiduUtils.onEvent(mAct, "pull_to_refresh_index_recomm", getResources().getString(R.string.pull_to_refresh_index_recomm));
                    mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {

                        @Override
                        public void run() {
                            setRefreshing(true);
                        }
                    }, 50);
                }
            }
        });
        // Asks for the next page at offset currentPageFix × 10; after two pages have loaded, the
        // offset is 20. Once every page has loaded, load-more is turned off and a tip is shown.
        // showListFix turns it back on after a later load.
        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {

            @Override
            public void onNextPage() {
                if (currentPageFix < sumPageFix) {
                    queryInitFixedRecommendationList(currentPageFix * onePageFix, onePageFix);
                    mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {

                        @Override
                        public void run() {
                            setRefreshing(true);
                        }
                    }, 50);
                } else {
                    mPullToRefreshView.setLoadMoreEnable(false);
                    showTips(R.string.no_data_new);
                }
            }
        });
    }

    /**
     * Turns off the pull gesture while the spinner is showing, so no new pull can start during a
     * load.
     */
    private void setRefreshing(boolean refreshing) {
        mPullToRefreshView.setRefreshEnable(!refreshing);
        mPullToRefreshView.setRefreshing(refreshing);
    }

    /**
     * The startIndex parameter hides the field of the same name; this offset belongs only to fixed
     * paging. The list is cleared inside the callback, not before the request, so old items stay
     * on screen until new ones arrive.
     */
    private void queryInitFixedRecommendationList(int startIndex, int offset) {
        IndexRecommRequest request = new IndexRecommRequest();
        String token = application.getToken();
        String url = "https://api.toys.example/user/serie/v2/recommendation.do";
        request.setToken(token);
        request.setProfileId(profileId);
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                IndexRecommResponse res = GsonUtil.parse(response, IndexRecommResponse.class);
                if (res != null && res.isSucess()) {
                    int resultCount = res.getData().getCounts();
                    boolean hasClear = false;
                    if (isNeedClear) {
                        isNeedClear = false;
                        mList.clear();
                        hasClear = true;
                    }
                    if (resultCount > 0) {
                        mList.addAll(res.getData().getList());
                        // Ceiling of the count divided by the page size. For example, a count of
                        // 25 gives 2 + 1 = 3 pages.
                        sumPageFix = resultCount / onePageFix + (resultCount % onePageFix == 0 ? 0 : 1);
                        if (sumPageFix == 0 && resultCount > 0) {
                            sumPageFix = 1;
                        }
                        showListFix(res.getData().getList().size(), hasClear);
                    } else if (resultCount == 0) {
                        no_attention.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showTips(R.string.visit_timeout);
                }
                // Runs on every outcome: hides the first-load progress bar, drops the pending
                // spinner task, and stops the spinner.
                mProgressLoading.setVisibility(View.GONE);
                isLoading = false;
                mPullToRefreshView.removeCallbacks(refreshingRunnable);
                setRefreshing(false);
            }
        });
    }

    /**
     * Unlike the fixed request, this one carries no profile id; its offset comes from the saved
     * startIndex. The response is handled in parseData.
     */
    private void queryToysRecommendationList(int startIndex, int offset) {
        IndexRecommRequest request = new IndexRecommRequest();

        String token = application.getToken();
        String url = "https://api.toys.example/user/uploadVideo/order/recommendation.do";
        request.setToken(token);
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

            @Override
            public void httpReqResult(String response) {
                parseData(response);
            }
        });
    }

    /**
     * Puts the new items at the front of mList and advances startIndex by onePage. When the index
     * reaches the last page boundary, it jumps to the total count. For example, a count of 10
     * gives 3 pages and the index runs 0, 4, 8, then 12 / 4 = 3, so it is set to 10. The next pull
     * then gets an empty list, keeps the index at the count, and shows the no-more tip.
     */
    private void parseData(String response) {
        IndexRecommResponse res = GsonUtil.parse(response, IndexRecommResponse.class);
        if (res != null && res.isSucess()) {
            int listSize = res.getData().getList().size();
            if (listSize > 0) {
                mList.addAll(0, res.getData().getList());
            }

            int dataCount = res.getData().getCounts();
            if (dataCount > 0) {
                if (listSize > 0) {
                    sumPage = dataCount / onePage + (dataCount % onePage == 0 ? 0 : 1);
                    startIndex += onePage;
                    if (startIndex / onePage == sumPage) {
                        startIndex = dataCount;
                    }
                    showList();
                } else {
                    isPullRefresh = false;
                    startIndex = dataCount;
                    showTips(R.string.no_more_recomm);
                }

                // The offset is saved only when the server reports a positive count, so the next
                // resetList for this profile continues from here.
                AppUtils.setIntSharedPreferences(mAct, "index_recomm_start_index&" + profileId, startIndex);
                com.selneria.android.toys.uitls.Log.e("liqy", "startIndex=" + startIndex + ", sumPage=" + sumPage);
            }
        } else {
            showTips(R.string.visit_timeout);
        }
        // Cleanup runs whether or not parsing succeeded, so the spinner and the pull guard never
        // stay stuck.
        mProgressLoading.setVisibility(View.GONE);
        isPullRefresh = false;
        mPullToRefreshView.removeCallbacks(refreshingRunnable);
        setRefreshing(false);
        isLoading = false;
    }

    /**
     * Items were put in front of the list, which shifts every position, so the whole data set is
     * reported as changed.
     */
    private void showList() {
        no_attention.setVisibility(View.GONE);
        isPullRefresh = false;
        mAdapter.notifyDataSetChanged();
        mPullToRefreshView.refreshComplete();
    }

    /**
     * range is the size of the page just appended, so the inserted block starts at mList.size() −
     * range. For example, with 10 existing items and 10 new ones, positions 10 to 19 are inserted.
     * After a clear, the whole set is refreshed instead. Load-more is turned back on here after
     * onNextPage turned it off.
     */
    private void showListFix(int range, boolean hasClear) {
        no_attention.setVisibility(View.GONE);
        currentPageFix++;
        com.selneria.android.toys.uitls.Log.e("liqy", "currentPageFix=" + currentPageFix + ", sumPageFix=" + sumPageFix);
        isPullRefresh = false;
        if (hasClear) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyItemRangeInserted(mList.size() - range, range);
        }
        mPullToRefreshView.refreshComplete();
        mPullToRefreshView.setLoadMoreEnable(true);
    }

    /**
     * Binds rows straight from the fragment's mList; the count and the items always come from that
     * shared list.
     */
    class MAdapter extends RecyclerView.Adapter<MAdapter.ToysRecommendationViewHolder> {

        private Context context;

        public MAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * 填充图片
         */
        private void fillImage(ViewGroup.LayoutParams lp, ToysRecommendationViewHolder viewHolder, String _imageUrl, Bitmap _resource) {
            double heightRatio = (double) lp.height / girdItemWidth;
            if (heightRatio > imgRate) {
                lp.height = (int) (girdItemWidth * imgRate);
                viewHolder.mVideoIcon.setLayoutParams(lp);
                viewHolder.mVideoIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                viewHolder.mVideoIcon.setLayoutParams(lp);
                viewHolder.mVideoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (_resource == null) {
                Glide
                        .with(mAct).load(_imageUrl)
                        .placeholder(R.color.white)
                        .crossFade()
                        .into(viewHolder.mVideoIcon);
            } else {
                viewHolder.mVideoIcon.setImageBitmap(_resource);
            }
        }

        /**
         * 取真实图
         */
        private String getRealImgUrl(IndexRecommItem item, int position) {
            String realImgUrl;
            if (position == 0) {
                realImgUrl = StringUtils.isEmpty(item.getImgUrlB()) ? item.getImgUrl() : item.getImgUrlB();
            } else {
                realImgUrl = StringUtils.isEmpty(item.getImgUrlA()) ? item.getImgUrl() : item.getImgUrlA();
            }
            return realImgUrl;
        }

        /**
         * On phones, each row's image height comes from the real bitmap's aspect ratio and is
         * cached under the item's video id or serie id. Tablets load a center-cropped image at a
         * fixed size.
         */
        @Override
        public void onBindViewHolder(final ToysRecommendationViewHolder viewHolder, final int position) {
            final IndexRecommItem item = mList.get(position);

            if (isPhone) {
                final String realImgUrl = getRealImgUrl(item, position);

                String signKey;
                if (item.getType().equals("video")) {
                    signKey = item.getVideoId();
                } else {
                    signKey = "" + item.getSerieId();
                }

                Glide
                        .with(mAct)
                        .load(item.getUserHeadImgUrl())
                        .centerCrop()
                        .bitmapTransform(new GlideCircleTransform(mAct))
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .into(viewHolder.mUserHead);
                try {
                    // An empty user name shows the app name; a name that fails URL-decoding is
                    // shown raw.
                    viewHolder.mUserName.setText(StringUtils.isEmpty(item.getUserName()) ? getResources().getString(R.string.app_name) : URLDecoder.decode(item.getUserName(), "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.mUserName.setText(item.getUserName());
                }
                // Clears the image of a recycled row so the previous item's picture does not show
                // while the new one loads.
                viewHolder.mVideoIcon.setImageResource(R.color.white);
                // 记下此行当前显示的条目，供迟到的图片核对
                viewHolder.itemView.setTag(item);

                // First sight of this key: fetches the bitmap itself to learn its size. For
                // example, a 480 px column and a 300×400 bitmap give 480 × 400 / 300 = 640 px.
                if (imageHeightMap.get(signKey) == null) {
                    final String heightKey = signKey;
                    Glide
                            .with(mAct)
                            .load(realImgUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    com.selneria.android.toys.uitls.Log.e("liqy", "ToysRecommendationFragments asBitmap onLoadFailed");
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    int width = resource.getWidth();
                                    int height = resource.getHeight();
                                    // 此行已换给别的条目：只记下高度
                                    if (viewHolder.itemView.getTag() != item) {
                                        imageHeightMap.put(heightKey, girdItemWidth * height / width);
                                        return;
                                    }
                                    ViewGroup.LayoutParams lp = viewHolder.mVideoIcon.getLayoutParams();
                                    lp.height = (girdItemWidth * height / width);
                                    imageHeightMap.put(heightKey, lp.height);
                                    fillImage(lp, viewHolder, realImgUrl, resource);
                                }
                            });
                } else {
                    ViewGroup.LayoutParams lp = viewHolder.mVideoIcon.getLayoutParams();
                    lp.height = imageHeightMap.get(signKey);
                    fillImage(lp, viewHolder, realImgUrl, null);
                }
            } else {
                Glide
                        .with(mAct)
                        .load(item.getImgUrl())
                        .centerCrop()
                        .placeholder(R.drawable.img_h_default)
                        .error(R.drawable.img_h_default)
                        .into(viewHolder.mVideoIcon);
            }

            // Videos show their description and other types show the serie name, each URL-decoded;
            // on a decode failure the raw text is shown.
            try {
                if (item.getType().equals("video")) {
                    viewHolder.mVideoDesc.setText(URLDecoder.decode(item.getDescription(), "utf-8"));
                } else {
                    viewHolder.mVideoDesc.setText(URLDecoder.decode(item.getSerieName(), "utf-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.mVideoDesc.setText("video".equals(item.getType()) ? item.getDescription() : item.getSerieName());
            }
            viewHolder.mPlayCount.setText(" " + AppUtils.convertNumToWan(item.getPlayCount()));

            // Records the tapped position and its play-count label for refreshItemBySerieId.
            // Episodes open the player by serie id. Anything else opens the phone or HD detail
            // screen by video id, or by episode id when the video id is empty. Both are started
            // from the host activity with OPEN_INDEX_CONTENT_RESULT_CODE, so the result goes to
            // the activity.
            viewHolder.mVideoIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    detailPlayItem = position;
                    gloablPlayCountView = viewHolder.mPlayCount;
                    if (mList.get(position).getType().equals("episode")) {
                        Intent intent = new Intent(mAct, FreePlayingActivity.class);
                        intent.putExtra("type", FreePlayingActivity.TYPE_INDEX);
                        intent.putExtra("serieId", mList.get(position).getSerieId());
                        ((Activity) context).startActivityForResult(intent, OPEN_INDEX_CONTENT_RESULT_CODE);
                    } else {
                        Intent intent = new Intent(mAct, isPhone ? UploadVideoDetailActivity.class : UploadVideoDetailActivityHD.class);
                        if (StringUtils.isEmpty(mList.get(position).getVideoId())) {
                            intent.putExtra("videoId", "" + mList.get(position).getEpisodeId());
                        } else {
                            intent.putExtra("videoId", mList.get(position).getVideoId());
                        }
                        ((Activity) context).startActivityForResult(intent, OPEN_INDEX_CONTENT_RESULT_CODE);
                    }
                }
            });

        }

        /**
         * Phones inflate the grid-item layout with the parent; tablets inflate the list layout
         * without one.
         */
        @Override
        public ToysRecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            if (isPhone) {
                view = inflater.inflate(R.layout.ugc_index_gird_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.list_toys_video_item, null);
            }
            return new ToysRecommendationViewHolder(view);
        }

        /**
         * The avatar and user-name views are looked up only on phones; binding touches them only
         * on the phone path as well.
         */
        class ToysRecommendationViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            private ImageView mVideoIcon;
            private TextView mPlayCount;
            private TextView mVideoDesc;
            private ImageView mUserHead;
            private TextView mUserName;

            public ToysRecommendationViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                mVideoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
                mPlayCount = (TextView) itemView.findViewById(R.id.play_count);
                mVideoDesc = (TextView) itemView.findViewById(R.id.video_desc);
                if (isPhone) {
                    mUserHead = (ImageView) itemView.findViewById(R.id.img_head);
                    mUserName = (TextView) itemView.findViewById(R.id.user_name);
                }
            }
        }

    }

    /**
     * 刷新最近点击项的播放次数
     *
     * @param videoId_serieId
     */
    public void refreshItemBySerieId(String videoId_serieId) {
        if (detailPlayItem != -1) {
            String token = application.getToken();
            if (mList.get(detailPlayItem).getType().equals("video")) {
                String url = "https://api.toys.example/user/uploadOneVideo/info.do";
                UserUploadItemRequest request = new UserUploadItemRequest();
                request.setToken(token);
                request.setVideoId(videoId_serieId);
                String json = request.toJsonString();
                HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
                    @Override
                    public void httpReqResult(String response) {
                        UserUploadItemResponse res = GsonUtil.parse(response, UserUploadItemResponse.class);
                        if (res != null && res.isSucess()) {
                            VideoFocusItem videoFocusItem = res.getData();
                            if (detailPlayItem >= 0 && detailPlayItem < mList.size() && videoFocusItem != null) {
                                mList.get(detailPlayItem).setPlayCount(videoFocusItem.getPlayCount());
                                gloablPlayCountView.setText(AppUtils.convertNumToWan(videoFocusItem.getPlayCount()));
                                detailPlayItem = -1;
                            } else {
                                detailPlayItem = -1;
                            }

                        }
                    }
                });
            } else {
                String url = "https://api.toys.example/index/seriePlayCount.do";
                SeriePlayItemRequest request = new SeriePlayItemRequest();
                request.setSerieId(Integer.valueOf(videoId_serieId));
                request.setToken(token);
                String json = request.toJsonString();
                HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
                    @Override
                    public void httpReqResult(String response) {
                        UserUploadItemResponse res = GsonUtil.parse(response, UserUploadItemResponse.class);
                        if (res != null && res.isSucess()) {
                            VideoFocusItem videoFocusItem = res.getData();
                            if (detailPlayItem >= 0 && detailPlayItem < mList.size()) {
                                mList.get(detailPlayItem).setPlayCount(videoFocusItem.getPlayCount());
                                gloablPlayCountView.setText(AppUtils.convertNumToWan(videoFocusItem.getPlayCount()));
                                detailPlayItem = -1;
                            } else {
                                detailPlayItem = -1;
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * Shown only while this page is on screen. The support library's snackbar text view gets the
     * primary color and is centered.
     */
    private void showTips(int id) {
        if (isCurrentDisplay) {
            Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
            TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(getResources().getColor(R.color.primary));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            snack.show();
        }
    }

    /**
     * Puts mSpace on every side of each item. On tablets, the first two positions, the top row of
     * the two columns, get a 7 px top margin instead.
     */
    class PaddingItemDecoration extends RecyclerView.ItemDecoration {

        private int mSpace;

        public PaddingItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildPosition(view);
            if (!isPhone && position <= 1) {
                outRect.top = 7;
            } else {
                outRect.top = mSpace;
            }
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
        }
    }

    /**
     * Request body for the serie play-count call, carrying the serie id and token; it is
     * serialized through toJsonString inherited from ProtocolRequest.
     */
    class SeriePlayItemRequest extends ProtocolRequest {
        private int serieId;

        private String token;

        public int getSerieId() {
            return serieId;
        }

        public void setSerieId(int serieId) {
            this.serieId = serieId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
