package com.selneria.android.toys.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.MainFragmentActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.UploadVideoDetailActivity;
import com.selneria.android.toys.UploadVideoDetailActivityHD;
import com.selneria.android.toys.entity.NotifyTypeItem;
import com.selneria.android.toys.entity.NotifyTypeListRequest;
import com.selneria.android.toys.entity.NotifyTypeListResponse;
import com.selneria.android.toys.entity.NotifyTypeReadRequest;
import com.selneria.android.toys.entity.NotifyTypeReadResponse;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.uitls.TimeUtils;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 视频社区收藏通知消息
 */
public class NotifyFavoriteListFragment extends Fragment {

    private Activity mAct;

    private RefreshRecyclerView mPullToRefreshView; // 支持刷新和加载

    private ProgressBar mProgressLoading;

    private TextView no_attention;

    private GridViewAdapter mAdapter;

    private List<NotifyTypeItem> mList;

    private boolean isPullRefresh = false;   // 是否下拉刷新
    private Runnable refreshingRunnable; // 50 ms 后打开刷新圈；应答先到时取消它

    private int sumPage = 0; // 总页数

    private int onePage = 10; // 分页加载数：每页的条数

    private int currentPage = 0; // 当前页

    private static final int msgType = 2;   //消息类型

    private boolean isOnLoad = true; // 第一次加载时显示进度框

    // 需要通过activity获取
    private boolean isPhone = true;    // app类型


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
        isPhone = ((BaseActivity) mAct).isPhone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notify_type_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initUI(view);
    }

    private void initUI(View view) {
        no_attention = (TextView) view.findViewById(R.id.no_attention);
        mProgressLoading = (ProgressBar) view.findViewById(R.id.progress_loading);
        mProgressLoading.setVisibility(View.GONE);

        mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.list);
        mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mList = new ArrayList<NotifyTypeItem>();
        initListener();
    }

    /**
     * 从第一页重新加载
     *
     * @param flag 为0时显示刷新状态
     */
    public void reFreshData(int flag) {
        sumPage = 0;
        currentPage = 0;
        queryUnreadNotifyList(currentPage, onePage);
        if (flag == 0) {
            mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                }
            }, 50);
        }
    }

    private void initListener() {
        mAdapter = new GridViewAdapter();
        mPullToRefreshView.setAdapter(mAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(mAct);
        mPullToRefreshView.setLayoutManager(manager);
        int paddingItem = getResources().getDimensionPixelOffset(R.dimen.all_gray_item_line_height);
        mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));

        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    reFreshData(0);
                }
            }
        });

        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {

            @Override
            public void onNextPage() {
                if (currentPage < sumPage) {
                    queryUnreadNotifyList(currentPage * onePage, onePage);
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

        reFreshData(0);
    }

    /**
     * 显示提示
     *
     * @param id 提示ID
     */
    private void showTips(int id) {
        Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.primary));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        snack.show();
    }

    private void setRefreshing(boolean refreshing) {
        mPullToRefreshView.setRefreshEnable(!refreshing); // 设置是否可以下拉刷新
        mPullToRefreshView.setRefreshing(refreshing); // 设置正在刷新
    }

    /**
     * 查询收藏的未读通知消息
     *
     * @param startIndex 起始位置
     * @param offset     条数
     */
    private void queryUnreadNotifyList(final int startIndex, final int offset) {
        if (isOnLoad) {
            ((BaseActivity) mAct).startProgress();
            isOnLoad = false;
        }

        String url = "https://api.videoapp.example/message/notify/unread/list.do";
        NotifyTypeListRequest request = new NotifyTypeListRequest();
        String token = ((KidsMindApplication) mAct.getApplication()).getToken();
        request.setToken(token);
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        request.setMessageType(msgType);
        String json = request.toJsonString();

        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                if (!isAdded()) {
                    return; // 页面已关闭
                }
                NotifyTypeListResponse res = GsonUtil.parse(response, NotifyTypeListResponse.class);
                if (res != null && res.isSucess()) {
                    if (currentPage == 0) {
                        mList.clear();
                    }

                    int resultCount = res.getData().getCounts();
                    if (resultCount > 0) {
                        mList.addAll(res.getData().getList());
                        sumPage = (resultCount / onePage) + (resultCount % onePage == 0 ? 0 : 1);
                        if (sumPage == 0 && resultCount > 0) {
                            sumPage = 1;
                        }
                        showList();
                    } else {
                        if (resultCount == 0) {
                            no_attention.setVisibility(View.VISIBLE);
                            no_attention.setText(R.string.no_notify_favorite);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showTips(R.string.visit_timeout);
                    mAdapter.notifyDataSetChanged();
                }

                mProgressLoading.setVisibility(View.GONE);
                ((BaseActivity) mAct).stopProgress();
                isPullRefresh = false;
                mPullToRefreshView.removeCallbacks(refreshingRunnable);
                setRefreshing(false);
            }
        });
    }

    private void showList() {
        no_attention.setVisibility(View.GONE);
        currentPage++;
        Log.e("devuser", "currentPage=" + currentPage + ", sumPage=" + sumPage);
        isPullRefresh = false;
        mAdapter.notifyDataSetChanged();

        mPullToRefreshView.refreshComplete();
        mPullToRefreshView.setLoadMoreEnable(true);
    }

    /**
     * 收藏的通知消息,置为已读
     *
     * @param msgId 消息ID
     * @param item  被点的消息（应答到时列表可能已刷新，不能再用位置）
     */
    private void signReadNotifyType(int msgId, final NotifyTypeItem item) {
        String url = "https://api.videoapp.example/message/notify/read.do";
        NotifyTypeReadRequest request = new NotifyTypeReadRequest();
        String token = ((KidsMindApplication) mAct.getApplication()).getToken();
        request.setToken(token);
        request.setMessageId(msgId);
        request.setMessageType(msgType);
        String json = request.toJsonString();

        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                NotifyTypeReadResponse res = GsonUtil.parse(response, NotifyTypeReadResponse.class);
                if (res != null && res.isSucess()) {
                    if (item.getReadStatus() == 0) {
                        // 标为已读，则收藏的通知消息总数－1
                        MainFragmentActivity.NOTIFY_FAVORITE_COUNT--;
                        item.setReadStatus(1);
                    }
                } else {
                    Toast.makeText(mAct, mAct.getResources().getString(R.string.sign_read_notify_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    class PaddingItemDecoration extends RecyclerView.ItemDecoration {
        private int mSpace;

        public PaddingItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = mSpace;
        }

    }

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
            View view = LayoutInflater.from(mAct).inflate(R.layout.notify_type_list_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final NotifyTypeItem item = mList.get(position);
            if (!StringUtils.isEmpty(item.getVideoImgUrl())) {
                Glide.with(NotifyFavoriteListFragment.this).load(item.getVideoImgUrl())
                        .centerCrop()
                        .placeholder(R.drawable.img_h_default)
                        .error(R.drawable.img_h_default).into(viewHolder.video_img);
            } else {
                Glide.with(NotifyFavoriteListFragment.this).load(R.drawable.img_h_default).centerCrop().into(viewHolder.video_img);
            }

            if (!StringUtils.isEmpty(item.getOperateUserHeadImg())) {
                Glide.with(NotifyFavoriteListFragment.this)
                        .load(item.getOperateUserHeadImg())
                        .centerCrop()
                        .bitmapTransform(new GlideCircleTransform(mAct))
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .into(viewHolder.notify_user_head);
            } else {
                Glide.with(NotifyFavoriteListFragment.this)
                        .load(R.drawable.head_default)
                        .centerCrop()
                        .bitmapTransform(new GlideCircleTransform(mAct))
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .into(viewHolder.notify_user_head);
            }

            viewHolder.notify_time.setText(TimeUtils.getTimeShort(item.getCreateTime()));

            try {
                viewHolder.notify_user_name.setText(URLDecoder.decode(item.getOperateUserName(), "utf-8"));
                viewHolder.notify_content.setText(URLDecoder.decode(item.getVideoDesc(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (item.getReadStatus() == 1) {
                viewHolder.notify_remind.setVisibility(View.GONE);
            } else {
                viewHolder.notify_remind.setVisibility(View.VISIBLE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mList.get(position).getReadStatus() == 0) {
                        signReadNotifyType(item.getId(), item);
                    }
                    viewHolder.notify_remind.setVisibility(View.GONE);
                }
            });

            viewHolder.video_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mList.get(position).getReadStatus() == 0) {
                        signReadNotifyType(item.getId(), item);
                    }
                    viewHolder.notify_remind.setVisibility(View.GONE);

                    Intent intent = new Intent(mAct, isPhone ? UploadVideoDetailActivity.class : UploadVideoDetailActivityHD.class);
                    intent.putExtra("videoId", item.getVideoId());
                    startActivity(intent);
                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView notify_user_head;
            ImageView video_img;
            ImageView notify_remind;
            TextView notify_user_name;
            TextView notify_time;
            TextView notify_content;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                notify_user_head = (ImageView) itemView.findViewById(R.id.notify_user_head);
                video_img = (ImageView) itemView.findViewById(R.id.video_img);
                notify_remind = (ImageView) itemView.findViewById(R.id.notify_remind);
                notify_user_name = (TextView) itemView.findViewById(R.id.notify_user_name);
                notify_time = (TextView) itemView.findViewById(R.id.notify_time);
                notify_content = (TextView) itemView.findViewById(R.id.notify_content);
            }
        }
    }
}
