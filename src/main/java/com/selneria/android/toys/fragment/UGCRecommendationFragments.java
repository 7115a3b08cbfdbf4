/*
 * Shows a pull-to-refresh, paged grid of videos from the attention-video list endpoint, two or
 * more columns wide, with a staggered grid on phones and a fixed grid otherwise. reFreshData, a
 * pull refresh and the next-page listener all call queryUGCVideoList with a start index and the
 * page size. Its callback clears mList on the first page, appends the new items and recomputes
 * sumPage, and showList then advances currentPage and notifies GridViewAdapter. A click records
 * the item's position and play-count view, so that refreshItemByVideoId can later write back a
 * fresh play count. onAttach must run before onViewCreated, since the application and isPhone come
 * from the host activity.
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

/**
 * 精进视频推荐页，列表
 * <p/>
 */
public class UGCRecommendationFragments extends Fragment {
    private final static String TAG = UGCRecommendationFragments.class.getSimpleName();
    /**
     * Set in onAttach by a cast, so the host must be a MainFragmentActivity or a
     * ClassCastException is thrown.
     */
    private MainFragmentActivity mAct;
    private GridViewAdapter mAdapter;
    private RefreshRecyclerView mPullToRefreshView;
    private List<VideoFocusItem> mList;
    /**
     * The page type is only stored under the key "pageType" in the arguments bundle.
     */
    public static UGCRecommendationFragments newInstance(int pageType) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageType", pageType);
        UGCRecommendationFragments fragment = new UGCRecommendationFragments();
        fragment.setArguments(bundle);
        return fragment;
    }
    private KidsMindApplication application;
    /**
     * Snapshot of the application's profile id, compared in onResume to detect a switched profile.
     */
    private int profileId;
    /**
     * Made visible only when an answer reports zero results, and hidden again by the next
     * non-empty answer.
     */
    private TextView no_attention;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i("dev_log", "UGCRecommendationFragments setUserVisibleHint isVisibleToUser=" + isVisibleToUser + ", isVisible()=" + isVisible());
        // isVisible() is false until the fragment is added and its view is shown, so early hints
        // change nothing here. On becoming visible, a reload happens when nothing has loaded yet
        // (sumPage is 0) or when the activity's shared flag asks for it. The flag is cleared first
        // so that it triggers only once.
        if (isVisibleToUser && isVisible()) {
            isCurrentDisplay = true;
            if (sumPage == 0 || MainFragmentActivity.isNeedRefreshNotice) {
                MainFragmentActivity.isNeedRefreshNotice = false;
                reFreshData();
            }
        } else if (!isVisibleToUser && isVisible()) {
            // isCurrentDisplay gates every snackbar, so a page swiped away does not show tips.
            isCurrentDisplay = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = (MainFragmentActivity) activity;
        // Chooses the layout manager, the column adjustment, the page size, the image URL and the
        // detail activity.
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
        return inflater.inflate(R.layout.refresh_fragment, container, false);
    }

    /**
     * Blocks a second pull refresh while one is pending. The response callback clears it, whatever
     * the outcome.
     */
    private boolean isPullRefresh = false;
    // The last posted "spinner on" runnable. Each answer removes it, so an answer that comes
    // within its 50 ms does not leave the spinner on.
    private Runnable refreshingRunnable;
    //总页数
    private int sumPage = 0;
    /**
     * Items per request, raised to 12 on non-phones in onViewCreated before the first request is
     * made.
     */
    private int onePage = 10;
    //当前请求的页码
    private int currentPage = 0;
    // 保存当前进入详情页时的索引
    private int detailPlayItem = -1;

    private boolean isPhone = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Read here, after onAttach has set application.
        profileId = application.getProfileId();
        mList = new ArrayList<>();
        no_attention = (TextView) view.findViewById(R.id.no_attention);
        mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.recycle_refresh);
        mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mAdapter = new GridViewAdapter();
        mPullToRefreshView.setAdapter(mAdapter);
        // Cache of image heights in pixels, keyed by video id, so a rebound phone item skips the
        // size-probing bitmap load.
        imageHeightMap = new HashMap();
        // The column count comes from ScreenUtils.isPhone, while the layout choice below uses the
        // activity's isPhone.
        int columns = getResources().getInteger(R.integer.gridview_phone_columns);
        if (!ScreenUtils.isPhone(getActivity())) {
            columns = getResources().getInteger(R.integer.gridview_pad_columns);
        }
        int paddingItem = getResources().getDimensionPixelOffset(R.dimen.gridview_spacing);
        int screenWidth = ScreenUtils.getWidthPixels(mAct);
        girdItemWidth = getResources().getDimensionPixelOffset(R.dimen.ITEM_NORMAL_SIZE);
        // Each item gets paddingItem on both sides from PaddingItemDecoration, hence columns * 2,
        // and the remainder is split between left and right. Example: width 1080, item 500, 2
        // columns, spacing 10 gives (1080 - 1000 - 40) / 2 = 20.
        int padding = (screenWidth - girdItemWidth * columns - paddingItem * columns * 2) / 2;
        // On non-phones, when less than 40 px remain after the items and the gaps between them,
        // one column is dropped and the spacing doubled. Example: width 1280, item 300, 4 columns,
        // spacing 8 gives 1280 - 1200 - 48 = 32, so 3 columns, spacing 16 and padding (1280 - 900
        // - 96) / 2 = 142.
        if (!isPhone && (screenWidth - girdItemWidth * columns - (columns - 1) * 2 * Math.abs(paddingItem)) < 40) {
            columns -= 1;
            paddingItem += paddingItem;
            padding = (screenWidth - girdItemWidth * columns - paddingItem * columns * 2) / 2;
        }
        mPullToRefreshView.setPadding(padding, 0, padding, 0);
        mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));
        if (isPhone) {
            // A staggered grid lets phone items take the varying heights worked out from image
            // aspect ratios in onBindViewHolder. GAP_HANDLING_NONE keeps items from being moved
            // between spans to fill gaps.
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(columns,
                    StaggeredGridLayoutManager.VERTICAL);
            manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mPullToRefreshView.setLayoutManager(manager);
        } else {
            onePage = 12;
            GridLayoutManager manager = new GridLayoutManager(getActivity(), columns);
            // The span size lookup is built over the refresh view's header adapter and the final
            // span count.
            HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(mPullToRefreshView.getHeaderAdapter(), manager.getSpanCount());
            manager.setSpanSizeLookup(lookup);
            mPullToRefreshView.setLayoutManager(manager);
        }

        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both counters makes the callback treat the answer as page one and
                // clear the list. The spinner is posted 50 ms later and stored in
                // refreshingRunnable, so a quick answer can cancel it.
                if (isPullRefresh) {
                    return;
                } else {
                    isPullRefresh = true;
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
            }
        });
        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                // Example: counts 25 with page size 10 gives sumPage 3. After the first page,
                // currentPage is 1 and the request starts at 10. After the third page, currentPage
                // is 3 and this branch stops.
                if (currentPage < sumPage) { // 保证索引从0开始
                    queryUGCVideoList(currentPage * onePage, onePage);
                    mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            setRefreshing(true);
                        }
                    }, 50);
                } else {
                    // Load-more stays off until showList turns it back on after a successful
                    // answer.
                    mPullToRefreshView.setLoadMoreEnable(false);
                    showTips(R.string.is_last_page);
                }
            }
        });
        // Initial load. It needs mPullToRefreshView, so reFreshData cannot run before this method.
        reFreshData();
    }

    @Override
    public void onResume() {
        Log.i("dev_log", "ToysRecommendationFragments onResume");
        super.onResume();
        // Reloads only when the application's profile id differs from the last snapshot, which is
        // then updated.
        if (profileId != application.getProfileId()) {
            profileId = application.getProfileId();
            reFreshData();
        }
    }

    /**
     * 拉动列表填充数据
     *
     * @param startIndex -> int
     * @param offset     -> int
     */
    private void queryUGCVideoList(int startIndex, int offset) {
        UserFocusRequest request = new UserFocusRequest();
        String url = "https://api.service.example/user/attentionVideo/list.do";
        String token = application.getToken();
        // The request carries the token, the start index and the item count, as offset.
        request.setToken(token);
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        String json = request.toJsonString();

        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                VideoFocusResponse res = GsonUtil.parse(response, VideoFocusResponse.class);
                // A null parse or a non-success answer shows the timeout tip and leaves the list
                // and paging unchanged.
                if (res != null && res.isSucess()) {
                    boolean hasClear = false;
                    int resultCount = res.getData().getCounts();
                    // The list is cleared only when the answer arrives, so old rows stay on screen
                    // during a reload.
                    if (currentPage == 0) {
                        mList.clear();
                        hasClear = true;
                    }
                    if (resultCount > 0) {
                        mList.addAll(res.getData().getList());
                        // counts is treated as the total across all pages and rounded up to whole
                        // pages. Example: 25 with page size 10 gives 2 + 1 = 3, and 20 gives 2.
                        sumPage = resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1);
                        if (sumPage == 0 && resultCount > 0) {
                            sumPage = 1;
                        }
                        no_attention.setVisibility(View.GONE);
                        // Passes the size of this page only, so showList can notify just the
                        // appended range.
                        showList(res.getData().getList().size(), hasClear);
                    } else if (resultCount == 0) {
                        no_attention.setVisibility(View.VISIBLE);
                        showTips(R.string.no_data);
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    showTips(R.string.visit_timeout);
                    mAdapter.notifyDataSetChanged();
                }
                // allow the next pull refresh also after an empty or failed response
                isPullRefresh = false;
                // Cancels the 50 ms spinner if it has not run yet, then hides the spinner in
                // either case.
                mPullToRefreshView.removeCallbacks(refreshingRunnable);
                setRefreshing(false);
            }
        });
    }

    /**
     * 显示刷新后的列表
     */
    private void showList(int range, boolean hasClear) {
        // currentPage advances only after a non-empty successful answer, so a failed next-page
        // request retries the same start index.
        currentPage++;
        Log.e("dev_log","currentPage="+currentPage+", sumPage="+sumPage);
        isPullRefresh = false;
        if (hasClear) {
            mAdapter.notifyDataSetChanged();

        } else {
            // Example: 10 items appended to make 20 gives an insert of range 10 to 19. After a
            // clear, every row changes, so the full notify above is used instead.
            mAdapter.notifyItemRangeInserted(mList.size() - range, range);
        }
        mPullToRefreshView.refreshComplete();
        mPullToRefreshView.setLoadMoreEnable(true);
    }
    /**
     * Request code used when opening the detail activity. The result is delivered to the activity,
     * since it starts the detail screen.
     */
    public static final int OPEN_CATEGORY_CONTENT_RESULT_CODE = 1002;
    private boolean isCurrentDisplay = true;

    /**
     * 长时间显示提示
     *
     * @param id
     */
    private void showTipsLong(int id) {
        if (isCurrentDisplay) {
            Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_LONG);
            // Finds the Snackbar's own text view by the support library's R.id.snackbar_text to
            // recolor and center the message.
            TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(getResources().getColor(R.color.primary));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            snack.show();
        }
    }

    /**
     * 提示
     *
     * @param id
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
     * 重新加载数据
     */
    public void reFreshData() {
        // Unlike onRefresh, there is no isPullRefresh guard. Resetting both counters makes the
        // answer replace the whole list.
        sumPage = 0;
        currentPage = 0;
        queryUGCVideoList(0, onePage);
        this.mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);

            }
        }, 50);
    }

    /***
     * 刷新
     *
     * @param b
     */
    private void setRefreshing(boolean refreshing) {
        // The pull gesture is disabled while the spinner shows and enabled again when it hides.
        mPullToRefreshView.setRefreshEnable(!refreshing);
        mPullToRefreshView.setRefreshing(refreshing);
    }

    /**
     * 更新某一项目的播放量
     *
     * @param videoId ->String
     */
    public void refreshItemByVideoId(String videoId) {
        // Does nothing unless an item was clicked, which sets detailPlayItem. On success the index
        // is reset to -1, and on a failed or unparsable answer it stays set.
        if (detailPlayItem != -1) {
            String url = "https://api.service.example/user/uploadOneVideo/info.do";
            UserUploadItemRequest request = new UserUploadItemRequest();
            String token = application.getToken();
            request.setToken(token);
            request.setVideoId(videoId);
            String json = request.toJsonString();
            HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
                @Override
                public void httpReqResult(String response) {
                    UserUploadItemResponse res = GsonUtil.parse(response, UserUploadItemResponse.class);
                    if (res != null && res.isSucess()) {
                        VideoFocusItem videoFocusItem = res.getData();
                        // The bounds check guards against the list being reloaded or shrunk
                        // between the click and this answer.
                        if (detailPlayItem >= 0 && detailPlayItem < mList.size() && videoFocusItem != null) {
                            mList.get(detailPlayItem).setPlayCount(videoFocusItem.getPlayCount());
                            // Updates the TextView saved at click time directly, without rebinding
                            // the row.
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

    private TextView gloablPlayCountView;
    private int girdItemWidth = 0;
    /**
     * Largest height-to-width ratio shown in full on phones. Taller images are clamped to this
     * ratio and cropped.
     */
    private final double imgRate = 1.1;
    private Map<String, Integer> imageHeightMap = null;

    /**
     * Binds mList straight from the fragment, so every change to mList must be followed by one of
     * the notify calls above.
     */
    class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ViewHolder> {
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
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent ignores the item root's layout attributes, and
            // RecyclerView supplies default layout params from the layout manager.
            View view = LayoutInflater.from(mAct).inflate(R.layout.ugc_gird_item, null);
            return new ViewHolder(view);
        }

        /**
         * Non-phones prefer imgUrlB. Phones use imgUrlB for position 0 and imgUrlA for the rest.
         * Each choice falls back to imgUrl when empty.
         */
        private String getRealImgUrl(VideoFocusItem item, int position) {
            String realImgUrl;
            if (!isPhone) {
                realImgUrl = StringUtils.isEmpty(item.getImgUrlB()) ? item.getImgUrl() : item.getImgUrlB();
            } else {
                if (position == 0) {
                    realImgUrl = StringUtils.isEmpty(item.getImgUrlB()) ? item.getImgUrl() : item.getImgUrlB();
                } else {
                    realImgUrl = StringUtils.isEmpty(item.getImgUrlA()) ? item.getImgUrl() : item.getImgUrlA();
                }
            }
            return realImgUrl;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final VideoFocusItem item = mList.get(position);
            String realImgUrl = getRealImgUrl(item, position);
            if (isPhone) {// phone
                // Blanks a recycled holder so its previous picture does not show while the new one
                // loads.
                viewHolder.imgPlayer.setImageResource(R.color.white);
                // The item this holder shows now, checked by a bitmap that arrives late.
                viewHolder.itemView.setTag(item);
                // The first time a video is seen on a phone, its bitmap is loaded to learn its
                // size. Later binds reuse the cached height.
                if (imageHeightMap.get(item.getVideoId()) == null) {
                    Glide.with(mAct).load(realImgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            Log.e("dev_log", "UGCRecommendationFragments asBitmap onLoadFailed");
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // The holder was rebound to another item meanwhile: only the height
                            // is cached.
                            if (viewHolder.itemView.getTag() != item) {
                                // Height scales with the item width, multiplying before dividing
                                // in integers. Example: width 500 and a 640 x 360 bitmap give 500
                                // * 360 / 640 = 281.
                                imageHeightMap.put(item.getVideoId(), girdItemWidth * height / width);
                                return;
                            }
                            ViewGroup.LayoutParams lp = viewHolder.imgPlayer.getLayoutParams();
                            lp.height = girdItemWidth * height / width;
                            imageHeightMap.put(item.getVideoId(), lp.height);
                            // Passes the bitmap so fillImage sets it directly instead of loading
                            // the URL again.
                            fillImage(lp, viewHolder, realImgUrl, resource);
                        }
                    });
                } else {
                    ViewGroup.LayoutParams lp = viewHolder.imgPlayer.getLayoutParams();
                    lp.height = imageHeightMap.get(item.getVideoId());
                    // A null bitmap makes fillImage load the URL through Glide with a crossfade.
                    fillImage(lp, viewHolder, realImgUrl, null);
                }
            } else {
                // Non-phone cells keep a fixed size and center-crop whatever is loaded.
                Glide.with(mAct).load(realImgUrl)
                        .centerCrop()
                        .placeholder(R.drawable.cartoon_icon_default)
                        .error(R.drawable.cartoon_icon_default)
                        .into(viewHolder.imgPlayer);
            }

            // head img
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
                    // The position captured at bind time, read later by refreshItemByVideoId to
                    // find the row to update.
                    detailPlayItem = position;
                    gloablPlayCountView = viewHolder.playCount;
                    Intent intent = new Intent(mAct, isPhone ? UploadVideoDetailActivity.class : UploadVideoDetailActivityHD.class);
                    intent.putExtra("videoId", item.getVideoId());
                    mAct.startActivityForResult(intent, OPEN_CATEGORY_CONTENT_RESULT_CODE);
                }
            });
        }

        private void fillImage(ViewGroup.LayoutParams lp, ViewHolder viewHolder, String _imageUrl, Bitmap _resource) {
            // Example: a height of 700 against width 500 gives 1.4 > 1.1, so the height becomes
            // 550 and the image is cropped. A height of 281 gives 0.56, and FIT_XY fills a box
            // that already matches the aspect ratio.
            double heightRatio = (double) lp.height / girdItemWidth;
            if (heightRatio > imgRate) {
                lp.height = (int) (girdItemWidth * imgRate);
                viewHolder.imgPlayer.setLayoutParams(lp);
                viewHolder.imgPlayer.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                viewHolder.imgPlayer.setLayoutParams(lp);
                viewHolder.imgPlayer.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (_resource == null) {
                Glide.with(mAct).load(_imageUrl).placeholder(R.color.white).crossFade().into(viewHolder.imgPlayer);
            } else {
                viewHolder.imgPlayer.setImageBitmap(_resource);
            }
        }

        /**
         * Holds the row's child views, looked up once per inflated row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView imgPlayer; //缩略图
            ImageView imgHead; //播主图
            TextView userName;
            TextView playCount;
            TextView tvPlayer;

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
