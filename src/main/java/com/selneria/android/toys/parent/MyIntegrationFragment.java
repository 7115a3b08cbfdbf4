/*
 * Lists the current user's point changes, loaded ten at a time from a server into a RecyclerView
 * with pull-to-refresh and load-next-page. onResume and the pull gesture call reFreshData, which
 * resets the counters and asks for the first page; the next-page listener asks for the following
 * pages until sumPage is reached, then shows a last-page tip. The reply handler ignores replies
 * once the fragment is detached, otherwise fills the shared mList, recomputes sumPage and stops
 * the spinner. onViewCreated must run first because it creates mList, the adapter and the
 * listeners.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.IntegrationDetailItem;
import com.selneria.android.toys.entity.IntegrationListResponse;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyIntegrationFragment extends Fragment {

	private static final String TAG = MyIntegrationFragment.class.getSimpleName();
	/**
	 * Stops a second pull from starting another request until the reply handler or showList clears
	 * it.
	 */
	private boolean isPullRefresh = false;
	private Runnable refreshingRunnable; // 50 ms 后打开刷新圈；应答先到时取消它
	private RefreshRecyclerView mPullToRefreshView;
	private GridViewAdapter mAdapter;
	private Activity mAct;
	private int sumPage = 0; // 记录总的页数
	private int onePage = 10; // 每页显示10条记录
	/**
	 * Pages already loaded; the next request starts at currentPage * 10.
	 */
	private int currentPage = 0; // 记录当前页

	private ProgressBar mProgressLoading;
	private TextView no_attention;
	private List<IntegrationDetailItem> mList;// 总数据
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		reFreshData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_integration_fragment, container, false);
	}

	 // 在这里，main视图已经被初始化
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    	no_attention = (TextView) view.findViewById(R.id.no_attention);
			mProgressLoading = (ProgressBar) view.findViewById(R.id.progress_loading);
			mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.list);
			mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light, android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			// Created here, so no request may run before the view exists.
			mList = new ArrayList<IntegrationDetailItem>();
			initListener();
	}

	/**
	 * Resets the counters so the reply sees currentPage 0 and replaces the list; the spinner is
	 * posted 50 ms later and cancelled by the reply.
	 */
	public void reFreshData() {
		sumPage = 0; // 记录总的页数
		currentPage = 0; // 记录当前页
		queryIntegrationDetailList(0, onePage);
		mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {

			@Override
			public void run() {
				setRefreshing(true);
			}
		}, 50);
	}

	private void initListener() {
		mAdapter = new GridViewAdapter();
		mPullToRefreshView.setAdapter(mAdapter);
		LinearLayoutManager manager = new LinearLayoutManager(mAct);
		mPullToRefreshView.setLayoutManager(manager);
		final int paddingItem= getResources().getDimensionPixelOffset(R.dimen.integration_item_spacing);
		mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));

		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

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
				// With 25 records sumPage is 3; requests start at 0, 10 and 20, and the next call
				// turns load-more off and shows the tip.
				if (currentPage < sumPage) {
					queryIntegrationDetailList(currentPage * onePage, onePage);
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
	  * Shows a short Snackbar whose text view, found by the support library's id, is recoloured
	  * and centred.
	  */
	 private void showTips(int id) {
			Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
			TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
			tv.setTextColor(getResources().getColor(R.color.primary));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			snack.show();
		}
	
	/**
	 * Disables the pull gesture while the spinner shows, so only one refresh runs at a time.
	 */
	private void setRefreshing(boolean refreshing) {
		mPullToRefreshView.setRefreshEnable(!refreshing);
		mPullToRefreshView.setRefreshing(refreshing);
	}

	private void queryIntegrationDetailList(final int startIndex, final int offset) {
		final String url = "https://service.example/myHomepage/integration/list.do";
		UserFocusRequest request = new UserFocusRequest();
		String token = ((KidsMindApplication) mAct.getApplication()).getToken();
		request.setToken(token);
		request.setStartIndex(startIndex);
		request.setOffset(offset);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

			@Override
			public void httpReqResult(String response) {
				// Once detached, the activity and views may no longer be usable, so the reply is
				// dropped and none of the cleanup below runs.
				if (!isAdded()) {
					return; // 页面已关闭
				}
				IntegrationListResponse res = GsonUtil.parse(response, IntegrationListResponse.class);
				if (res != null && res.isSucess()) {
					// Treated as the total count over all pages, since it alone decides sumPage.
					int resultCount = res.getData().getCounts();
					if (resultCount > 0) {
						// Only a fresh load, currentPage 0, drops older rows; later pages append.
						if (currentPage == 0) {
							mList.clear();
						}
						mList.addAll(res.getData().getList());
						// Rounds up: 25 / 10 = 2 with remainder 5 gives 3 pages.
						sumPage = resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1);
						if (sumPage == 0 && resultCount > 0) {
							sumPage = 1;
						}
						showList();
					} else if (resultCount == 0) {
						// No records shows the empty message and leaves mList as it is.
						no_attention.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					showTips(R.string.visit_timeout);
					mAdapter.notifyDataSetChanged();
				}

				// Runs after every handled reply: hides the progress bar, clears the pull flag,
				// cancels a pending spinner and stops a shown one.
				mProgressLoading.setVisibility(View.GONE);
				isPullRefresh = false;
				mPullToRefreshView.removeCallbacks(refreshingRunnable);
				setRefreshing(false);
			}
		});
	}

	/**
	 * Advancing currentPage only after a successful page keeps a failed page from being skipped.
	 */
	private void showList() {
		// 首先等于隐藏
		no_attention.setVisibility(View.GONE);
		currentPage++;
		Log.e("liqy", "currentPage=" + currentPage + ", sumPage=" + sumPage);
		isPullRefresh = false;
		mAdapter.notifyDataSetChanged();
		mPullToRefreshView.refreshComplete();
		mPullToRefreshView.setLoadMoreEnable(true);
	}
	
	class PaddingItemDecoration extends RecyclerView.ItemDecoration {

		private int mSpace;

		public PaddingItemDecoration(int space) {
			this.mSpace = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
				// Equal top and bottom space makes neighbouring rows twice that space apart.
				outRect.top = mSpace;
				outRect.bottom = mSpace;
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
		public GridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mAct).inflate(R.layout.my_integration_list_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final GridViewAdapter.ViewHolder viewHolder, int position) {
			final IntegrationDetailItem item = mList.get(position);
			viewHolder.integration_time.setText(item.getOperationTime());
			// Positive values get a plus sign; zero and negatives are shown as the number prints,
			// a negative keeping its own minus.
			if (item.getIntegration()>0) {
				viewHolder.integration_score.setText("+"+item.getIntegration());
			}else{
				viewHolder.integration_score.setText(""+item.getIntegration());
			}
			viewHolder.integration_desc.setText(item.getOperationName());
		}

		/**
		 * Caches the row's three text views so binding does not search the layout again.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			View itemView;
			TextView integration_time;
			TextView integration_score;
			TextView integration_desc;

			public ViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				integration_time = (TextView) itemView.findViewById(R.id.integration_time);
				integration_score = (TextView) itemView.findViewById(R.id.integration_score);
				integration_desc = (TextView) itemView.findViewById(R.id.integration_desc);			}
			}

	}
}
