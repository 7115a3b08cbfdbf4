/*
 * Shows the current profile's watch history as a paged list with pull-to-refresh and load-more.
 * onViewCreated builds the list, the adapter, the spacing and both listeners, and starts the first
 * load through reFreshData. reqPlayRecord posts one page request; its callback passes the page to
 * RecordPlayAdapter through clearList and setList, then derives sumPage and calls showList, which
 * advances currentPage. reFreshData resets currentPage and sumPage to zero, so the next answer
 * clears the adapter before adding its page. isPullRefresh and refreshingRunnable are shared by
 * the listeners and the callback in the same way as the paging fields.
 */
package com.selneria.android.toys.parent;

import android.app.Activity;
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
import android.widget.TextView;

import com.selneria.android.toys.BaseActivity;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.adapter.RecordPlayAdapter;
import com.selneria.android.toys.entity.RecordItem;
import com.selneria.android.toys.entity.RecordRequest;
import com.selneria.android.toys.entity.RecordResponse;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecordPlayFragment extends Fragment {
	public static final String TAG = RecordPlayFragment.class.getSimpleName();
	private boolean isPullRefresh = false;
	/** Turns the spinner on 50 ms after a request; an answer that comes sooner removes it. */
	private Runnable refreshingRunnable;
	private List<RecordItem> mList = null;
	private int sumPage = 0;
	private int onePage = 10;
	private int currentPage = 0;
	private Activity mAct;
	private RefreshRecyclerView mPullToRefreshView;
	private RecordPlayAdapter mAdapter;
	/**
	 * The activity-wide progress is started only for the fragment's first request; nothing sets
	 * this back to true.
	 */
	private boolean isOnLoad = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.record_play_fragment, container,
				false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mList = new ArrayList<RecordItem>();
		mPullToRefreshView = (RefreshRecyclerView) view
				.findViewById(R.id.history_list);
		mPullToRefreshView.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mAdapter = new RecordPlayAdapter(mAct);
		mPullToRefreshView.setAdapter(mAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mAct);
		mPullToRefreshView.setLayoutManager(layoutManager);
		int spacingInPixels = getResources().getDimensionPixelOffset(R.dimen.record_item_spacing);
		// RecordItemDecoration leaves the first row without this gap.
		mPullToRefreshView.addItemDecoration(new RecordItemDecoration(spacingInPixels));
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
                // With a total of 25 items sumPage is 3; the third answer raises currentPage to 3,
                // and the next call disables load-more and shows the last-page tip.
                if (currentPage < sumPage) {
                	reqPlayRecord(currentPage*onePage, onePage);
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
	 * Resetting currentPage to 0 is what makes the next answer clear the list; only flag 0
	 * schedules the delayed spinner.
	 */
	public void reFreshData(int flag) {
		sumPage = 0;
		currentPage = 0;
		reqPlayRecord(0, onePage);
		if (flag == 0) {
			mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                }
            }, 50);
		}
	}
	
	private void showTips(int id) {
		Snackbar snack =  Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
		TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
		tv.setTextColor(this.getResources().getColor(R.color.primary));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		snack.show();
	}
	
	private void setRefreshing(boolean refreshing) {
		mPullToRefreshView.setRefreshEnable(!refreshing);
		mPullToRefreshView.setRefreshing(refreshing);
	}

	private void reqPlayRecord(int start, int offset) {
		if (isOnLoad) {
			((BaseActivity)mAct).startProgress();
			isOnLoad = false;
		}
		String url = "https://api.app-backend.example/history/v2/watch.do";
		RecordRequest request = new RecordRequest();
		String token = ((KidsMindApplication) mAct.getApplication())
				.getToken();
		request.setToken(token);
		// The request carries the application's profile id along with the token.
		int profileId = ((KidsMindApplication) mAct.getApplication())
				.getProfileId();
		request.setProfileId(profileId);
		request.setStartIndex(start);
		request.setOffset(offset);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json,
				new IPostListener() {
					@Override
					public void httpReqResult(String response) {
						// The page is gone: there is nothing left to show the answer in.
						if (!isAdded()) {
							return;
						}
						RecordResponse resp = GsonUtil.parse(
								response, RecordResponse.class);
						if (resp != null && resp.isSucess()) {
							int resultCount = resp.getData()
									.getCounts();
							// True only for an answer that starts a new first page; setList
							// receives it along with the page.
							boolean hasClear = false;
							if (currentPage == 0) {
								mList.clear();
								mAdapter.clearList();
								hasClear = true;
							}
							if (resultCount > 0) {
								// mList is replaced by this page's items rather than extended, so
								// it holds only the latest page and setList gets that page and its
								// size.
								mList = resp.getData().getList();
								mAdapter.setList(mList, mList.size(), hasClear);
							} else {
								mAdapter.notifyDataSetChanged();
								showTips(R.string.no_play_record);
							}
							// number of pages, rounded up
							sumPage = resultCount / onePage
									+ ((resultCount % onePage == 0) ? 0 : 1);
							if (sumPage == 0 && resultCount > 0) {
							    sumPage = 1;
							}
							// Runs on every successful answer, including an empty one, so a count
							// of zero still raises currentPage to 1 while sumPage stays 0.
							showList();
						} else {
							// On failure the adapter and paging are left as they were.
							showTips(R.string.visit_timeout);
						}
						isPullRefresh = false;
						mPullToRefreshView.removeCallbacks(refreshingRunnable);
						setRefreshing(false);
						((BaseActivity)mAct).stopProgress();
					}
				});
	}
	
	private void showList() {
		currentPage++;
		Log.e("dev", "currentPage=" + currentPage + ", sumPage=" + sumPage);
		isPullRefresh = false;
		mPullToRefreshView.refreshComplete();
		mPullToRefreshView.setLoadMoreEnable(true);
	}
	
	private class RecordItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public RecordItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			// Every row except the one at position 0 gets the gap above it.
			if (parent.getChildPosition(view) != 0)
				outRect.top = space;
		}
	}
}
