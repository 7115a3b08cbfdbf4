/*
 * Shows a paged list of notify messages of one type, fetched by HTTP POST from the unread-list
 * endpoint, with pull-to-refresh and load-more on a RefreshRecyclerView. initUI finds the views
 * and creates mList, then initListener wires the adapter, layout, spacing and listeners and starts
 * the first load through reFreshData. Each queryUnreadNotifyList response replaces or appends to
 * mList, recomputes sumPage, and lets showList advance currentPage. Tapping a row or its video
 * image sends a read mark through signReadNotifyType, which lowers the shared
 * MainFragmentActivity.NOTIFY_MSG_COUNT on success; the image tap also opens a video detail screen
 * chosen by isPhone.
 */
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

public class NotifyMsgListFragment extends Fragment{

    /**
     * Host activity, set in onAttach and used for the application token, progress calls, inflating
     * and intents.
     */
    private Activity         mAct;
    private RefreshRecyclerView mPullToRefreshView;
    private List<NotifyTypeItem> mList;
    private GridViewAdapter mAdapter;
    /**
     * True while a pull refresh is in flight, so repeated pull gestures are ignored; cleared by
     * the response callback and by showList.
     */
    private boolean             isPullRefresh = false;
    /**
     * Each reFreshData or next-page call overwrites this field, so the callback can cancel only
     * the most recently posted runnable.
     */
    private Runnable refreshingRunnable;                               //50 ms 后打开刷新圈；应答先到时取消它
    private ProgressBar         mProgressLoading;
    private TextView no_attention;                                   //没有关注
    /**
     * Total page count from the last successful response, e.g. a count of 23 with onePage 10 gives
     * 3.
     */
    private int                 sumPage       = 0;
    private int onePage = 10;                      //每页显示10个
    /**
     * Pages loaded so far; while it is 0 the next successful response replaces mList instead of
     * appending.
     */
    private int                 currentPage   = 0;
    /**
     * Only the first query shows the activity-wide progress; later loads rely on the swipe
     * spinner.
     */
    private boolean isOnLoad = true;                                   //第一次加载 开始进度条
    /**
     * Copied from the host in onAttach; picks the phone or HD detail activity when a video image
     * is tapped.
     */
    private boolean             isPhone       = true;
    /**
     * Sent with both the list request and the read request, so both talk about the same message
     * type.
     */
    private static final int msgType = 1;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
        isPhone = ((BaseActivity)mAct).isPhone;

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.notify_type_list_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup waits for onViewCreated because it needs the inflated views.
        initUI(view);
    }


    /**
     * mList must exist before initListener, because setting the adapter and the first load both
     * read it.
     */
    private void initUI(View view) {

        no_attention = (TextView) view.findViewById(R.id.no_attention);
        mProgressLoading = (ProgressBar) view.findViewById(R.id.progress_loading);
        mProgressLoading.setVisibility(View.GONE);
        mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.list);
        mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mList = new ArrayList<NotifyTypeItem>();
        initListener();
    }

    /**
     * Resets paging so the response is treated as page zero and clears mList, then asks for the
     * first onePage items from index 0.
     */
    public void reFreshData(int flag){
        sumPage = 0;
        currentPage = 0;
        queryUnreadNotifyList(0, onePage);
        // Only flag 0 schedules the spinner; the 50 ms delay means a response arriving sooner
        // removes the runnable and the spinner never shows.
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
        
        /**LinearLayoutManager支持从上到下垂直布局*/
        LinearLayoutManager manager = new LinearLayoutManager(mAct);
        mPullToRefreshView.setLayoutManager(manager);
        // The dimension is used as the top gap above each row.
        int paddingItem = getResources().getDimensionPixelOffset(R.dimen.all_gray_item_line_height);
        mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));
        
        mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A second pull while the first request is pending does nothing.
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    reFreshData(0);
                }
            }
        });

        mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                // Requests the next slice by offset, e.g. currentPage 2 gives start index 20 with
                // 10 items; once every page is loaded, load-more is switched off and a last-page
                // tip appears.
                if (currentPage < sumPage) {
                    queryUnreadNotifyList(currentPage * onePage , onePage);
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

        // First load, run once the adapter and listeners are in place.
        reFreshData(0);
    }

    /**
     * Looks up the Snackbar's own text view by the design library id to recolor and center the
     * message.
     */
    private void showTips(int id){
        Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color.primary));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        snack.show();
    }

    /**
     * The pull gesture is disabled while the spinner shows, so a manual pull cannot start another
     * refresh over a running one.
     */
    private void setRefreshing(boolean refreshing) {
        mPullToRefreshView.setRefreshEnable(!refreshing);
        mPullToRefreshView.setRefreshing(refreshing);
    }
    
    /**
     * startIndex is an item offset, not a page number, and offset is the number of items wanted.
     */
    private void queryUnreadNotifyList(int startIndex, int offset) {
        if (isOnLoad) {
            ((BaseActivity)mAct).startProgress();
            isOnLoad = false;
        }

        String url = "https://api.app.example/message/notify/unread/list.do";
        NotifyTypeListRequest request = new NotifyTypeListRequest();
        // Every request carries the token held by the application object.
        String token = ((KidsMindApplication)mAct.getApplication()).getToken();
        request.setToken(token);
        request.setStartIndex(startIndex);
        request.setOffset(offset);
        request.setMessageType(msgType);
        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url,
                json, new IPostListener() {

                    @Override
                    public void httpReqResult(String response) {
                        // The callback can arrive after the fragment is detached, so it returns
                        // before touching views or the activity.
                        if (!isAdded()) {
                            return; // 页面已关闭
                        }
                        NotifyTypeListResponse res = GsonUtil.parse(response, NotifyTypeListResponse.class);
                        if(res != null && res.isSucess()){
                            // The clear happens only on a successful response, so a failed refresh
                            // leaves the old rows visible.
                            if(currentPage == 0){
                                mList.clear();
                            }
                            // counts is used as the total item count across all pages, not the
                            // size of this page.
                            int resultCount = res.getData().getCounts();
                            if(resultCount > 0){
                                mList.addAll(res.getData().getList());
                                // Ceiling division, e.g. 23 gives 2 + 1 = 3 pages and 20 gives
                                // exactly 2.
                                sumPage = resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1);
                                if (sumPage == 0 && resultCount > 0) {
                                    sumPage = 1;
                                }
                                showList();
                            }else if(resultCount == 0){
                                no_attention.setVisibility(View.VISIBLE);
                                no_attention.setText(R.string.no_notify_msg);
                                mAdapter.notifyDataSetChanged();
                            }
                        }else{
                            showTips(R.string.visit_timeout);
                            mAdapter.notifyDataSetChanged();
                        }
                        // This cleanup runs on every path past the isAdded check: hide progress,
                        // clear the pull flag, cancel a pending spinner and re-enable the pull
                        // gesture.
                        mProgressLoading.setVisibility(View.GONE);
                        ((BaseActivity)mAct).stopProgress();
                        isPullRefresh = false;
                        mPullToRefreshView.removeCallbacks(refreshingRunnable);
                        setRefreshing(false);
                    }
                });
    }
    
    /**
     * Called only after a non-empty successful page, so currentPage counts pages actually
     * received.
     */
    private void showList() {
        no_attention.setVisibility(View.GONE);
        currentPage++;
        Log.e("dev", "currentPage=" + currentPage + ", sumPage=" + sumPage);
        isPullRefresh = false;
        mAdapter.notifyDataSetChanged();
        mPullToRefreshView.refreshComplete();
        // Re-enables load-more, which the next-page listener turns off at the last page.
        mPullToRefreshView.setLoadMoreEnable(true);
    }
    
    //标记消息（记住被点的消息本身：应答到时列表可能已刷新）
    private void signReadNotifyType(final int msgId, final NotifyTypeItem item) {

        // On success an item still at status 0 is set to 1 and the global unread count drops by
        // one; re-checking the status keeps a second tap from decrementing twice.
        String url = "https://api.app.example/message/notify/read.do";
        NotifyTypeReadRequest request = new NotifyTypeReadRequest();
        String token = ((KidsMindApplication)mAct.getApplication()).getToken();
        request.setToken(token);
        request.setMessageId(msgId);
        request.setMessageType(msgType);
        String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url,
                json, new IPostListener() {

                    @Override
                    public void httpReqResult(String response) {
                        NotifyTypeReadResponse res = GsonUtil.parse(response, NotifyTypeReadResponse.class);
                        if(res != null && res.isSucess()){
                            if(item.getReadStatus() == 0){
                                MainFragmentActivity.NOTIFY_MSG_COUNT--;
                                item.setReadStatus(1);
                            }
                        }else{
                            // On failure the item keeps its unread status even though the red dot
                            // was already hidden at tap time.
                            Toast.makeText(mAct, mAct.getResources().getString(R.string.sign_read_notify_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    
    /**
     * Binds mList entries to rows; it reads the fragment's list directly, so changes need a
     * notifyDataSetChanged.
     */
    class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ViewHolder> {

        public GridViewAdapter() {
            super();
        }

        //返回一个唯一标识
        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they change when rows shift.
            return position;
        }

        //有多少个数据
        @Override
        public int getItemCount() {
            return mList.size();
        }

        //创建视图ViewHolder
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mAct).inflate(R.layout.notify_type_list_item, null);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final NotifyTypeItem item = mList.get(position);
            // An empty image URL loads the default drawable directly instead of waiting for a load
            // error.
            if (!StringUtils.isEmpty(item.getVideoImgUrl())) {

                Glide.with(NotifyMsgListFragment.this).load(item.getVideoImgUrl())
                        .centerCrop().placeholder(R.drawable.img_h_default)
                        .error(R.drawable.img_h_default).into(viewHolder.video_img);
            }else{
                Glide.with(NotifyMsgListFragment.this).load(R.drawable.img_h_default).centerCrop().into(viewHolder.video_img);
            }

            // The avatar is always drawn through the circle transform, whether from a URL or the
            // default drawable.
            if (!StringUtils.isEmpty(item.getOperateUserHeadImg())) {
                Glide.with(NotifyMsgListFragment.this)
                        .load(item.getOperateUserHeadImg())
                        .centerCrop()
                        .bitmapTransform(new GlideCircleTransform(mAct))
                        .placeholder(R.drawable.head_default)
                        .error(R.drawable.head_default)
                        .into(viewHolder.notify_user_head);
            }else{
                Glide.with(NotifyMsgListFragment.this)
                .load(R.drawable.head_default)
                .centerCrop()
                .bitmapTransform(new GlideCircleTransform(mAct))
                .placeholder(R.drawable.head_default)
                .error(R.drawable.head_default)
                    .into(viewHolder.notify_user_head);
            }

            viewHolder.notify_time.setText(TimeUtils.getTimeShort(item.getCreateTime()));

            // Name and content arrive URL-encoded; decoding also turns '+' into a space, and UTF-8
            // is a standard charset, so the catch is not expected to run.
            try {
                viewHolder.notify_user_name.setText(URLDecoder.decode(item.getOperateUserName(), "utf-8"));
                viewHolder.notify_content.setText(URLDecoder.decode(item.getCommentContent(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            
            // Status 1 hides the unread dot; any other value shows it.
            if(item.getReadStatus() == 1){
                viewHolder.notify_remind.setVisibility(View.GONE);
            }else{
                viewHolder.notify_remind.setVisibility(View.VISIBLE);
            }
            
            // The dot is hidden immediately, without waiting for the read request's reply.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The status is read through the position captured at bind time, while the
                    // request uses the captured item.
                    if(mList.get(position).getReadStatus() == 0){
                        signReadNotifyType(item.getId(), item);
                    }
                    viewHolder.notify_remind.setVisibility(View.GONE);
                }
            });
            
            viewHolder.video_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mList.get(position).getReadStatus() == 0){
                        signReadNotifyType(item.getId(), item);
                    }
                    viewHolder.notify_remind.setVisibility(View.GONE);
                    // The detail screen receives only the video id as the videoId extra.
                    Intent intent = new Intent(mAct, isPhone ? UploadVideoDetailActivity.class : UploadVideoDetailActivityHD.class);
                    intent.putExtra("videoId", item.getVideoId());
                    startActivity(intent);
                }
            });

        }

        /**
         * Child views are looked up once per holder and reused on each bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            ImageView notify_user_head, video_img, notify_remind;
            TextView notify_user_name, notify_time, notify_content;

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
    
    
    /**
     * Adds mSpace pixels above every row, the first row included, leaving a gap between items.
     */
    class PaddingItemDecoration extends RecyclerView.ItemDecoration {
        
        private int mSpace;
        
        public PaddingItemDecoration(int space) {
            mSpace = space;
        }
        
        @Override
        public void getItemOffsets(Rect outRect,
                                   View view,
                                   RecyclerView parent,
                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the top offset is set, so the other edges keep the defaults from the
            // superclass.
            outRect.top = mSpace;
        }
        
    }

}
