/*
 * Shows a points ranking of users, loaded page by page from a server into a RecyclerView with
 * pull-to-refresh and load-next-page. onResume and the pull gesture call reFreshData, which resets
 * the page counters and asks for the first page; the next-page listener asks for later pages while
 * currentPage is below sumPage. The asynchronous reply fills the shared mList, marks the current
 * user's rank, recomputes sumPage and stops the spinner, and the adapter reads mList directly.
 * onViewCreated must run before any request, since it creates mList, the adapter and the listeners
 * the reply uses.
 */
package com.selneria.android.toys.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.PersonalQzoneActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.IntegrationRankItem;
import com.selneria.android.toys.entity.IntegrationRankResponse;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class IntegrationRankFragment extends Fragment {

	private static final String TAG = IntegrationRankFragment.class.getSimpleName();
	/**
	 * Set while a pull-to-refresh is in flight so a second pull does not start another request;
	 * cleared by the reply handler and showList.
	 */
	private boolean isPullRefresh = false;
	private Runnable refreshingRunnable; // 50 ms 后打开刷新圈；应答先到时取消它
	private RefreshRecyclerView mPullToRefreshView;
	private GridViewAdapter mAdapter;
	private Activity mAct;
	/**
	 * Stays 0 until a successful reply, so before then the next-page listener only turns load-more
	 * off.
	 */
	private int sumPage = 0; // 记录总的页数
	private int onePage = 100; // 每页显示100条记录
	/**
	 * Counts pages already loaded and is the multiplier for the next startIndex, e.g. after two
	 * pages the next request starts at 2 * 100 = 200.
	 */
	private int currentPage = 0; // 记录当前页

	private ProgressBar mProgressLoading;
	private TextView no_attention;
	private TextView integration_me;
	private List<IntegrationRankItem> mList;// 总数据

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
		}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a profile screen reloads from the first page.
		reFreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.integration_rank_fragment, container, false);
	}
	
	// 在这里，main视图已经被初始化
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			no_attention = (TextView) view.findViewById(R.id.no_attention);
			integration_me = (TextView) view.findViewById(R.id.integration_me);
			mProgressLoading = (ProgressBar) view.findViewById(R.id.progress_loading);
			mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.list);
			mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light, android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			// The list exists only from here on, and both the adapter and the reply handler use
			// it.
			mList = new ArrayList<IntegrationRankItem>();
			initListener();
		}

	/**
	 * Counters are reset before the request so the reply sees currentPage 0 and replaces old items
	 * instead of appending. The spinner runnable is posted 50 ms later and removed by the reply,
	 * so a faster reply never shows the spinner.
	 */
	public void reFreshData() {
		sumPage = 0; // 记录总的页数
		currentPage = 0; // 记录当前页
		queryIntegrationRankList(0, onePage);
		// Kept in the field so the reply handler can cancel it; each new request overwrites it.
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
				// With 250 results sumPage is 3: after page one currentPage is 1 and the request
				// starts at 100; after page three currentPage is 3, not below 3, so load-more is
				// turned off.
				if (currentPage < sumPage) {
					queryIntegrationRankList(currentPage * onePage, onePage);
					mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {

						@Override
						public void run() {
							setRefreshing(true);
						}
					}, 50);
				} else {
					mPullToRefreshView.setLoadMoreEnable(false);
				}
			}
		});
	}
	
	private void setRefreshing(boolean refreshing) {
		// The pull gesture is disabled while the spinner shows and enabled again when it stops.
		mPullToRefreshView.setRefreshEnable(!refreshing);
		mPullToRefreshView.setRefreshing(refreshing);
	}

	/**
	 * Callers always pass onePage as offset, so it acts as the page size.
	 */
	private void queryIntegrationRankList(final int startIndex, final int offset) {
		final String url = "https://service.example/integration/ranking/list.do";
		UserFocusRequest request = new UserFocusRequest();
		// The token is read from the application object on each call, so the fragment must be
		// attached.
		String token = ((KidsMindApplication) mAct.getApplication()).getToken();
		request.setToken(token);
		request.setStartIndex(startIndex);
		request.setOffset(offset);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

			@Override
			public void httpReqResult(String response) {
				IntegrationRankResponse res = GsonUtil.parse(response, IntegrationRankResponse.class);
				// A null parse result or a reply not marked successful shows a toast and redraws
				// the current list.
				if (res != null && res.isSucess()) {
					// Counts is treated as the total across all pages, not the size of this page,
					// since it alone sets sumPage.
					int resultCount = res.getData().getCounts();
					if (resultCount > 0) {
						// currentPage 0 means a fresh load, so earlier items are dropped; later
						// pages append.
						if (currentPage == 0) {
							mList.clear();
						}
						mList.addAll(res.getData().getList());
						// Rescans the whole list on every reply, comparing ids as strings; if the
						// user is not among the loaded rows the label keeps its earlier text.
						for (int i=0,j=mList.size();i<j;i++) {
							if (mList.get(i).getUserId().equals(""+((KidsMindApplication) mAct.getApplication()).getUserId())) {
								integration_me.setText("第 "+(i+1) +" 位");
							}
						}
						// Rounds up: 250 / 100 = 2 with remainder 50 gives 3 pages, while 200
						// gives exactly 2.
						sumPage = resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1);
						if (sumPage == 0 && resultCount > 0) {
							sumPage = 1;
						}
						showList();
					} else if (resultCount == 0) {
						no_attention.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(mAct, "访问超时，请稍后重试！", Toast.LENGTH_SHORT).show();
					mAdapter.notifyDataSetChanged();
				}

				// Runs for every outcome: hides the first-load progress bar, clears the pull flag,
				// cancels a pending spinner and stops a shown one.
				mProgressLoading.setVisibility(View.GONE);
				isPullRefresh = false;
				mPullToRefreshView.removeCallbacks(refreshingRunnable);
				setRefreshing(false);
			}
		});
	}

	/**
	 * Called only after a successful non-empty page; advancing currentPage here is what moves the
	 * next startIndex forward.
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
	
	/**
	 * Puts the same space above and below each row, so neighbouring rows end up twice that space
	 * apart.
	 */
	class PaddingItemDecoration extends RecyclerView.ItemDecoration {

		private int mSpace;

		public PaddingItemDecoration(int space) {
			this.mSpace = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
				outRect.top = mSpace;
				outRect.bottom = mSpace;
			
		}
	}

	/**
	 * Holds no data of its own; callers must notify it after each change to mList.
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
		public IntegrationRankFragment.GridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mAct).inflate(R.layout.integration_rank_list_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final GridViewAdapter.ViewHolder viewHolder, int position) {
			final IntegrationRankItem item = mList.get(position);
			// Tapping a row opens that user's personal page with their id, name and avatar URL.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mAct, PersonalQzoneActivity.class);
					intent.putExtra("userId", item.getUserId());
					intent.putExtra("userName", item.getUserName());
					intent.putExtra("userHeadImgUrl", item.getUserHeadImgUrl());
					startActivity(intent);
				}
			});
			// The rank shown is the row's position plus one, so it follows the server's order.
			viewHolder.integration_num.setText(""+(position+1));
			// The top three get white text on a badge image; other rows must reset both color and
			// image because recycled holders keep old values.
			if (position ==0) {
				viewHolder.integration_num.setTextColor(mAct.getResources().getColor(R.color.white));
				viewHolder.integration_num_bg.setImageResource(R.drawable.bag_one);
			}else if (position ==1) {
				viewHolder.integration_num.setTextColor(mAct.getResources().getColor(R.color.white));
				viewHolder.integration_num_bg.setImageResource(R.drawable.bag_two);
			}else if (position ==2) {
				viewHolder.integration_num.setTextColor(mAct.getResources().getColor(R.color.white));
				viewHolder.integration_num_bg.setImageResource(R.drawable.bag_three);
			} else{
				viewHolder.integration_num.setTextColor(mAct.getResources().getColor(R.color.integration_rank_btn_color));
				viewHolder.integration_num_bg.setImageResource(R.drawable.empty);
			}
			viewHolder.integration_score.setText("+" + item.getIntegration());
			viewHolder.integration_name.setText(item.getUserName());
			// A missing avatar URL loads the default image through the same circle crop so every
			// row looks alike.
			if (!StringUtils.isEmpty(item.getUserHeadImgUrl())) {
				Glide.with(mAct).load(item.getUserHeadImgUrl())
				.centerCrop()
				.bitmapTransform(new GlideCircleTransform(mAct))
				.placeholder(R.drawable.head_default)
				.error(R.drawable.head_default).into(viewHolder.integration_img);
			}else{
				Glide.with(mAct).load(R.drawable.head_default)
				.centerCrop()
				.bitmapTransform(new GlideCircleTransform(mAct))
				.placeholder(R.drawable.head_default)
				.error(R.drawable.head_default).into(viewHolder.integration_img);
			}
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			View itemView;
			TextView integration_num;
			TextView integration_score;
			TextView integration_name;
			ImageView integration_img;
			ImageView integration_num_bg;
			public ViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				integration_num = (TextView) itemView.findViewById(R.id.integration_num);
				integration_score = (TextView) itemView.findViewById(R.id.integration_score);
				integration_name = (TextView) itemView.findViewById(R.id.integration_name);
				integration_img = (ImageView) itemView.findViewById(R.id.integration_img);
				integration_num_bg = (ImageView) itemView.findViewById(R.id.integration_num_bg);
			}
		}
	}
}
