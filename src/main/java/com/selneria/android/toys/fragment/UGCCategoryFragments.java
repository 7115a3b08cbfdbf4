/*
 * Shows a paged grid of uploaded videos fetched by JSON POST, where pageType picks which endpoint
 * is called. onViewCreated sizes the grid for phone or pad and wires pull-to-refresh and next-page
 * loading. reFreshData and onNextPage both go through queryUGCVideoList, whose callback fills the
 * shared mList, advances currentPage, sets sumPage from the server count and stops the spinner.
 * Tapping an item remembers its position and play-count view, so refreshItemByVideoId can update
 * that count after the detail screen returns. On phones, each cover's display height is measured
 * once and cached by video id for the staggered layout.
 */
package com.selneria.android.toys.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.MainFragmentActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.UploadVideoDetailActivity;
import com.selneria.android.toys.UploadVideoDetailActivityHD;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.entity.UserUploadItemRequest;
import com.selneria.android.toys.entity.UserUploadItemResponse;
import com.selneria.android.toys.entity.VideoFocusItem;
import com.selneria.android.toys.entity.VideoFocusResponse;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.views.refresh.HeaderSpanSizeLookup;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UGCCategoryFragments extends Fragment {

    private static final String TAG = UGCCategoryFragments.class.getSimpleName();
    /**
     * Passed as the request code to startActivityForResult when an item is opened.
     */
    public static final int OPEN_CATEGORY_CONTENT_RESULT_CODE = 1002;
    private RefreshRecyclerView mPullToRefreshView;
    private GridViewAdapter mAdapter;
    private List<VideoFocusItem> mList;
    /**
     * Set while a pull-to-refresh request is in flight so repeated pull gestures do not start
     * another; cleared when the response arrives.
     */
    private boolean isPullRefresh = false;
    // 最近一次延时打开刷新圈的任务，应答到达时撤掉，免得应答之后圈又转起来
    private Runnable refreshingRunnable;
    /**
     * Total page count derived from the server's item count; stays 0 until a non-empty response
     * arrives.
     */
    private int sumPage = 0;
    /**
     * Page size: 10 on phones, raised to 12 in onViewCreated on pads before any query is sent.
     */
    private int onePage = 10;
    /**
     * Number of pages received since the last reset; it is also the index of the next page to
     * request.
     */
    private int currentPage = 0;
    private MainFragmentActivity mAct;
    private KidsMindApplication application;
    /**
     * Position of the last tapped item, or -1 when no play-count update is pending.
     */
    private int detailPlayItem = -1;
    /**
     * Play-count TextView of the last tapped row, written by refreshItemByVideoId.
     */
    private TextView gloablPlayCountView;
    /**
     * 1 or 2 switches the query endpoint; read from the arguments in onCreateView.
     */
    private int pageType = 0;
    private boolean isPhone = true;
    /**
     * Snackbar tips are shown only while this is true.
     */
    private boolean isCurrentDisplay = false;
    /**
     * Display width of one grid cell; cover heights are scaled against it.
     */
    private int girdItemWidth = 0;
    /**
     * Largest height-to-width ratio a phone cover may show before it is cropped.
     */
    private final double imgRate = 1.1;
    /**
     * Scaled cover height per video id, so a rebound row can be sized without decoding the bitmap
     * again.
     */
    private Map<String, Integer> imageHeightMap = null;
    public UGCCategoryFragments() {
    }

    /**
     * Stores pageType in the arguments bundle, which onCreateView reads back.
     */
    public static UGCCategoryFragments newInstance(int pageType) {
        Bundle args = new Bundle();
        args.putInt("pageType", pageType);
        UGCCategoryFragments fragment = new UGCCategoryFragments();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the page becomes visible with its view shown, it is marked as displayed and loads its
     * first page if no data has been counted yet. Since sumPage stays 0 after an empty result,
     * each later showing retries. Before the view exists, isVisible() is false and neither branch
     * runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i("ugclog", "UGCCategoryFragment " + pageType + " setUserVisibleHint isVisibleToUser=" + isVisibleToUser + ", isVisible()=" + isVisible());

        if (isVisibleToUser && isVisible()) {
            isCurrentDisplay = true;

            if (sumPage == 0) {
                reFreshData();
            }
        } else if (!isVisibleToUser && isVisible()) {
            isCurrentDisplay = false;
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainFragmentActivity; any other activity makes this cast throw
        // ClassCastException.
        mAct = (MainFragmentActivity) activity;
        isPhone = mAct.isPhone;
        application = (KidsMindApplication) mAct.getApplication();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so pageType is set before onViewCreated can send the first query.
        pageType = getArguments().getInt("pageType", 0);

        return inflater.inflate(R.layout.refresh_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A new list for each view creation, so a recreated view starts empty.
        mList = new ArrayList<>();
        mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.recycle_refresh);
        mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mAdapter = new GridViewAdapter();
        mPullToRefreshView.setAdapter(mAdapter);
        imageHeightMap = new HashMap<String, Integer>();

        int columns = getResources().getInteger(R.integer.gridview_phone_columns);
        if (!ScreenUtils.isPhone(getActivity())) {
            columns = getResources().getInteger(R.integer.gridview_pad_columns);
        }

        int paddingItem = getResources().getDimensionPixelOffset(R.dimen.gridview_spacing);
        int screenWidth = ScreenUtils.getWidthPixels(mAct);

        girdItemWidth = getResources().getDimensionPixelOffset(R.dimen.ITEM_NORMAL_SIZE);

        // Centers the grid: the width left after the cells and their decorations is split between
        // both sides. The decoration adds paddingItem on both sides of each cell, hence columns *
        // 2. Example: 1080 wide, cell 300, 3 columns, spacing 10 gives (1080 - 900 - 60) / 2 = 60.
        int padding = (screenWidth - (girdItemWidth * columns) - (paddingItem * columns * 2)) / 2;

        if (!isPhone) {
            // On pads, if fewer than 40px remain after the cells and the gaps between them, one
            // column is dropped and the spacing doubled. Example: 1280 wide, cell 300, 4 columns,
            // spacing 10 gives 1280 - 1200 - 60 = 20, so it becomes 3 columns with spacing 20 and
            // padding (1280 - 900 - 120) / 2 = 130.
            int leftSpacing = screenWidth - girdItemWidth * columns - (columns - 1) * 2 * Math.abs(paddingItem);

            if (leftSpacing < 40) { //pad下保证左右两边至少剩40px
                columns--;

                paddingItem = paddingItem + paddingItem;
                padding = (screenWidth - (girdItemWidth * columns) - (paddingItem * columns * 2)) / 2;
            }
        }

        mPullToRefreshView.setPadding(padding, 0, padding, 0);
        mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));

        // Phones use a vertical staggered grid so covers of differing heights pack into columns,
        // with gap handling turned off.
        if (isPhone) {
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mPullToRefreshView.setLayoutManager(manager);
        } else { //ipad适配MD
            this.onePage = 12;
            GridLayoutManager manager = new GridLayoutManager(getActivity(), columns);
            // The span sizes come from HeaderSpanSizeLookup, built over the header adapter and the
            // span count.
            HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(mPullToRefreshView.getHeaderAdapter(), manager.getSpanCount());
            manager.setSpanSizeLookup(lookup);

            mPullToRefreshView.setLayoutManager(manager);
        }

        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    reFreshData();
                }
            }
        });

        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                // Requests the next page by offset. Example: currentPage 2 with onePage 10 asks
                // for items 20 to 29. Once every page is loaded, load-more is turned off and the
                // last-page tip is shown.
                if (currentPage < sumPage) {
                    queryUGCVideoList(currentPage * onePage, onePage);

                    // The spinner is started 50ms later, and the handle is kept so the response
                    // can cancel it if it arrives first.
                    mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            setRefreshing(true);
                        }
                    }, 50);
                } else {
                    mPullToRefreshView.setLoadMoreEnable(false);
                    showTips(R.string.is_last_page);
                }
            }
        });

        // Only on the very first launch, and only for pageType 1, is data loaded here and the flag
        // cleared. Otherwise loading waits for the visibility hint or a pull.
        int isFirst = AppUtils.getIntSharedPreferences(mAct, "sp_first_to_kidstoys", 1);
        if (isFirst == 1 && pageType == 1) {
            reFreshData();
            AppUtils.setIntSharedPreferences(mAct, "sp_first_to_kidstoys", 0);
        }
    }

    private void queryUGCVideoList(int startIndex, int offset) {
        final UserFocusRequest request = new UserFocusRequest();
        String token = application.getToken();
        // Defaults to the recommendation endpoint; pageType 2 switches to the category list. The
        // category id is always "2".
        String url = "https://api.kids.example/user/uploadVideo/recommendation.do";
        request.setCategoryId("2");

        if (pageType == 1) {
            url = "https://api.kids.example/user/uploadVideo/recommendation.do";
        } else if (pageType == 2) {
            url = "https://api.kids.example/video/public/category/video/list.do";
        }

        request.setToken(token);
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        String json = request.toJsonString();

        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String result) {
                // The callback handles every outcome: a parse failure or an unsuccessful response
                // shows the timeout tip, a zero count shows the no-data tip, and a positive count
                // appends the page.
                final VideoFocusResponse res = GsonUtil.parse(result, VideoFocusResponse.class);
                boolean hasClear = false;
                if (res != null && res.isSucess()) {
                    int resultCount = res.getData().getCounts();
                    // A response for page 0 replaces the list instead of extending it, so a
                    // refresh does not duplicate items.
                    if (currentPage == 0) {
                        mList.clear();
                        hasClear = true;
                    }

                    if (resultCount > 0) {
                        mList.addAll(res.getData().getList());
                        // Ceiling division of the item count by the page size. Example: 25 items
                        // at 10 per page gives 2 + 1 = 3 pages.
                        sumPage = resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1);
                        if (sumPage == 0 && resultCount > 0) {
                            sumPage = 1;
                        }

                        showList(res.getData().getList().size(), hasClear);
                    } else if (resultCount == 0) {
                        // The list may already have been cleared above, so the adapter is notified
                        // even with no new items.
                        showTips(R.string.no_data);
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    showTips(R.string.visit_timeout);
                    mAdapter.notifyDataSetChanged();
                }

                // Runs on every outcome: it clears the pull guard, cancels the most recently
                // posted spinner task and stops the spinner.
                isPullRefresh = false;
                mPullToRefreshView.removeCallbacks(refreshingRunnable);
                setRefreshing(false);
            }
        });
    }

    /**
     * Called only after a non-empty page has been appended, so currentPage advances only on
     * success.
     */
    private void showList(int number, boolean hasClear) {
        currentPage++;
        Log.e("ugclog", "currentPage=" + currentPage + ", sumPage=" + sumPage);
        isPullRefresh = false;
        if (hasClear) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The new items sit at the end of mList. Example: 10 new items bringing the size to 30
            // are reported as inserted at 20 through 29.
            mAdapter.notifyItemRangeInserted(mList.size() - number, number);
        }

        mPullToRefreshView.refreshComplete();
        mPullToRefreshView.setLoadMoreEnable(true);
    }

    private void showTips(int id) {
        // Hidden pages stay silent, so only the page on screen shows a Snackbar.
        if (isCurrentDisplay) {
            Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
            TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(getResources().getColor(R.color.primary));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            snack.show();
        }
    }

    //重刷数据
    public void reFreshData() {
        // Resetting currentPage to 0 makes the response callback clear the list before adding the
        // first page.
        sumPage = 0;
        currentPage = 0;
        queryUGCVideoList(0, onePage);
        mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        }, 50);
    }

    /**
     * Pull-to-refresh is disabled while the spinner runs and enabled again when it stops.
     */
    private void setRefreshing(boolean refreshing) {
        mPullToRefreshView.setRefreshEnable(!refreshing);
        mPullToRefreshView.setRefreshing(refreshing);
    }

    /**
     * Does nothing unless an item was tapped. It fetches that video's info and copies its play
     * count into both the list entry and the remembered row view.
     */
    public void refreshItemByVideoId(String videoId) {
        if (detailPlayItem != -1) {
            String url = "https://api.kids.example/user/uploadOneVideo/info.do";
            final UserUploadItemRequest request = new UserUploadItemRequest();
            String token = application.getToken();
            request.setToken(token);
            request.setVideoId(videoId);

            String json = request.toJsonString();

            HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
                @Override
                public void httpReqResult(String result) {
                    final UserUploadItemResponse res = GsonUtil.parse(result, UserUploadItemResponse.class);

                    if (res != null && res.isSucess()) {
                        VideoFocusItem videoFocusItem = res.getData();

                        // The stored position is checked against the list's size, since a refresh
                        // may have shrunk the list. The pending marker is cleared either way once
                        // a response succeeds, but it is kept after a failed one.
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
        }
    }

    /**
     * Adds the same space on all four sides, so neighbouring cells end up two spaces apart. The
     * padding calculation in onViewCreated relies on this.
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

            // Add left and right space
            outRect.left = mSpace;

            // Add top space
            outRect.top = mSpace;
            outRect.right = mSpace;

            // Add bottom space
            outRect.bottom = mSpace;
        }
    }

    /**
     * Binds mList entries to grid cells. On phones, cover heights are computed from the bitmap and
     * cached; on pads, covers are center-cropped into fixed cells.
     */
    class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ViewHolder> {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mAct).inflate(R.layout.ugc_gird_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Picks a cover URL, falling back to getImgUrl whenever the preferred variant is empty.
         * Pads always prefer the B variant. Phones prefer B only for position 0 and A for all
         * other positions.
         */
        private String getRealImgUrl(VideoFocusItem item, int position) {
            String realImgUrl = null;
            if (!isPhone) {
                realImgUrl = StringUtils.isEmpty(item.getImgUrlB()) ? item.getImgUrl() : item.getImgUrlB();
            } else {
                if (position == 0) { // 当起始页是 0 时，可以显示最大的封面
                    realImgUrl = StringUtils.isEmpty(item.getImgUrlB()) ? item.getImgUrl() : item.getImgUrlB();
                } else {
                    realImgUrl = StringUtils.isEmpty(item.getImgUrlA()) ? item.getImgUrl() : item.getImgUrlA();
                }
            }
            return realImgUrl;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final VideoFocusItem item = mList.get(position);
            final String realImgUrl = getRealImgUrl(item, position);

            // Clears any image left from the row's previous item and tags the row with the item it
            // now shows.
            if (isPhone) {
                viewHolder.imgPlayer.setImageResource(R.color.white);
                // 记下此行当前显示的条目，供迟到的图片核对
                viewHolder.itemView.setTag(item);

                // With no cached height, the bitmap is decoded to measure it. Example: a 600x800
                // image in a 300px cell gets 300 * 800 / 600 = 400. The product is taken before
                // dividing, so integer division loses less.
                if (imageHeightMap.get(item.getVideoId()) == null) {
                    Glide.with(mAct).load(realImgUrl)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    Log.e("ugclog", "UGCCategoryFragments asBitmap onLoadFailed");
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    final int width = resource.getWidth();
                                    final int height = resource.getHeight();
                                    // 此行已换给别的条目：只记下高度
                                    if (viewHolder.itemView.getTag() != item) {
                                        imageHeightMap.put(item.getVideoId(), girdItemWidth * height / width);
                                        return;
                                    }

                                    ViewGroup.LayoutParams lp = viewHolder.imgPlayer.getLayoutParams();
                                    lp.height = girdItemWidth * height / width;

                                    imageHeightMap.put(item.getVideoId(), lp.height);
                                    fillImage(lp, viewHolder, realImgUrl, resource);
                                }
                            });
                } else {
                    // With a cached height, the row is sized at once and Glide loads the image
                    // into it.
                    ViewGroup.LayoutParams lp = viewHolder.imgPlayer.getLayoutParams();
                    lp.height = imageHeightMap.get(item.getVideoId());
                    fillImage(lp, viewHolder, realImgUrl, null);
                }
            } else {
                // Pads use fixed-size cells, so the cover is simply center-cropped, with a default
                // icon as placeholder and on error.
                Glide.with(mAct).load(realImgUrl)
                        .centerCrop()
                        .placeholder(R.drawable.cartoon_icon_default)
                        .error(R.drawable.cartoon_icon_default)
                        .into(viewHolder.imgPlayer);
            }

            Glide.with(mAct).load(item.getUserHeadImgUrl())
                    .centerCrop()
                    .bitmapTransform(new GlideCircleTransform(mAct))
                    .placeholder(R.drawable.head_default)
                    .error(R.drawable.head_default)
                    .into(viewHolder.imgHead);

            viewHolder.tvPlayer.setText(item.getVideoDescription());
            viewHolder.userName.setText(item.getUserName());
            viewHolder.playCount.setText(AppUtils.convertNumToWan(item.getPlayCount()));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time and this row's play-count view are kept
                    // so refreshItemByVideoId can update them once the detail screen returns.
                    detailPlayItem = position;
                    gloablPlayCountView = viewHolder.playCount;
                    // The detail screen opened depends on isPhone.
                    Intent intent = new Intent(mAct, (isPhone ? UploadVideoDetailActivity.class : UploadVideoDetailActivityHD.class));
                    intent.putExtra("videoId", item.getVideoId());
                    mAct.startActivityForResult(intent, OPEN_CATEGORY_CONTENT_RESULT_CODE);
                }
            });
        }

        /**
         * Caps tall covers: when height over width exceeds imgRate, the height is cut and the
         * image center-cropped; otherwise the full image is stretched to fit. Example: 400 / 300 =
         * 1.33 > 1.1, so the height becomes 330.
         */
        private void fillImage(ViewGroup.LayoutParams lp, ViewHolder viewHolder, String imgUrl, Bitmap bmp) {
            // 手机显示时，当图片高宽比例比较大时，对图片按一定的比例做切割，避免图片多长
            double rate = lp.height / (double) (girdItemWidth);
            if (rate > imgRate) { // 对比例图做处理
                lp.height = (int) (girdItemWidth * imgRate);
                viewHolder.imgPlayer.setLayoutParams(lp);
                viewHolder.imgPlayer.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // 显示全图
                viewHolder.imgPlayer.setLayoutParams(lp);
                viewHolder.imgPlayer.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // With no decoded bitmap, as on the cached-height path, Glide loads the URL; otherwise
            // the bitmap already in hand is shown directly.
            if (bmp == null) {
                Glide.with(mAct).load(imgUrl)
                        .placeholder(R.color.white)
                        .crossFade()
                        .into(viewHolder.imgPlayer);
            } else {
                viewHolder.imgPlayer.setImageBitmap(bmp);
            }
        }

        /**
         * Looks up the cell's child views once so binding does not search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView imgPlayer;
            ImageView imgHead;
            TextView tvPlayer;
            TextView userName;
            TextView playCount;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                imgPlayer = (ImageView) itemView.findViewById(R.id.img_player);
                imgHead = (ImageView) itemView.findViewById(R.id.img_head);
                userName = (TextView) itemView.findViewById(R.id.user_name);
                playCount = (TextView) itemView.findViewById(R.id.play_count);
                tvPlayer = (TextView) itemView.findViewById(R.id.tv_player);
            }
        }
    }
}
