/*
 * Shows a paged list of notifications of one message type from the server, with pull-to-refresh
 * and load-more, and marks an item read when it is tapped. initUI finds the views and calls
 * initListener, which wires the adapter, the spacing and both listeners and then starts the first
 * load through reFreshData. queryUnreadNotifyList posts a request for one page; its callback fills
 * mList, derives sumPage and calls showList, which advances currentPage. The two listeners and the
 * callback share currentPage, sumPage and isPullRefresh, and reFreshData resets the paging so that
 * the next answer replaces the list instead of adding to it. signReadNotifyType reports a tap to
 * the server and, on success, lowers the static count held by MainFragmentActivity.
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

public class NotifyShareListFragment extends Fragment {
	/**
	 * Sent as the message type in both the list request and the mark-read request, so both act on
	 * the same kind of notification.
	 */
	private static final int msgType = 4;
	/**
	 * Set by the pull listener and cleared by the response handler and by showList.
	 */
	private boolean isPullRefresh = false;
	/** Turns the spinner on 50 ms after a request; an answer that comes sooner removes it. */
	private Runnable refreshingRunnable;
	private List<NotifyTypeItem> mList;
	/**
	 * Page count derived from the server's total; it stays 0 until a non-empty answer arrives, so
	 * a load-more before then only shows the last-page tip.
	 */
	private int sumPage = 0;
	/**
	 * Page size, used both as the request's offset and to derive the next start index.
	 */
	private int onePage = 10;
	private Activity mAct;
	/**
	 * Pages loaded so far. Only showList increments it, so only answers that have results move
	 * paging forward.
	 */
	private int currentPage = 0;
	private RefreshRecyclerView mPullToRefreshView;
	private TextView no_attention;
	private ProgressBar mProgressLoading;
	/**
	 * The activity-wide progress is started only for the fragment's first request; nothing sets
	 * this back to true.
	 */
	private boolean isOnLoad = true;
	private GridViewAdapter mAdapter;
	/**
	 * Chooses between the phone and the HD detail activity when a thumbnail is tapped.
	 */
	private boolean isPhone = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
		// The host must be a BaseActivity, or this cast throws; the later startProgress and
		// stopProgress calls rely on the same cast.
		isPhone = ((BaseActivity)mAct).isPhone;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notify_type_list_fragment, container,
				false);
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
		mPullToRefreshView.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Must exist before initListener, because the adapter's item count reads this list and the
		// first load fills it.
		mList = new ArrayList<NotifyTypeItem>();
		initListener();
	}
	
	/**
	 * Setting currentPage back to 0 makes the response handler clear mList before adding, so a
	 * refresh replaces the list. Only flag 0 schedules the delayed spinner; other values load
	 * without it.
	 */
	public void reFreshData(int flag) {
		sumPage = 0;
		currentPage = 0;
		queryUnreadNotifyList(0, this.onePage);
		if (flag == 0) {
			// Each call overwrites the field, so only the most recent pending runnable can be
			// removed by the response handler.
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
		LinearLayoutManager layoutManager = new LinearLayoutManager(mAct);
		mPullToRefreshView.setLayoutManager(layoutManager);
		int spacingInPixels = getResources().getDimensionPixelOffset(R.dimen.all_gray_item_line_height);
		// The decoration puts this gap above every row, the first one included.
		mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(spacingInPixels));
		
		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores further pulls while one is in flight. The response handler clears the
                // flag on every answer: results, none or a failure.
                if (!isPullRefresh) {
                    isPullRefresh = true;
                    reFreshData(0);
                }
            }
        });
		
		mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                // Example: a total of 25 gives sumPage 3; after the first answer currentPage is 1,
                // so this asks from index 10. After the third answer currentPage equals 3 and the
                // else branch runs.
                if (currentPage < sumPage) {
                	queryUnreadNotifyList(currentPage*onePage, onePage);
					mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {
			            @Override
			            public void run() {
			            	setRefreshing(true);
			            }
			        }, 50);
                } else {
                	// Load-more stays off until showList turns it back on after the next answer
                	// that has results.
                	mPullToRefreshView.setLoadMoreEnable(false);
                	showTips(R.string.is_last_page);
                }
            }
        });
		// The first load runs here, once the listeners are in place, with the delayed spinner.
		reFreshData(0);
	}
	
	private void showTips(int id) {
		Snackbar snack =  Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
		// Reaches the Snackbar's own text view to recolour and centre the message.
		TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
		tv.setTextColor(this.getResources().getColor(R.color.primary));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		snack.show();
	}
	
	private void setRefreshing(boolean refreshing) {
		// Passes the opposite flag to setRefreshEnable, so pulling is turned off while the spinner
		// shows and back on when it stops.
		mPullToRefreshView.setRefreshEnable(!refreshing);
		mPullToRefreshView.setRefreshing(refreshing);
	}
	
	/**
	 * startIndex is the position of the first item wanted and offset is how many to return.
	 */
	private void queryUnreadNotifyList(int startIndex, int offset) {
		if (isOnLoad) {
			((BaseActivity) mAct).startProgress();
			isOnLoad = false;
		}
		String url = "https://api.app-backend.example/message/notify/unread/list.do";
		NotifyTypeListRequest request = new NotifyTypeListRequest();
		String token = ((KidsMindApplication) mAct.getApplication()).getToken();
		request.setToken(token);
		request.setStartIndex(startIndex);
		request.setOffset(offset);
		request.setMessageType(msgType);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json,
				new IPostListener() {
					@Override
					public void httpReqResult(String response) {
						// The page is gone: there is nothing left to show the answer in.
						if (!isAdded()) {
							return;
						}
						NotifyTypeListResponse res = GsonUtil.parse(response,
								NotifyTypeListResponse.class);
						if (res != null && res.isSucess()) {
							// currentPage is read when the answer arrives, so a refresh started
							// before an older answer returns also makes that older answer clear
							// the list.
							if (currentPage == 0) {
								mList.clear();
							}
							// The count is treated as the total across all pages: it drives
							// sumPage, while getList supplies only this page's items.
							int resultCount = res.getData().getCounts();
							if (resultCount > 0) {
								mList.addAll(res.getData().getList());
								// number of pages, rounded up
								sumPage = resultCount / onePage
										+ ((resultCount % onePage == 0) ? 0 : 1);
								if (sumPage == 0 && resultCount > 0) {
								    sumPage = 1;
								}
								showList();
							} else if (resultCount == 0) {
								no_attention.setVisibility(View.VISIBLE);
								no_attention.setText(R.string.no_notify_share);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							showTips(R.string.visit_timeout);
							mAdapter.notifyDataSetChanged();
						}
						// The cleanup runs for every answer that reaches the handler, whatever its
						// result, so the spinner, the progress and the pull lock are always
						// released.
						mProgressLoading.setVisibility(View.GONE);
						((BaseActivity) mAct).stopProgress();
						isPullRefresh = false;
						mPullToRefreshView.removeCallbacks(refreshingRunnable);
						setRefreshing(false);
					}
				});
	}
	
	/**
	 * Called only for answers with results. It turns load-more back on, since the listener
	 * disables it after the last page.
	 */
	private void showList() {
		no_attention.setVisibility(View.GONE);
		currentPage++;
		Log.e("dev", "currentPage=" + currentPage + ", sumPage=" + sumPage);
		isPullRefresh = false;
		mAdapter.notifyDataSetChanged();
		mPullToRefreshView.refreshComplete();
		mPullToRefreshView.setLoadMoreEnable(true);
	}

	/**
	 * Reads the fragment's mList directly, so the handler's notifyDataSetChanged calls are what
	 * refresh the rows.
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
            View view = LayoutInflater.from(mAct).inflate(R.layout.notify_type_list_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final NotifyTypeItem item = mList.get(position);

            if (!StringUtils.isEmpty(item.getVideoImgUrl())) {
				Glide.with(NotifyShareListFragment.this)
				.load(item.getVideoImgUrl())
				.centerCrop()
				.placeholder(R.drawable.img_h_default)
				.error(R.drawable.img_h_default)
				.into(viewHolder.video_img);
			} else {
				// clears the thumbnail a recycled holder still shows
				Glide.with(NotifyShareListFragment.this).load(R.drawable.img_h_default).centerCrop().into(viewHolder.video_img);
			}
            if (!StringUtils.isEmpty(item.getOperateUserHeadImg())) {
				Glide.with(NotifyShareListFragment.this)
				.load(item.getOperateUserHeadImg())
				.centerCrop()
				.bitmapTransform(new GlideCircleTransform(mAct))
				.placeholder(R.drawable.head_default)
				.error(R.drawable.head_default)
				.into(viewHolder.notify_user_head);
			} else {
				Glide.with(NotifyShareListFragment.this)
				.load(R.drawable.head_default)
				.centerCrop()
				.bitmapTransform(new GlideCircleTransform(mAct))
				.placeholder(R.drawable.head_default)
				.error(R.drawable.head_default)
				.into(viewHolder.notify_user_head);
			}
            viewHolder.notify_time.setText(TimeUtils.getTimeShort(item.getCreateTime()));
            try {
				// The user name and the description are URL-decoded as UTF-8 before display; the
				// catch covers only an unknown charset name.
				viewHolder.notify_user_name.setText(URLDecoder.decode(item.getOperateUserName(),"utf-8"));
				viewHolder.notify_content.setText(URLDecoder.decode(item.getVideoDesc(),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            // A read status of 1 hides the unread dot; any other value shows it.
            if (item.getReadStatus() == 1) {
				viewHolder.notify_remind.setVisibility(View.GONE);
			} else {
				viewHolder.notify_remind.setVisibility(View.VISIBLE);
			}
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only unread items are sent to the server. The dot is hidden at once, before
					// the server answers.
					if (mList.get(position).getReadStatus() == 0) {
						signReadNotifyType(item.getId(), item);
					}
					viewHolder.notify_remind.setVisibility(View.GONE);
				}
			});
            // A thumbnail tap marks the item read in the same way and also opens the video detail
            // with this item's video id.
            viewHolder.video_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	if (mList.get(position).getReadStatus() == 0) {
						signReadNotifyType(item.getId(), item);
					}
                	viewHolder.notify_remind.setVisibility(View.GONE);
            		Intent intent = new Intent(mAct , isPhone ? UploadVideoDetailActivity.class : UploadVideoDetailActivityHD.class);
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

	class PaddingItemDecoration extends RecyclerView.ItemDecoration {
        private int mSpace;

        public PaddingItemDecoration(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = mSpace;
        }
    }

	/**
	 * Marks one notification read on the server. The tapped item itself is kept, since a refresh
	 * may replace or shorten mList before the answer arrives.
	 */
	private void signReadNotifyType(int msgId, final NotifyTypeItem item) {
		String url = "https://api.app-backend.example/message/notify/read.do";
		NotifyTypeReadRequest request = new NotifyTypeReadRequest();
		String token = ((KidsMindApplication) mAct.getApplication()).getToken();
		request.setToken(token);
		request.setMessageId(msgId);
		request.setMessageType(NotifyShareListFragment.msgType);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json,
				new IPostListener() {
					@Override
					public void httpReqResult(String response) {
						NotifyTypeReadResponse res = GsonUtil.parse(
								response, NotifyTypeReadResponse.class);
						if (res != null && res.isSucess()) {
							// Checking again here means two quick taps send two requests but lower
							// the counter once: the first success sets the status to 1, and the
							// second answer then skips the decrement.
							if (item.getReadStatus() == 0) {
								MainFragmentActivity.NOTIFY_SHARE_COUNT--;
								item.setReadStatus(1);
							}
						} else {
							// The status stays 0 on failure, so the dot comes back when the row is
							// bound again and a later tap sends the request again.
							Toast.makeText(mAct, mAct.getResources().getString(R.string.sign_read_notify_fail), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
