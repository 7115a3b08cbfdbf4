/*
 * Shows a profile page: a header with avatar and name, four counters, a follow toggle, and a paged
 * grid of uploaded videos. onCreate measures the screen and calls initUI, which calls
 * initListener; that builds the grid and makes the first page request. onResume redraws the header
 * and fetches the counters, and for another user's page it then checks the follow relation. State
 * shared across the callbacks: userId (empty means the signed-in user's own page), the paging
 * fields currentPage, sumPage and onePage, and detailPlayItem with gloablPlayCountView, which
 * update one cell's play count after returning from the detail screen.
 */
package com.selneria.android.toys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selneria.android.toys.entity.ProfileItem;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.entity.UserInfoResponse;
import com.selneria.android.toys.entity.UserUploadItemRequest;
import com.selneria.android.toys.entity.UserUploadItemResponse;
import com.selneria.android.toys.entity.VideoAllCountResponse;
import com.selneria.android.toys.entity.VideoFavoriteRequest;
import com.selneria.android.toys.entity.VideoFocusItem;
import com.selneria.android.toys.entity.VideoFocusResponse;
import com.selneria.android.toys.impl.OnSucessListener;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.views.refresh.HeaderSpanSizeLookup;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalQzoneActivity extends AppCompatActivity {

    /**
     * Set in onCreate before initUI runs. It chooses the orientation, the layout manager, the
     * cover image variant, the detail activity and the exit button size.
     */
    public boolean isPhone = true;

    private RefreshRecyclerView mPullToRefreshView;
    /**
     * True while a pull-to-refresh request is pending, so further pull gestures are ignored until
     * the response resets it.
     */
    private boolean isPullRefresh = false;
    // 请求 50 毫秒后才显示刷新圈；在这之前到的回应把它取消
    private final Runnable mShowRefreshing = new Runnable() {
        @Override
        public void run() {
            setRefreshing(true);
        }
    };
    /**
     * Backing list for GridViewAdapter. It is cleared only when a first-page response arrives, and
     * pages are appended in order after that.
     */
    private List<VideoFocusItem> mList;
    private ProgressBar mProgressLoading;
    private GridViewAdapter mAdapter;
    private int sumPage = 0;// 总的页数
    private int onePage = 10;// 每页显示的最大的数量
    /**
     * Counts pages already loaded. The next request starts at currentPage * onePage, and the same
     * product is used to drop responses that no longer match the paging state.
     */
    private int currentPage = 0;// 当前页面, 从0开始

    /**
     * Adapter position of the cell opened for detail. -1 means no refresh is pending on return.
     */
    private int detailPlayItem = -1;
    private int screenWidth = 0;

    /**
     * Holds the "userId" extra, or null when it matches the signed-in id. Empty or null selects
     * token-based own-profile requests; any other value selects requests about that user.
     */
    private String userId = "";
    /**
     * Blocks a second follow or unfollow request while one is pending. It is restored in the
     * response callback on success and on failure.
     */
    private boolean attentionEnable = true;
    private boolean isFocusUser = false;

    private ImageView img_head;
    private TextView tv_head;
    private int girdItemWidth = 0;
    /**
     * Cap on cover height as a multiple of the cell width; fillImage clamps taller images to it.
     */
    private final double imgRate = 1.1;
    /**
     * Maps video id to the cover height computed for the cell width, so rebinding a recycled cell
     * can size it without decoding the bitmap again.
     */
    private Map<String, Integer> imageHeightMap = null;
    private ImageView no_attention;

    private TextView score_sum, upload_sum, fensi_sum, focus_sum;
    private LinearLayout fensi_action, focus_action;
    private ImageView attention_icon;
    private TextView attention_title;


    /**
     * Runs on every return to the page. initHeadImage hides the follow controls first, and they
     * reappear only if the relation query made inside queryVideoAllCount succeeds.
     */
    @Override
    public void onResume() {
        super.onResume();
        initHeadImage();
        queryVideoAllCount();
        BaiduUtils.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The phone check fixes both the orientation and isPhone. initUI and initListener read
        // isPhone, so it must be set before them.
        if (ScreenUtils.isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPhone = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPhone = false;
        }

        // If the passed id equals the signed-in user's id, userId becomes null so the page behaves
        // as the user's own profile.
        userId = getIntent().getStringExtra("userId");
        String tokenUserId = ((KidsMindApplication) getApplication()).getUserId() + "";
        if (tokenUserId.equals(userId)) {
            userId = null;
        }
        setContentView(R.layout.personal_qzone_activity);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // 屏幕宽度（像素）
        screenWidth = metric.widthPixels;
        // 屏幕高度（像素）
        int height = metric.heightPixels;
        // 屏幕密度 DPI
        int densityDpi = metric.densityDpi;
        Log.e("liqy", "width=" + screenWidth + ", height=" + height + ", densityDpi=" + densityDpi);
        // initUI runs last because initListener uses screenWidth, measured just above, to compute
        // the grid padding.
        initUI();
    }

    private void initUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        attention_icon = (ImageView) findViewById(R.id.attention_icon);
        attention_title = (TextView) findViewById(R.id.attention_title);

        score_sum = (TextView) findViewById(R.id.score_sum);
        upload_sum = (TextView) findViewById(R.id.upload_sum);
        fensi_sum = (TextView) findViewById(R.id.fensi_sum);
        focus_sum = (TextView) findViewById(R.id.focus_sum);

        fensi_action = (LinearLayout) findViewById(R.id.fensi_action);
        focus_action = (LinearLayout) findViewById(R.id.focus_action);

        fensi_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduUtils.onEvent(PersonalQzoneActivity.this, "click_personal_fensi_list", getResources().getString(R.string.my_fensi));
                // 粉丝列表
                Intent intent = new Intent(PersonalQzoneActivity.this, VideoFansListActivity.class);
                if (!StringUtils.isEmpty(userId)) {
                    intent.putExtra("userId", userId);
                }
                PersonalQzoneActivity.this.startActivity(intent);
            }
        });

        focus_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduUtils.onEvent(PersonalQzoneActivity.this, "click_personal_focus_list", getResources().getString(R.string.my_focus));
                // 关注列表
                Intent intent = new Intent(PersonalQzoneActivity.this, VideoFocusListActivity.class);
                if (!StringUtils.isEmpty(userId)) {
                    intent.putExtra("userId", userId);
                }
                PersonalQzoneActivity.this.startActivity(intent);
            }
        });

        attention_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAttentionAbout();
            }
        });
        attention_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAttentionAbout();
            }
        });

        tv_head = (TextView) findViewById(R.id.tv_head);
        img_head = (ImageView) findViewById(R.id.img_head);

        score_sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfo();
            }
        });
        tv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfo();
            }
        });
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfo();
            }

        });
        View exit_btn = findViewById(R.id.exit_btn);
        // On tablets the exit button's first child is resized to the landscape dimensions; this
        // assumes exit_btn is a ViewGroup with at least one child.
        if (!isPhone) {
            View sub_btn = ((ViewGroup) exit_btn).getChildAt(0);
            ViewGroup.LayoutParams lp = sub_btn.getLayoutParams();
            lp.width = getResources().getDimensionPixelSize(R.dimen.global_exit_button_width_land);
            lp.height = getResources().getDimensionPixelSize(R.dimen.global_exit_button_height_land);
            sub_btn.setLayoutParams(lp);
        }
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        no_attention = (ImageView) findViewById(R.id.no_attention);

        mProgressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        mPullToRefreshView = (RefreshRecyclerView) findViewById(R.id.list);
        // 设置progress条的颜色。
        mPullToRefreshView.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The list must exist before initListener attaches the adapter, since getItemCount reads
        // it.
        mList = new ArrayList<VideoFocusItem>();
        initListener();
    }

    /**
     * Opens the profile editor only on the user's own page (userId empty). On another user's page
     * the header taps do nothing.
     */
    private void openUserInfo() {
        if (StringUtils.isEmpty(userId)) {
            Intent intent = new Intent(this, BaseActivity.class);
            intent.putExtra("name", 12); // 打开用户信息界面
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    /**
     * Returns RESULT_OK with an empty Intent to the caller, then finishes.
     */
    private void closeActivity() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Gson target for the relation payload. isfriend arrives as a string and is turned into a
     * boolean by isFocusUser.
     */
    class IsFocusUser {
        private String isfriend;

        public String getIsfriend() {
            return isfriend;
        }

        public void setIsfriend(String isfriend) {
            this.isfriend = isfriend;
        }
    }

    /**
     * Response wrapper for the relation query; only code and data are read.
     */
    class IsFocusUserResponse {
        private int code;
        private IsFocusUser data;
        private String message;

        /**
         * Only code 200 counts as success. Any other code leaves the follow controls hidden.
         */
        public boolean success() {
            return code == 200;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Fetches points, uploads, fans and follows for the page's user. On the UI it fills the four
     * counters, falling back to zeros when parsing or the request fails.
     */
    private void queryVideoAllCount() {
        String url = "https://api.app.example/myHomepage/count.do";
        UserFocusRequest request = new UserFocusRequest();

        String token = ((KidsMindApplication) getApplication()).getToken();
        // The own page identifies itself by token, another user's page by userId, never by both.
        if (StringUtils.isEmpty(userId)) {
            request.setToken(token);
        } else {
            request.setUserId(userId);
        }

        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                VideoAllCountResponse res = GsonUtil.parse(response, VideoAllCountResponse.class);
                if (res != null && res.isSucess()) {
                    score_sum.setText(res.getData().getIntegrationCount() + "积分");
                    upload_sum.setText(res.getData().getReleaseCount() + "");
                    fensi_sum.setText(res.getData().getFansCount() + "");
                    focus_sum.setText(res.getData().getAttentionCount() + "");

                } else {
                    score_sum.setText("0积分");
                    upload_sum.setText("0");
                    fensi_sum.setText("0");
                    focus_sum.setText("0");
                }

                // The relation query is chained here, so the fans counter already has text before
                // the follow toggle becomes visible. doAttentionItem depends on this because it
                // parses that text.
                if (!StringUtils.isEmpty(userId)) {
                    isFocusUser();
                }
            }
        });
    }

    /**
     * Asks whether the signed-in user follows userId. It sends the token and the target id, and on
     * success shows the toggle in its followed or unfollowed form.
     */
    private void isFocusUser() {
        String url = "https://api.app.example/user/isfriend.do";
        IsFocusUserRequest request = new IsFocusUserRequest();

        String token = ((KidsMindApplication) getApplication()).getToken();
        request.setToken(token);
        request.setUserId(userId);

        String json = request.toJsonString();

        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                IsFocusUserResponse res = GsonUtil.parse(response, IsFocusUserResponse.class);
                if (res != null && res.success()) {

                    // Boolean.valueOf yields true only for "true", ignoring case. Null or any
                    // other string means not followed.
                    isFocusUser = Boolean.valueOf(res.data.getIsfriend());
                    attention_title.setVisibility(View.VISIBLE);
                    attention_icon.setVisibility(View.VISIBLE);
                    if (isFocusUser) {
                        attention_title.setText("已关注");
                        attention_icon.setImageResource(R.drawable.icon_attentioned);
                    } else {
                        attention_title.setText("加关注");
                        attention_icon.setImageResource(R.drawable.icon_attention);
                    }
                }
            }
        });
    }

    /**
     * Entry point for both follow controls. Unfollowing needs confirmation in a dialog; following
     * sends the request at once. Nothing happens on the own page, where userId is null.
     */
    private void addAttentionAbout() {

        if (userId != null) {
            if (isFocusUser) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.unfocus_tips)).setMessage(getString(R.string.canel_attention_msg));
                builder.setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doAttentionItem();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            } else {
                doAttentionItem();
            }

        }
    }

    /**
     * Request body for the relation query; serialized with toJsonString from ProtocolRequest.
     */
    class IsFocusUserRequest extends ProtocolRequest {
        private String token;
        private String userId;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Toggles the follow relation. The request type is read from the current isFocusUser, and the
     * local state is flipped only after the server reports success.
     */
    private void doAttentionItem() {
        // Taps that arrive while a request is in flight are dropped.
        if (attentionEnable) {
            attentionEnable = false;
            String url = "https://api.app.example/video/attention.do";
            VideoFavoriteRequest request = new VideoFavoriteRequest();

            String token = ((KidsMindApplication) getApplication()).getToken();
            request.setToken(token);
            request.setUserId(userId);

            // "unattention" when currently followed, otherwise "attention". The same value is sent
            // as the analytics label below.
            request.setType(isFocusUser ? "unattention" : "attention");
            if (isFocusUser) {
                BaiduUtils.onEvent(this, "user_upload_video_unfocus", request.getType());
            } else {
                BaiduUtils.onEvent(this, "user_upload_video_focus", request.getType());
            }
            String json = request.toJsonString();

            HttpConnector.getInstance().httpPost(url, json,
                    new IPostListener() {

                        @Override
                        public void httpReqResult(String response) {
                            UserInfoResponse res = GsonUtil.parse(
                                    response, UserInfoResponse.class);

                            if (res != null && res.success()) {
                                // Raises a static flag on MainFragmentActivity once the relation
                                // has changed.
                                MainFragmentActivity.isNeedRefreshNotice = true;

                                // The state is flipped here and not before the request, so a
                                // failed call leaves the toggle as it was.
                                isFocusUser = !isFocusUser;
                                if (!isFocusUser) {
                                    showTips(R.string.unfocus_success);
                                } else {
                                    showTips(R.string.focus_success);
                                }
                                if (isFocusUser) {
                                    attention_title.setText("已关注");
                                    attention_icon.setImageResource(R.drawable.icon_attentioned);
                                    // Follower count is adjusted locally instead of refetched. For
                                    // example, text "7" becomes "8" on follow and "6" on unfollow.
                                    fensi_sum.setText((Integer.valueOf(fensi_sum.getText().toString().trim()) + 1) + "");
                                } else {
                                    attention_title.setText("加关注");
                                    attention_icon.setImageResource(R.drawable.icon_attention);
                                    fensi_sum.setText((Integer.valueOf(fensi_sum.getText().toString().trim()) - 1) + "");
                                }

                            } else {
                                showTips(R.string.visit_timeout);
                            }
                            // Re-enabled after either outcome, so the next tap can send a new
                            // request.
                            attentionEnable = true;
                        }
                    });
        }
    }

    /**
     * Shows a short message anchored to the list, with the text centered and recolored through the
     * design library's snackbar_text view.
     */
    private void showTips(int id) {
        Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.primary));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        snack.show();
    }

    /**
     * Restarts paging from offset 0. The list is cleared only when this first page's response
     * lands, so old items stay visible meanwhile.
     */
    public void reFreshData() {
        sumPage = 0; // 总的页数
        currentPage = 0; // 当前页面, 从0开始
        queryUserVerifyAndNoList(0, onePage);
        // The spinner shows only if no response arrives within 50 ms; the response handler cancels
        // this callback.
        mPullToRefreshView.postDelayed(mShowRefreshing, 50);
    }

    /**
     * Builds the adapter, column count, padding and layout manager, registers the refresh and
     * next-page listeners, and loads the first page.
     */
    private void initListener() {
        mAdapter = new GridViewAdapter();
        mPullToRefreshView.setAdapter(mAdapter);
        // Phone and tablet column counts come from integer resources; tablets then use the pad
        // value.
        int columns = getResources().getInteger(R.integer.gridview_phone_columns);

        if (!ScreenUtils.isPhone(this)) {
            columns = getResources().getInteger(R.integer.gridview_pad_columns);
        }
        imageHeightMap = new HashMap<>();
        int paddingItem = getResources().getDimensionPixelOffset(R.dimen.gridview_spacing);
        girdItemWidth = getResources().getDimensionPixelOffset(R.dimen.ITEM_NORMAL_SIZE);

        // Each cell is girdItemWidth plus paddingItem on both sides, and the leftover width is
        // split between the list's side padding. Example: 1080 px wide, 300 px cells, 3 columns,
        // 10 px spacing gives (1080 - 900 - 60) / 2 = 60.
        int padding = (screenWidth - (girdItemWidth * columns) - paddingItem * columns * 2) / 2;
        Log.e("liqy", "PersonalQzoneActivity " + "screenWidth=" + screenWidth + ", screenHeight=" + ScreenUtils.getHeightPixels(this));
        Log.e("liqy", "PersonalQzoneActivity " + "girdItemWidth*columns=" + girdItemWidth * columns);
        Log.e("liqy", "PersonalQzoneActivity " + "(columns-1)*2*padding=" + (columns - 1) * 2 * padding);

        // On tablets, if less than 40 px is left after the cells and inner gaps, one column is
        // dropped. Example: 1920 px, 400 px cells, 5 columns leaves a negative margin, so 4
        // columns are used.
        if (!isPhone
                && (screenWidth - (girdItemWidth * columns)) - (columns - 1) * 2 * Math.abs(paddingItem) < 40) {
            columns = columns - 1;
            padding = (screenWidth - (girdItemWidth * columns) - paddingItem * columns * 2) / 2;
            // Spacing is doubled only after the padding has been recomputed, so the padding uses
            // the single spacing while the decoration uses the doubled one.
            paddingItem = paddingItem + paddingItem;
        }

        mPullToRefreshView.setPadding(padding, 0, padding, 0);

        // Gives every cell the same spacing on all four sides, so adjacent cells are separated by
        // twice that spacing.
        mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));
        if (isPhone) {
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(columns,
                    StaggeredGridLayoutManager.VERTICAL);
            // Phones use a staggered grid because cover heights vary per image. Gap handling is
            // off, so items are not reshuffled between columns.
            manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mPullToRefreshView.setLayoutManager(manager);
        } else {
            // Tablets load 12 per page. This is set before the reFreshData call at the end, so the
            // first request already uses it.
            onePage = 12;
            GridLayoutManager manager = new GridLayoutManager(this, columns);
            // Looks up span sizes through the list's header adapter and the manager's span count.
            HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(mPullToRefreshView.getHeaderAdapter(),
                    manager.getSpanCount());
            manager.setSpanSizeLookup(lookup);
            mPullToRefreshView.setLayoutManager(manager);
        }

        // 刷新事件
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    reFreshData();
                }
            }
        });

        // 加载数据
        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {

                // 如果当前页面<总的页数
                if (currentPage < sumPage) {
                    // Requests the next page's offset. Example: with 2 pages loaded and 10 per
                    // page, it asks from index 20.
                    queryUserVerifyAndNoList(currentPage * onePage, onePage);
                    mPullToRefreshView.postDelayed(mShowRefreshing, 50);
                } else {
                    // Once all pages are loaded, load-more stays off until showList turns it on
                    // again after a successful page.
                    mPullToRefreshView.setLoadMoreEnable(false);
                    showTips(R.string.is_last_page);
                }
            }
        });

        // The first load happens here, after the layout manager and onePage are final.
        reFreshData();
    }

    /**
     * Turns pull-to-refresh off while the spinner shows and back on when it stops.
     */
    private void setRefreshing(boolean refreshing) {
        mPullToRefreshView.setRefreshEnable(!refreshing);
        mPullToRefreshView.setRefreshing(refreshing);
    }

    /**
     * 分页查询用户上传的视频列表
     *
     * @param startIndex 起始位置
     * @param offset     每页数量
     */
    private void queryUserVerifyAndNoList(final int startIndex,
                                          final int offset) {
        // Pages through the page user's uploaded videos. The own page sends the token, another
        // user's page sends userId with type "review".
        String url = "https://api.app.example/user/ownUnreviewedVideo/list.do";
        UserFocusRequest request = new UserFocusRequest();

        String token = ((KidsMindApplication) getApplication()).getToken();
        if (StringUtils.isEmpty(userId)) {
            request.setToken(token);
        } else {
            request.setUserId(userId);
            request.setType("review");
        }
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json,
                new IPostListener() {

                    @Override
                    public void httpReqResult(String response) {
                        // 刷新前请求的那一页的回应不要了，刷新的回应随后就到
                        if (startIndex != currentPage * onePage) {
                            // A stale page is dropped here without touching the spinner or flags,
                            // and the newer request's response clears them. Example: page 2 was
                            // requested from index 10, then a refresh reset currentPage to 0, so
                            // 10 != 0 and that page is ignored.
                            return;
                        }
                        VideoFocusResponse res = GsonUtil.parse(
                                response, VideoFocusResponse.class);
                        if (res != null && res.isSucess()) {
                            // Counts is the server's total number of items, not the size of this
                            // page; it drives the page count.
                            int resultCount = res.getData().getCounts();

                            boolean hasClear = false;
                            // A currentPage of 0 marks the first page of a fresh load, so the old
                            // items are replaced instead of appended to.
                            if (currentPage == 0) {
                                mList.clear();
                                hasClear = true;
                            }

                            if (resultCount > 0) {
                                mList.addAll(res.getData().getList());
                                // Ceiling division. Example: 25 items at 10 per page gives 2 + 1 =
                                // 3 pages, and 20 items gives exactly 2.
                                sumPage = resultCount
                                        / onePage
                                        + (resultCount % onePage == 0 ? 0
                                        : 1);
                                if (sumPage == 0
                                        && resultCount > 0) {
                                    sumPage = 1;
                                }
                                // Passes this page's item count so showList can announce only the
                                // inserted range.
                                showList(res.getData().getList().size(), hasClear);
                            } else if (resultCount == 0) {
                                // Zero results show the empty placeholder. The list was already
                                // cleared if this was the first page.
                                no_attention.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On a parse or server failure the current items stay, and the adapter
                            // is told to redraw.
                            showTips(R.string.visit_timeout);
                            mAdapter.notifyDataSetChanged();
                        }

                        // Common cleanup for every response that passed the staleness check: hide
                        // the initial loader, allow pulls, cancel the pending spinner and stop
                        // refreshing.
                        mProgressLoading.setVisibility(View.GONE);
                        isPullRefresh = false;
                        mPullToRefreshView.removeCallbacks(mShowRefreshing);
                        setRefreshing(false);

                    }
                });
    }

    /**
     * Called only after a page with items has been appended. It advances currentPage, so the next
     * startIndex and the staleness check move forward one page.
     */
    private void showList(int range, boolean hasClear) {
        no_attention.setVisibility(View.GONE);

        // 当页+1
        currentPage++;
        Log.e("liqy", "currentPage=" + currentPage + ", sumPage=" + sumPage);
        isPullRefresh = false;

        if (hasClear) {
            mAdapter.notifyDataSetChanged();
        } else {
            // Announces only the appended block. Example: 20 items after adding 10 inserts
            // positions 10 to 19.
            mAdapter.notifyItemRangeInserted(mList.size() - range, range);
        }

        mPullToRefreshView.refreshComplete();
        mPullToRefreshView.setLoadMoreEnable(true);
    }

    /**
     * Binds mList into cells showing the cover, uploader avatar, name, description and play count.
     * Tapping a cell opens the detail screen for a result.
     */
    class GridViewAdapter extends
            RecyclerView.Adapter<GridViewAdapter.ViewHolder> {

        public GridViewAdapter() {
        }

        /**
         * Item ids equal positions, so they are not stable once the list is cleared or reordered.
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
        public PersonalQzoneActivity.GridViewAdapter.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(
                    PersonalQzoneActivity.this).inflate(
                    R.layout.personal_gird_item, null);
            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView imgPlayer;
            ImageView imgHead;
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

        /**
         * Picks the cover variant. Tablets and the first phone cell use the B image, other phone
         * cells use the A image, and an empty variant falls back to the plain image URL.
         */
        private String getRealImgUrl(VideoFocusItem item, int position) {
            if (!isPhone) {
                return StringUtils.isEmpty(item.getImgUrlB()) ? item.getImgUrl() : item.getImgUrlB();
            } else if (position == 0) {
                return StringUtils.isEmpty(item.getImgUrlB()) ? item.getImgUrl() : item.getImgUrlB();
            }

            return StringUtils.isEmpty(item.getImgUrlA()) ? item.getImgUrl() : item.getImgUrlA();
        }

        @Override
        public void onBindViewHolder(GridViewAdapter.ViewHolder viewHolder, final int position) {

            final VideoFocusItem item = mList.get(position);
            final String realImgUrl = getRealImgUrl(item, position);
            // The video id in the tag tells a finished asynchronous load whether this cell still
            // shows the same video.
            viewHolder.itemView.setTag(item.getVideoId());
            if (isPhone) {
                // Blanks the cover first, so a recycled cell does not show the previous video's
                // image while the new one loads.
                viewHolder.imgPlayer.setImageResource(R.color.white);
                // The first bind of a video decodes the bitmap to learn its aspect ratio; later
                // binds use the cached height.
                if (imageHeightMap.get(item.getVideoId()) == null) {
                    Glide.with(PersonalQzoneActivity.this).load(realImgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            Log.e("liqy", "PersonalQzoneActivity asBitmap onLoadFailed");
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            ViewGroup.LayoutParams lp = viewHolder.imgPlayer.getLayoutParams();
                            // Height is scaled to the cell width with integer math. Example: 300
                            // px cells and a 640x480 bitmap give 300 * 480 / 640 = 225.
                            imageHeightMap.put(item.getVideoId(), girdItemWidth * height / width);
                            // 这一格已经换给别的视频了：只记下高度
                            if (!item.getVideoId().equals(viewHolder.itemView.getTag())) {
                                return;
                            }
                            // The cached height is read back here, and fillImage may then clamp
                            // it.
                            lp.height = imageHeightMap.get(item.getVideoId());
                            fillImage(lp, viewHolder, realImgUrl, resource);
                        }
                    });
                } else {
                    // Cached path: the height is known, so fillImage loads the image through Glide
                    // with a white placeholder and a cross-fade.
                    ViewGroup.LayoutParams lp = viewHolder.imgPlayer.getLayoutParams();
                    lp.height = imageHeightMap.get(item.getVideoId());
                    fillImage(lp, viewHolder, realImgUrl, null);
                }
            } else {
                // Tablets use a fixed-size, center-cropped cover with a default drawable as
                // placeholder and on error.
                Glide.with(PersonalQzoneActivity.this).load(realImgUrl).centerCrop()
                        .placeholder(R.drawable.cartoon_icon_default)
                        .error(R.drawable.cartoon_icon_default)
                        .into(viewHolder.imgPlayer);
            }
            Glide.with(PersonalQzoneActivity.this).load(item.getUserHeadImgUrl()).centerCrop().
                    bitmapTransform(new GlideCircleTransform(PersonalQzoneActivity.this)).
                    placeholder(R.drawable.head_default).error(R.drawable.head_default).
                    into(viewHolder.imgHead);

            viewHolder.tvPlayer.setText(item.getVideoDescription());
            viewHolder.userName.setText(item.getUserName());
            viewHolder.playCount.setText(AppUtils.convertNumToWan(item.getPlayCount()));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers the position and the play-count view, so onActivityResult can
                    // update this one cell without rebinding.
                    detailPlayItem = position;
                    gloablPlayCountView = viewHolder.playCount;
                    Intent intent = new Intent(PersonalQzoneActivity.this, isPhone ? UploadVideoDetailActivity.class : UploadVideoDetailActivityHD.class);
                    intent.putExtra("videoId", item.getVideoId());
                    // The request code 990 is matched in onActivityResult.
                    PersonalQzoneActivity.this.startActivityForResult(intent, 990);
                }
            });
        }

        /**
         * Clamps the cover height and chooses the scale type, then shows the decoded bitmap if one
         * is given, or loads the URL otherwise.
         */
        private void fillImage(ViewGroup.LayoutParams lp, ViewHolder viewHolder, String _imageUrl, Bitmap _resource) {
            double heightRatio = lp.height / (double) girdItemWidth;
            // Example with 300 px cells: a height of 450 gives a ratio of 1.5, above 1.1, so the
            // height becomes 330 and the image is center-cropped. A height of 225 keeps its size
            // and uses FIT_XY.
            if (heightRatio > imgRate) {
                lp.height = (int) (girdItemWidth * imgRate);
                viewHolder.imgPlayer.setLayoutParams(lp);
                viewHolder.imgPlayer.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                viewHolder.imgPlayer.setLayoutParams(lp);
                viewHolder.imgPlayer.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            if (_resource != null) {
                viewHolder.imgPlayer.setImageBitmap(_resource);
            } else {
                Glide.with(PersonalQzoneActivity.this).load(_imageUrl).placeholder(R.color.white).crossFade().into(viewHolder.imgPlayer);
            }

        }
    }

    /**
     * Play-count view of the cell last opened for detail; paired with detailPlayItem.
     */
    private TextView gloablPlayCountView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the detail screen refreshes the opened cell's play count.
        if (requestCode == 990 && resultCode == Activity.RESULT_OK) {
            String videoId = data.getStringExtra("videoId");
            refreshItemByVideoId(videoId);
        }
    }

    /**
     * Refetches one uploaded video by id and writes its new play count into both mList and the
     * remembered view. It does nothing when no cell was opened.
     */
    public void refreshItemByVideoId(String videoId) {
        if (detailPlayItem != -1) {
            String token = ((KidsMindApplication) getApplication()).getToken();

            String url = "https://api.app.example/user/uploadOneVideo/info.do";
            UserUploadItemRequest request = new UserUploadItemRequest();
            request.setToken(token);
            request.setVideoId(videoId);

            String json = request.toJsonString();
            HttpConnector.getInstance().httpPost(url, json,
                    new IPostListener() {
                        @Override
                        public void httpReqResult(String response) {
                            UserUploadItemResponse res = GsonUtil.parse(
                                    response, UserUploadItemResponse.class);

                            if (res != null && res.isSucess()) {
                                VideoFocusItem videoFocusItem = res.getData();
                                // Bounds are checked again because the list may have been
                                // refreshed or shortened while the request was pending.
                                if (detailPlayItem >= 0
                                        && detailPlayItem < mList.size()
                                        && videoFocusItem != null) {

                                    mList.get(detailPlayItem).setPlayCount(videoFocusItem.getPlayCount());
                                    gloablPlayCountView.setText(AppUtils.convertNumToWan(videoFocusItem.getPlayCount()));
                                    // Both branches clear the marker once a successful response
                                    // arrives. A failed request leaves it set.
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
     * Hides the follow controls, then fills the header. The own page uses the application's
     * profile, requesting it if it is not loaded yet; another user's page uses the image and name
     * passed in the intent.
     */
    public void initHeadImage() {

        attention_title.setVisibility(View.GONE);
        attention_icon.setVisibility(View.GONE);

        // No userId means the own page. A missing profile is fetched, and OnReqProfileResult fills
        // the header when the fetch succeeds.
        if (StringUtils.isEmpty(userId)) {
            ProfileItem profileItem = ((KidsMindApplication) getApplication()).getProfile();
            if (profileItem != null) {
                initHead(profileItem);
            } else {
                ((KidsMindApplication) getApplication()).reqProfile(new OnReqProfileResult());
            }
        } else {
            // Each extra is applied only if present, so a missing image or name keeps whatever the
            // layout shows.
            if (getIntent().getStringExtra("userHeadImgUrl") != null) {
                Glide.with(this).load(getIntent().getStringExtra("userHeadImgUrl")).centerCrop().bitmapTransform(new GlideCircleTransform(this)).
                        placeholder(R.drawable.head_default2).error(R.drawable.head_default2).into(img_head);
            }
            if (getIntent().getStringExtra("userName") != null) {
                tv_head.setText(getIntent().getStringExtra("userName"));
            }
        }
    }

    /**
     * Profile fetch callback. Only success is handled, by rereading the profile from the
     * application; create and fail do nothing.
     */
    private class OnReqProfileResult implements OnSucessListener {

        @Override
        public void create(String msg) {
        }

        @Override
        public void sucess() {
            ProfileItem profileItem = ((KidsMindApplication) getApplication()).getProfile();
            if (profileItem != null) {
                initHead(profileItem);
            }

        }

        @Override
        public void fail(String msg) {
        }

    }

    /**
     * Draws the avatar as a circle, or the default head drawable through the same transform when
     * the profile has no image URL.
     */
    private void initHead(ProfileItem profileItem) {
        String imgUrl = profileItem.getImgUrl();
        if (!StringUtils.isEmpty(imgUrl)) {
            Glide.with(PersonalQzoneActivity.this).
                    load(imgUrl).
                    centerCrop().
                    bitmapTransform(new GlideCircleTransform(PersonalQzoneActivity.this)).
                    placeholder(R.drawable.head_default2).
                    error(R.drawable.head_default2).
                    into(img_head);
        } else {
            Glide.with(PersonalQzoneActivity.this).load(R.drawable.head_default2).centerCrop().bitmapTransform(new GlideCircleTransform(this)).
                    placeholder(R.drawable.head_default2).error(R.drawable.head_default2).into(img_head);
        }
        // The name comes from the application's stored user name, not from the profile object
        // passed in.
        tv_head.setText(((KidsMindApplication) getApplication()).getUserName());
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
     * Applies the same fixed offset to every side of every cell, whatever its position.
     */
    class PaddingItemDecoration extends RecyclerView.ItemDecoration {
        private int mSpace;

        public PaddingItemDecoration(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The side offsets here are the spacing term in initListener's padding formula, so
            // changing them changes how the grid is centered.
            outRect.left = mSpace;
            outRect.top = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
        }
    }
}
