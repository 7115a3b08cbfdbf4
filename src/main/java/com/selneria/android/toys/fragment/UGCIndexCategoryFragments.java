/*
 * Shows one category of uploaded videos as a pull-to-refresh grid, loaded page by page from a JSON
 * POST endpoint. reFreshData resets the page counters and fetches the first page, and the
 * next-page listener fetches more pages while currentPage is below sumPage. Each answer fills
 * mList, works out sumPage from the total count the server reports, updates the adapter and turns
 * the spinner off. On phones each cover is measured once to build a staggered layout, and the
 * heights are cached per video id; tablets use a fixed grid. A tap saves the item's position and
 * its play-count view, so refreshItemByVideoId can later update that count from a second request.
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

public class UGCIndexCategoryFragments extends Fragment {
    private static final String TAG = UGCIndexCategoryFragments.class.getSimpleName();

    /**
     * Passed as the request code to startActivityForResult when the detail screen is opened.
     */
    public static final int OPEN_INDEX_CONTENT_RESULT_CODE = 1001;
    private MainFragmentActivity mAct;
    private String categoryId;
    private RefreshRecyclerView mPullToRefreshView;
    private List<VideoFocusItem> mList;
    private GridViewAdapter mAdapter;
    /**
     * Set by a pull gesture and cleared by the answer to that request, so a second pull while
     * loading starts no new request.
     */
    private boolean isPullRefresh = false;
    // The last posted "spinner on" runnable. Each answer removes it, so an answer that comes
    // within its 50 ms does not leave the spinner on.
    private Runnable refreshingRunnable;
    /**
     * Total page count worked out from the server's item count. It stays 0 after an answer
     * reporting no items, so setUserVisibleHint fetches again on every later visit.
     */
    private int sumPage = 0;
    /**
     * Page size: 10 on phones, raised to 12 on tablets in onViewCreated before any request is
     * sent.
     */
    private int onePage = 10;
    /**
     * Pages loaded so far. Only showList raises it, so it grows only when the answer reported
     * items.
     */
    private int currentPage = 0;
    private KidsMindApplication application;
    /**
     * Adapter position of the item last opened, or -1 when no play-count update is waiting.
     */
    private int detailPlayItem = -1;
    private boolean isPhone = true;
    /**
     * True while this tab is shown to the user; showTips shows nothing while it is false.
     */
    private boolean isCurrentDisplay = false;
    /**
     * Play-count view of the holder that was tapped last, updated by refreshItemByVideoId.
     */
    private TextView gloablPlayCountView;
    /**
     * Pixel width every cover is scaled to; phone image heights are derived from it.
     */
    private int girdItemWidth = 0;
    /**
     * Largest height-to-width ratio allowed for a cover. Taller covers are cut down to this ratio
     * and center-cropped.
     */
    private final double imgRate = 1.1;
    /**
     * Maps a video id to its scaled cover height in pixels, so a rebind sets the height at once
     * and does not measure the bitmap again.
     */
    private Map<String, Integer> imageHeightMap = null;

    /**
     * onCreateView reads the id back from these arguments, so the fragment must be built here.
     */
    public static UGCIndexCategoryFragments newInstance(String categoryId) {
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        UGCIndexCategoryFragments fragment = new UGCIndexCategoryFragments();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i("devtag", "UGCIndexCategoryFragment setUserVisibleHint isVisibleToUser=" + isVisibleToUser + ", isVisible()=" + isVisible());
        // Acts only once the fragment's view is visible. A first show with nothing loaded starts
        // the first fetch.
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
        // The host must be a MainFragmentActivity, or this cast throws.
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
        categoryId = getArguments().getString("categoryId");
        return inflater.inflate(R.layout.refresh_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The list is created here, so the adapter and the request callbacks depend on
        // onViewCreated having run first.
        mList = new ArrayList<VideoFocusItem>();
        //下拉刷新
        mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.recycle_refresh);
        //下拉的样式
        mPullToRefreshView.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mAdapter = new GridViewAdapter();
        mPullToRefreshView.setAdapter(mAdapter);
        imageHeightMap = new HashMap<>();

        int columns = getResources().getInteger(R.integer.gridview_phone_columns);//手机屏栏数
        if (!ScreenUtils.isPhone(getActivity())) {
            columns = getResources().getInteger(R.integer.gridview_pad_columns);//平板屏栏数
        }
        int paddingItem = getResources().getDimensionPixelOffset(R.dimen.gridview_spacing);
        int screenWidth = ScreenUtils.getWidthPixels(mAct);
        girdItemWidth = getResources().getDimensionPixelOffset(R.dimen.ITEM_NORMAL_SIZE);
        // The decoration puts paddingItem on both sides of each item, so each column takes its
        // width plus 2×paddingItem. For example, a 1080 px screen with 3 columns of 300 px and a
        // 10 px gap gives (1080−900−60)/2 = 60 px of side padding.
        int padding = (screenWidth - girdItemWidth * columns - paddingItem * columns * 2) / 2;
        // On tablets, a leftover of under 40 px drops one column and doubles the gap. For example,
        // 1280 px with 4×300 px and an 8 px gap leaves 1280−1200−48 = 32, so the grid becomes 3
        // columns with a 16 px gap and (1280−900−96)/2 = 142 px of padding.
        if (!isPhone && (screenWidth - girdItemWidth * columns - (columns - 1) * 2 * Math.abs(paddingItem) < 40)) {
            columns = columns - 1;
            paddingItem = paddingItem + paddingItem;
            padding = (screenWidth - girdItemWidth * columns - paddingItem * columns * 2) / 2;
        }
        mPullToRefreshView.setPadding(padding, 0, padding, 0);
        // Adds the same space on all four sides of every item.
        mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));
        ((ToysFragments) getParentFragment()).changeTabLayoutMarginLeft(padding + paddingItem);

        if (isPhone) {
            // Phone items have different heights, so a staggered grid is used, and
            // GAP_HANDLING_NONE keeps items from being moved to fill gaps.
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mPullToRefreshView.setLayoutManager(manager);
        } else {
            // A tablet page holds 12 items, a multiple of the usual tablet column count.
            onePage = 12;
            GridLayoutManager manager = new GridLayoutManager(getActivity(), columns);
            // 设置头部和底部占用columnCount列
            HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(mPullToRefreshView.getHeaderAdapter(), manager.getSpanCount());
            manager.setSpanSizeLookup(lookup);
            mPullToRefreshView.setLayoutManager(manager);
        }


        //下拉监听
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Extra pull gestures are ignored until the answer clears the flag.
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    reFreshData();
                }
            }
        });

        //上拉监听
        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                // The start index is the count already loaded. After 2 pages of 10, the next
                // request starts at 20. Once every page is in, load-more is switched off and the
                // last-page tip is shown.
                if (currentPage < sumPage) {
                    queryUGCVideoList((currentPage * onePage), onePage);
                    //显示正在刷新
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
    }

    /**
     * Posts the token, category id, start index and item count as JSON. The callback merges the
     * answer into mList.
     */
    private void queryUGCVideoList(int startIndex, int offset) {
        UserFocusRequest mRequest = new UserFocusRequest();
        String url = "https://api.videoapp.example/video/public/category/video/list.do";
        mRequest.setToken(application.getToken());
        mRequest.setCategoryId(categoryId);
        mRequest.setStartIndex(startIndex);
        mRequest.setOffset(offset);
        String json = mRequest.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                // An answer that cannot be parsed or is not a success shows the timeout tip and
                // leaves the list as it was.
                VideoFocusResponse res = GsonUtil.parse(response, VideoFocusResponse.class);
                if (res != null && res.isSucess()) {
                    int resultCount = res.getData().getCounts();
                    boolean hasClear = false;
                    // A first-page answer clears the list before adding, so a refresh replaces the
                    // items instead of appending to them. When the server reports zero items, the
                    // list is cleared and the grid redrawn empty.
                    if (currentPage == 0) {
                        mList.clear();
                        hasClear = true;
                    }
                    if (resultCount > 0) {
                        mList.addAll(res.getData().getList());
                        // Ceiling division. 25 items with 10 per page gives 2 + 1 = 3 pages, and
                        // 20 items gives exactly 2.
                        sumPage = resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1);
                        if (sumPage == 0 && resultCount > 0) {
                            sumPage = 1;
                        }
                        // Passes the number of items actually received, so the inserted range
                        // matches how much the list grew.
                        showList(res.getData().getList().size(), hasClear);
                    } else if (resultCount == 0) {
                        showTips(R.string.no_data);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showTips(R.string.visit_timeout);
                    mAdapter.notifyDataSetChanged();
                }
                // Runs for every answer: it clears the pull flag, drops the spinner runnable if it
                // has not fired yet, and turns the spinner off.
                isPullRefresh = false;
                mPullToRefreshView.removeCallbacks(refreshingRunnable);
                setRefreshing(false);
            }
        });
    }

    /**
     * Counts the page as loaded and redraws the list. After a clear the whole data set is redrawn;
     * otherwise only the new tail is announced. For example, a list of 20 after adding 10 reports
     * items 10 to 19 as inserted.
     */
    private void showList(int range, boolean hasClear) {
        currentPage++;
        Log.e("devtag", "currentPage=" + currentPage + ", sumPage=" + sumPage);
        isPullRefresh = false;
        if (hasClear) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyItemRangeInserted(mList.size() - range, range);
        }
        mPullToRefreshView.refreshComplete();
        // Switches load-more back on, since the next-page listener turns it off at the last page.
        mPullToRefreshView.setLoadMoreEnable(true);
    }

    /**
     * Shows the message only on the tab that is on screen, with the text colored and centered.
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
     * Resetting both counters makes the answer clear the list first. The spinner is posted 50 ms
     * later and removed by the answer.
     */
    public void reFreshData() {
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
     * The pull gesture is turned off while the spinner is on and back on when it stops.
     */
    private void setRefreshing(boolean refreshing) {
        mPullToRefreshView.setRefreshEnable(!refreshing);
        mPullToRefreshView.setRefreshing(refreshing);
    }

    /**
     * Does nothing unless an item was opened. It fetches that one video and copies its play count
     * into both the list item and the saved view. The position is checked against the list size
     * because a refresh may have shrunk the list in the meantime. detailPlayItem stays set after
     * an answer that is not a success.
     */
    public void refreshItemByVideoId(String videoId) {
        if (detailPlayItem != -1) {
            String url = "https://api.videoapp.example/user/uploadOneVideo/info.do";
            UserUploadItemRequest mRequest = new UserUploadItemRequest();
            String token = application.getToken();
            mRequest.setToken(token);
            mRequest.setVideoId(videoId);
            String json = mRequest.toJsonString();
            HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
                @Override
                public void httpReqResult(String response) {
                    UserUploadItemResponse res = GsonUtil.parse(response, UserUploadItemResponse.class);
                    if (res != null && res.isSucess()) {
                        VideoFocusItem videoFocusItem = res.getData();
                        if (detailPlayItem < 0 || detailPlayItem >= mList.size() || videoFocusItem == null) {
                            detailPlayItem = -1;
                            return;
                        }
                        mList.get(detailPlayItem).setPlayCount(videoFocusItem.getPlayCount());
                        gloablPlayCountView.setText(AppUtils.convertNumToWan(videoFocusItem.getPlayCount()));
                        detailPlayItem = -1;
                    }
                }
            });

        }
    }

    /**
     * Binds mList to grid cells; the item count is the list size.
     */
    class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ViewHolder> {

        /**
         * The id is the position, so it changes when items move.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public GridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mAct).inflate(R.layout.ugc_gird_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Tablets prefer the B image. On phones the first cell prefers B and the other cells
         * prefer A. An empty preferred URL falls back to getImgUrl.
         */
        private String getRealImgUrl(VideoFocusItem item, int position) {
            String imgUrl = null;
            if (!isPhone) {
                imgUrl = StringUtils.isEmpty(item.getImgUrlB()) ? item.getImgUrl() : item.getImgUrlB();
            } else {
                if (position == 0) {
                    imgUrl = StringUtils.isEmpty(item.getImgUrlB()) ? item.getImgUrl() : item.getImgUrlB();
                } else {
                    imgUrl = StringUtils.isEmpty(item.getImgUrlA()) ? item.getImgUrl() : item.getImgUrlA();
                }
            }
            return imgUrl;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final VideoFocusItem item = mList.get(position);
            final String realImgUrl = getRealImgUrl(item, position);
            if (isPhone) {
                // The white fill hides the cover a recycled holder showed before.
                viewHolder.imgPlayer.setImageResource(R.color.white);
                // The item this holder shows now, checked by a bitmap that arrives late.
                viewHolder.itemView.setTag(item);
                // With no height cached, the bitmap is loaded first to measure it. For example, a
                // 640×480 cover in a 300 px cell gets a height of 300×480/640 = 225. Multiplying
                // before dividing keeps the integer result exact enough.
                if (imageHeightMap.get(item.getVideoId()) == null) {
                    Glide.with(mAct).load(realImgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            Log.e("devtag", "UGCIndexCategoryFragments asBitmap onLoadFailed");
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // The holder was rebound to another item meanwhile: only the height
                            // is cached.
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
                    // With a height already cached, the cell is sized at once and fillImage loads
                    // the image itself.
                    ViewGroup.LayoutParams lp = viewHolder.imgPlayer.getLayoutParams();
                    lp.height = imageHeightMap.get(item.getVideoId());
                    fillImage(lp, viewHolder, realImgUrl, null);
                }
            } else {
                // Tablet cells have a fixed size, so the cover is just center-cropped, with a
                // default picture shown while loading or on error.
                Glide.with(mAct).load(realImgUrl).centerCrop().placeholder(R.drawable.cartoon_icon_default).error(R.drawable.cartoon_icon_default).into(viewHolder.imgPlayer);
            }
            // The avatar is cropped to a circle, with a default head image while loading or on
            // error.
            Glide.with(mAct).load(item.getUserHeadImgUrl()).centerCrop().bitmapTransform(new GlideCircleTransform(mAct)).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(viewHolder.imgHead);
            viewHolder.tvPlayer.setText(item.getVideoDescription());
            viewHolder.userName.setText(item.getUserName());
            viewHolder.playCount.setText(AppUtils.convertNumToWan(item.getPlayCount()));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the position and this holder's play-count view for
                    // refreshItemByVideoId. The detail screen is started through the activity, so
                    // that activity gets the result.
                    detailPlayItem = position;
                    gloablPlayCountView = viewHolder.playCount;
                    Class<?> clazz = isPhone ? UploadVideoDetailActivity.class : UploadVideoDetailActivityHD.class;
                    Intent intent = new Intent(mAct, clazz);
                    intent.putExtra("videoId", item.getVideoId());
                    mAct.startActivityForResult(intent, OPEN_INDEX_CONTENT_RESULT_CODE);
                }
            });
        }

        /**
         * Caps the height at imgRate × width. For example, with a 300 px width, a height of 450
         * (ratio 1.5) becomes 330 and is center-cropped, while a height of 225 (ratio 0.75) is
         * kept and stretched with FIT_XY. A bitmap passed in is shown as it is; a null one makes
         * Glide load the URL with a crossfade.
         */
        private void fillImage(ViewGroup.LayoutParams lp, final ViewHolder viewHolder, String _imageUrl, Bitmap _resource) {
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
         * Looks up the child views once so each bind reuses them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView imgPlayer;//视频图片
            ImageView imgHead;//头像
            TextView userName;//名称
            TextView playCount;//观看次数
            TextView tvPlayer;//视频描述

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

    // 间距
    class PaddingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Space in pixels added on every side of each item.
         */
        private int mSpace;

        public PaddingItemDecoration(int space) {
            this.mSpace = space;
        }

        /**
         * Each item gets mSpace on all sides, so two neighbors sit 2×mSpace apart, which the
         * padding formula in onViewCreated allows for.
         */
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
