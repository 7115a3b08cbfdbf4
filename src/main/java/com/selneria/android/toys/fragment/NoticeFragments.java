/*
 * Shows a horizontal strip of followed users and a paged list of the selected user's videos, and
 * plays one video inline at a time through the shared MediaHelpSingle player. When fewer than five
 * users are followed, recommended users are added to the strip. A refresh resets paging and asks
 * only for the followed users. That callback builds the strip and picks the selected user,
 * restoring the choice from shared preferences, and then requests the video list; the video
 * callback fills the list and ends the refresh spinner. The network callbacks, both adapters and
 * the click handlers coordinate through shared fields: page counters, indexPostion, isLoading,
 * isPullRefresh and firstFill. Item buttons open a profile, comments, the favorite toggle, inline
 * or full-screen playback, or a share flow that shrinks the cover image on a background task
 * before starting the share screen.
 */
package com.selneria.android.toys.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.MainFragmentActivity;
import com.selneria.android.toys.MallActivity;
import com.selneria.android.toys.PersonalQzoneActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.UgcVideoFullDynamicMediaPlayerActivity;
import com.selneria.android.toys.UgcVideoFullSingleMediaPlayerActivity;
import com.selneria.android.toys.UploadVideoDetailActivity;
import com.selneria.android.toys.UploadVideoDetailActivityHD;
import com.selneria.android.toys.entity.ConfigItem;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.UserFocusRequest;
import com.selneria.android.toys.entity.UserInfoResponse;
import com.selneria.android.toys.entity.VideoFansItem;
import com.selneria.android.toys.entity.VideoFansRequest;
import com.selneria.android.toys.entity.VideoFansResponse;
import com.selneria.android.toys.entity.VideoFavoriteRequest;
import com.selneria.android.toys.entity.VideoFocusItem;
import com.selneria.android.toys.entity.VideoFocusResponse;
import com.selneria.android.toys.textureview.MediaHelpSingle;
import com.selneria.android.toys.textureview.VideoSuperPlayer;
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
import com.selneria.android.toys.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class NoticeFragments extends Fragment {
	private static final String TAG = NoticeFragments.class.getSimpleName();
	/**
	 * Request code passed with startActivityForResult when the profile screen and the comment
	 * detail screen are opened.
	 */
	public static final int OPEN_NOTICES_RESULT_CODE = 666;
	/**
	 * Request code passed when either full-screen player activity is started; resumePlay is the
	 * method that puts the inline player back afterwards.
	 */
	public static final int SMALL_PLAY_RESULT_CODE = 665;

	private RefreshRecyclerView mPullToRefreshView;
	private RefreshRecyclerView mPullToRefreshViewUser;
	/**
	 * Set when a play button starts inline playback; closeVideo and MAdapter.notifyData clear it,
	 * and notifyData releases the shared player only while it is true.
	 */
	private boolean isPlaying = false;
	private MAdapter mAdapter;
	private NoticeUserAdapter mNoticeUserAdapter;
	private MainFragmentActivity mAct;
	/**
	 * Adapter position of the item whose player is shown, or -1 when none is; setActionForVsp
	 * shows a player only on this position, so recycled holders do not show a stale player.
	 */
	private int indexPostion = -1;
	/**
	 * Page totals are derived from the server's total count, and current pages count the responses
	 * already applied; the next-page listeners only request more while current is below total.
	 */
	private int sumPage = 0;
	private int sumPageUser = 0;
	/**
	 * Page sizes: 10 videos or 50 users per request, so the start index of a page is page number
	 * times page size.
	 */
	private int onePage = 10;
	private int onePageUser = 50;
	private int currentPage = 0;
	private int currentPageUser = 0;
	private List<VideoFocusItem> mList;
	private List<VideoFansItem> mUserList;
	/**
	 * Tablet holders that were bound before they had a player; the scroll-idle listener gives each
	 * one a player and then empties this list.
	 */
	private List<GameVideoViewHolder> listViewHolder;
	private KidsMindApplication application;
	private String playUrl;
	private String selectedUserId;
	/**
	 * Cleared while a favorite request is in flight so a second tap cannot send an overlapping
	 * toggle; every favorite response sets it back.
	 */
	private boolean favoriteEnable = true;
	/**
	 * Player of the item last started from a play button. It is closed when another item is
	 * played, paused when the fragment is hidden, and resumePlay uses it without a null check, so
	 * a play must have happened first.
	 */
	private VideoSuperPlayer mOnClickSuperVideoPlayer;
	/**
	 * True while a pull-to-refresh is running, so further pulls are ignored; it is cleared
	 * wherever a response ends the refresh.
	 */
	protected boolean isPullRefresh = false;
	/**
	 * While true, every item click is ignored, because mList may be cleared or replaced under the
	 * stored positions; it is set when a reload starts and cleared when the video list response
	 * arrives.
	 */
	private boolean isLoading = true;
	// 最近一次延时打开刷新圈的任务（视频列表、用户列表各一个），应答到达时撤掉，免得应答之后圈又转起来
	private Runnable refreshingRunnable;
	private Runnable refreshingUserRunnable;
	/**
	 * showTips only shows a snackbar while this is true; setUserVisibleHint sets and clears it.
	 */
	private boolean isCurrentDisplay = true;
	private boolean isPhone = true;
	private ProgressBar mProgressLoading;
	private ImageView no_attention;
	private ImageView poster_action_img;
	private RelativeLayout poster_action_layout;
	/**
	 * On tablets, holders created while this is true get a player in their constructor; it turns
	 * false 200 ms after each video response, so later holders get players only when scrolling
	 * stops.
	 */
	private boolean firstFill = true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = (MainFragmentActivity) activity;
		isPhone = mAct.isPhone;
		application = (KidsMindApplication) mAct.getApplication();
	}
	
	@Override
	public void onDestroy() {
		// Releases the shared player so playback does not outlive the fragment.
		MediaHelpSingle.release();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pauses the shared player whenever the fragment leaves the foreground, including when a
		// full-screen player activity is started.
		MediaHelpSingle.pause();
		super.onPause();
	}
	
	/**
	 * Restores the inline player after full-screen playback returns with a position and play
	 * state. Below KitKat the shared player is released and the same URL is reloaded at that
	 * position. On newer versions the shared instance is only sought to the position, then resumed
	 * or left paused as the flag says.
	 */
	public void resumePlay(int position, boolean isPlaying) {
		Log.e("devtag", "SuperVideoFullActivity setResult position=" + position);
		mOnClickSuperVideoPlayer.setFull(false);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 19以下 重新播放
			MediaHelpSingle.release();
			mOnClickSuperVideoPlayer.stopHideTimer();
			mOnClickSuperVideoPlayer.stopUpdateTimer();
			mOnClickSuperVideoPlayer.loadAndPlay(MediaHelpSingle.getInstance(), mOnClickSuperVideoPlayer.getVideourl(), position, false, isPlaying);
			mOnClickSuperVideoPlayer.play(mOnClickSuperVideoPlayer.getVideourl());
		} else {
			MediaHelpSingle.getInstance().seekTo(position);
			if (isPlaying) {
				mOnClickSuperVideoPlayer.startPlay();
			} else {
				mOnClickSuperVideoPlayer.pausePlay();
			}
		}
	}
	
	/**
	 * Starts a full reload: page counters and the selected user are reset and only the
	 * followed-user list is requested; the video request follows from that response. The spinner
	 * is shown after 50 ms through a stored runnable so a fast response can cancel it.
	 */
	public void reFreshData() {
		isLoading = true;
		firstFill = true;
		// Cleared so initUserList chooses the selected user again, from the saved preference or
		// the first entry.
		selectedUserId = null;
		sumPage = 0;
		sumPageUser = 0;
		currentPage = 0;
		currentPageUser = 0;
		queryFocusList(0, onePageUser);
		mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {
			@Override
			public void run() {
				setRefreshing(true);
			}
		}, 50);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.i("devtag", "NoticeFragments setUserVisibleHint isVisibleToUser="+isVisibleToUser + ", isVisible()=" + isVisible());
		if (isVisibleToUser && isVisible()) {
			isCurrentDisplay = true;
			reFreshData();
		} else if (!isVisibleToUser && isVisible()) {
			if (mOnClickSuperVideoPlayer != null) {
				mOnClickSuperVideoPlayer.pausePlay();
			}
			isCurrentDisplay = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notice_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The lists are created before initListener because the adapters created there read them
		// on every bind.
		no_attention = (ImageView)view.findViewById(R.id.no_attention);
		poster_action_img = (ImageView)view.findViewById(R.id.poster_action_img);
		poster_action_layout = (RelativeLayout) view.findViewById(R.id.poster_action_layout);
		mProgressLoading = (ProgressBar)view.findViewById(R.id.progress_loading);
		mPullToRefreshViewUser = (RefreshRecyclerView) view.findViewById(R.id.listview_notice_user);
		mPullToRefreshView = (RefreshRecyclerView) view.findViewById(R.id.notice_video_list);
		mPullToRefreshView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mUserList = new ArrayList<VideoFansItem>();
		mList = new ArrayList<VideoFocusItem>();
		listViewHolder = new ArrayList<GameVideoViewHolder>();
		initPosterImage();
		initListener();
	}

	private void initListener() {
		// The user strip is horizontal, has pull-to-refresh turned off and only loads more when
		// its end is reached.
		mPullToRefreshViewUser.addItemDecoration(new PaddingItemNoticeUserDecoration(mAct.getResources().getDimensionPixelSize(R.dimen.notice_user_list_item_decoration)));
		mPullToRefreshViewUser.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.HORIZONTAL, false));
		mPullToRefreshViewUser.setRefreshEnable(false);
		mPullToRefreshViewUser.setOnNextPageListener(new OnNextPageListener() {
			@Override
			public void onNextPage() {
				// Next user page: after the first page currentPageUser is 1, so the request starts
				// at index 50 with 50 entries; once every page is loaded, load-more is switched
				// off.
				if (currentPageUser < sumPageUser) {
					queryFocusList(currentPageUser * onePageUser, onePageUser);
					mPullToRefreshViewUser.postDelayed(refreshingUserRunnable = new Runnable() {
						@Override
						public void run() {
							setRefreshingUser(true);
						}
					}, 50);
				} else {
					mPullToRefreshViewUser.setLoadMoreEnable(false);
				}
			}
		});
		mAdapter = new MAdapter(mAct);
		mPullToRefreshView.setAdapter(mAdapter);
		if(isPhone) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(mAct);
			mPullToRefreshView.setLayoutManager(layoutManager);
		}else {
			// Tablet grid of two columns centred by side padding. Each item takes its width plus
			// the decoration's space on both sides, so padding = (screen − 2·item − 4·space) / 2;
			// with 1280, 500 and 20 that is (1280 − 1000 − 80) / 2 = 100 on each side.
			int columns = 2;
			int paddingItem = getResources().getDimensionPixelOffset(R.dimen.gridview_recom_spacing);
			int screenWidth = ScreenUtils.getWidthPixels(mAct);
			int girdItemWidth = this.getResources().getDimensionPixelOffset(R.dimen.ITEM_RECOM_LAND_SIZE);
			int padding = (screenWidth - girdItemWidth * columns - paddingItem * columns * 2) / 2;
			mPullToRefreshView.setPadding(padding, 0, padding, 0);
			mPullToRefreshView.addItemDecoration(new PaddingItemDecoration(paddingItem));
			GridLayoutManager manager = new GridLayoutManager(mAct, columns);
			HeaderSpanSizeLookup lookup = new HeaderSpanSizeLookup(mPullToRefreshView.getHeaderAdapter(), manager.getSpanCount());
			manager.setSpanSizeLookup(lookup);
			mPullToRefreshView.setLayoutManager(manager);
			mPullToRefreshView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:
						// 滚动停止后为尚未创建播放器的条目补建播放器
						for (int i = 0; i < listViewHolder.size(); i++) {
							GameVideoViewHolder viewHolder = listViewHolder.get(i);
							// On tablets a holder created after firstFill ended has no player and
							// no click listeners until this point.
							if (viewHolder != null && viewHolder.mVideoViewLayout == null) {
								VideoSuperPlayer vsp = new VideoSuperPlayer(mAct, 3);
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
								vsp.setLayoutParams(lp);
								vsp.setVisibility(View.GONE);
								viewHolder.video_layout.addView(vsp);
								viewHolder.mVideoViewLayout = vsp;
								// getAdapterPosition is used because the holder may have moved
								// since it was queued at bind time.
								setActionForVsp(viewHolder.getAdapterPosition(), viewHolder);
							}
						}
						// Cleared after the pass because every queued holder now has a player;
						// holders bound later with a player get their listeners directly in
						// onBindViewHolder.
						listViewHolder.clear();
						break;
					case RecyclerView.SCROLL_STATE_DRAGGING:
						break;
					case RecyclerView.SCROLL_STATE_SETTLING:
						break;
					}
					super.onScrollStateChanged(recyclerView, newState);
				}
			});
		}
		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Ignores a pull while one refresh is still waiting for its responses.
				if (!isPullRefresh) {
					isPullRefresh = true;
					reFreshData();
				}
			}
		});
		mPullToRefreshView.setOnNextPageListener(new OnNextPageListener() {
			@Override
			public void onNextPage() {
				// Next video page: with currentPage 2 the request starts at index 20 for 10
				// videos; when every page is loaded, load-more is switched off and the last-page
				// tip is shown.
				if (currentPage < sumPage) {
					queryUserVideoList(currentPage * onePage, onePage);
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
	 * A new listener is made on each bind so it captures the current position and the holder's
	 * player. The player view is shown only on the playing position, hiding any player left on a
	 * recycled holder.
	 */
	private void setActionForVsp(int position, GameVideoViewHolder viewHolder) {
		MyOnclick clickHelper = new MyOnclick(viewHolder, position);
		viewHolder.mUserIcon.setOnClickListener(clickHelper);
		viewHolder.mUserName.setOnClickListener(clickHelper);
		viewHolder.mPlayBtnView.setOnClickListener(clickHelper);
		viewHolder.mDoShare.setOnClickListener(clickHelper);
		viewHolder.mDoFav.setOnClickListener(clickHelper);
		viewHolder.mDoCommentsLayout.setOnClickListener(clickHelper);
		if (indexPostion == position) {
			viewHolder.mVideoViewLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mVideoViewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * One listener serves all buttons of an item and dispatches on the clicked view's id; position
	 * is the adapter position captured when the listener was set.
	 */
	class MyOnclick implements View.OnClickListener {
		private int position;
		private GameVideoViewHolder holder;
		private VideoSuperPlayer mSuperVideoPlayer;

		public MyOnclick(GameVideoViewHolder holder, int position) {
			this.position = position;
			this.holder = holder;
			mSuperVideoPlayer = holder.mVideoViewLayout;
		}

		@Override
		public void onClick(View v) {
			if(isLoading) {
				return;
			}
			if (v.getId() == R.id.user_icon || v.getId() == R.id.user_name) {
				Intent intent = new Intent(mAct, PersonalQzoneActivity.class);
				intent.putExtra("userId", mList.get(position).getUserId());
				intent.putExtra("userName", mList.get(position).getUserName());
				intent.putExtra("userHeadImgUrl", mList.get(position).getUserHeadImgUrl());
				mAct.startActivityForResult(intent, OPEN_NOTICES_RESULT_CODE);
			} else if (v.getId() == R.id.play_btn) {
				// The shared player is released first because a single MediaHelpSingle instance
				// backs every item. Reviewed videos play from the CDN URL and others from their
				// path.
				MediaHelpSingle.release();
				isPlaying = true;
				playUrl = mList.get(position).getVideoCDNUrl();
				if(!mList.get(position).isReview()) {
					playUrl =mList.get(position).getPath();
				}
				// Switching to another item closes and hides the previous item's player before
				// this one becomes the tracked player.
				if (indexPostion != position) {
					indexPostion = position;
					if (mOnClickSuperVideoPlayer != null) {
						mOnClickSuperVideoPlayer.close();
						mOnClickSuperVideoPlayer.setVisibility(View.GONE);
					}
					mOnClickSuperVideoPlayer = mSuperVideoPlayer;
				}
				mSuperVideoPlayer.setVisibility(View.VISIBLE);
				// Reports the play to the server before loading; the result is only logged.
				recordPlay(indexPostion);
				mSuperVideoPlayer.loadAndPlay(MediaHelpSingle.getInstance(), playUrl, 0, false, true);
				// A callback is attached per play so close, finish and pause events update this
				// item's description and play button.
				mSuperVideoPlayer.setVideoPlayCallback(new MyVideoPlayCallback(holder.mPlayBtnView,holder.mVideoDesc,mSuperVideoPlayer,mList.get(position))); // 监听全屏切换装置
				// play is only called while the player's surface still exists.
				if (!mSuperVideoPlayer.isSurefaceDestroy()) {
					mSuperVideoPlayer.play(playUrl);
				}
			} else if (v.getId() == R.id.do_share) {
				String shareUrl = mList.get(position).getShareUrl();
				String desc = mList.get(position).getVideoDescription();
				String imgUrl = mList.get(position).getImgUrl();
				String videoUrl = mList.get(position).getVideoUrl();
				String videoCDN = mList.get(position).getVideoCDNUrl();
				String videoId = mList.get(position).getVideoId();
				// Sharing needs both a share URL and a cover image URL; WeChat must be installed,
				// otherwise a toast explains why nothing happens.
				if (shareUrl != null && mList.get(position).getImgUrl() != null) {
					IWXAPI api = WXAPIFactory.createWXAPI(mAct, "YOUR_WEIXIN_APP_ID", false);
					if (!api.isWXAppInstalled()) {
						Toast.makeText(mAct, "未发现有安装微信客户端", Toast.LENGTH_SHORT).show();
					} else {
						// Values are URL-encoded as UTF-8 so they can go into the query string; if
						// one encode throws, it and the values after it stay unencoded.
						try {
							if(!StringUtils.isEmpty(videoCDN)) { videoCDN = URLEncoder.encode(videoCDN, "utf-8"); }
							if(!StringUtils.isEmpty(videoUrl)) { videoUrl = URLEncoder.encode(videoUrl, "utf-8"); }
							if(!StringUtils.isEmpty(imgUrl)) { imgUrl = URLEncoder.encode(imgUrl, "utf-8"); }
							if(!StringUtils.isEmpty(desc)) { desc = URLEncoder.encode(desc, "utf-8"); }
						} catch (Exception e) {
							e.printStackTrace();
						}
						ProtocolRequest req = new ProtocolRequest();
						// The share link carries the video fields plus client details read from a
						// fresh ProtocolRequest.
						final String shareUrlWX = shareUrl + "?videoCDN="+videoCDN+"&videoUrl="+videoUrl+"&imgUrl="+imgUrl+"&videoId="+ videoId + "&desc="+desc 
								+ "&appVersion=" + req.getAppVersion() + "&client=" + req.getClient() + "&operateFrom=" + req.getOperateFrom()
								+ "&promoter="+req.getPromoter() + "&partner="+req.getPartner() + "&lang="+req.getLang()+ "&deviceDRMId="+req.getDeviceDRMId()
								+ "&deviceModel=" + req.getDeviceModel();
						Log.e("devtag", "shareUrl=" + shareUrl);
						// The cover is loaded through the application's image loader, and the
						// compression task starts only on successful completion; a failed or
						// cancelled load shares nothing.
						application.getImageLoader().loadImage(mList.get(position).getImgUrl(), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
							}
							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
							}
							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								Log.e("devtag", "weixin share use imageLoader onLoadingComplete");
								// The bitmap is resized and compressed off the main thread, and
								// the task starts the share screen when it finishes.
								new CompressImageTask(shareUrlWX, mList.get(position).getVideoDescription(), mList.get(position).getVideoId()).executeOnExecutor(Executors.newCachedThreadPool(), bitmap);
							}
							@Override
							public void onLoadingCancelled(String s, View view) {
							}
						});
					}
				} else {
					Toast.makeText(mAct, "分享地址不能为空！", Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == R.id.do_comments_layout) {
				doComments(position);
			} else if (v.getId() == R.id.do_fav) {
				doFavItem(holder.mDoFav, position);
			}
		}
	}

	/**
	 * Connects player events to one item's views; closing, finishing and a destroyed surface all
	 * return the item to the idle state with its play button shown.
	 */
	class MyVideoPlayCallback implements VideoSuperPlayer.VideoPlayCallbackImpl {
		TextView mVideoDesc;
		ImageView mPlayBtnView;
		VideoFocusItem info;
		VideoSuperPlayer mSuperVideoPlayer;

		public MyVideoPlayCallback(ImageView mPlayBtnView,TextView mVideoDesc,VideoSuperPlayer mSuperVideoPlayer,VideoFocusItem info) {
			this.mVideoDesc = mVideoDesc;
			this.mPlayBtnView = mPlayBtnView;
			this.info = info;
			this.mSuperVideoPlayer = mSuperVideoPlayer;
		}

		@Override
		public void onCloseVideo() {
			closeVideo();
		}

		@Override
		public void onSwitchPageType() {
			// Stops the player's timers, marks it full-screen and starts a full-screen activity
			// with the current position. Below KitKat it passes the player's own URL and always
			// reports playing. Newer versions pass the item's video URL and the shared player's
			// real state; resumePlay applies the returned values.
			mSuperVideoPlayer.stopHideTimer();
			mSuperVideoPlayer.stopUpdateTimer();
			mSuperVideoPlayer.setFull(true);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(mAct, UgcVideoFullDynamicMediaPlayerActivity.class);
				intent.putExtra("videoId", "111");
				intent.putExtra("title", info.getVideoDescription());
				intent.putExtra("playUrl", mSuperVideoPlayer.getVideourl());
				intent.putExtra("position", mSuperVideoPlayer.getCurrentPosition());
				intent.putExtra("isPlaying", true);
				mAct.startActivityForResult(intent, SMALL_PLAY_RESULT_CODE);
			} else {
				Intent intent = new Intent(mAct, UgcVideoFullSingleMediaPlayerActivity.class);
				intent.putExtra("title", info.getVideoDescription());
				intent.putExtra("playUrl", info.getVideoUrl());
				intent.putExtra("position", mSuperVideoPlayer.getCurrentPosition());
				intent.putExtra("isPlaying", MediaHelpSingle.isPlaying());
				mAct.startActivityForResult(intent, SMALL_PLAY_RESULT_CODE);
			}
		}

		@Override
		public void onPlayFinish() {
			closeVideo();
		}

		@Override
		public void onSurFaceViewDestroy() {
			Log.e("devtag", "onSurFaceViewDestroy onNoticeFragments");
			closeVideo();
		}

		@Override
		public void onPlayStart() {
		}

		@Override
		public void onPausePlayState() {
			// The description is shown while paused and hidden again in onResumePlaySate while
			// playing.
			mVideoDesc.setVisibility(View.VISIBLE);
		}

		@Override
		public void onResumePlaySate() {
			mVideoDesc.setVisibility(View.GONE);
		}

		@Override
		public void onPlayProgress() {
		}

		@Override
		public void onPlayBuffering() {
		}

		@Override
		public void onUIFullScreen(boolean status) {
		}

		/**
		 * Resets the playing state to -1 so the next bind hides this player, releases the shared
		 * player and shows the cover controls again.
		 */
		private void closeVideo() {
			isPlaying = false;
			indexPostion = -1;
			mSuperVideoPlayer.close();
			MediaHelpSingle.release();
			mVideoDesc.setVisibility(View.VISIBLE);
			mPlayBtnView.setVisibility(View.VISIBLE);
			mSuperVideoPlayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Pull-to-refresh is disabled while the spinner is shown and enabled again when it stops, so a
	 * pull cannot start a second load mid-request.
	 */
	private void setRefreshing(boolean refreshing) {
		mPullToRefreshView.setRefreshEnable(!refreshing);
		mPullToRefreshView.setRefreshing(refreshing);
	}
	
	private void setRefreshingUser(boolean refreshing) {
		mPullToRefreshViewUser.setRefreshEnable(refreshing);
		mPullToRefreshViewUser.setRefreshing(refreshing);
	}

	/**
	 * Requests followed users from startIndex with offset entries. On success the first page
	 * replaces the list and later pages append, then the strip is built and videos are requested.
	 * On failure a timeout tip is shown and the refresh is ended here.
	 */
	private void queryFocusList(int startIndex, int offset) {
		final String url = "https://api.videoapp.example/user/friends/list.do";
		VideoFansRequest request = new VideoFansRequest();
		String token = application.getToken();
		request.setToken(token);
		request.setStartIndex(startIndex);
		request.setOffset(offset);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
				VideoFansResponse res = GsonUtil.parse(response, VideoFansResponse.class);
				if (res != null && res.isSucess()) {
					if (currentPageUser == 0) {
						mUserList.clear();
					}
					// counts is the server's total, not the size of this page. For example 120
					// users give 120/50 = 2 plus 1 for the remainder, which is 3 pages.
					int resultCount = res.getData().getCounts();
					if (resultCount > 0) {
						mUserList.addAll(res.getData().getList());
						sumPageUser = resultCount / onePageUser + (resultCount % onePageUser == 0 ? 0 : 1);
						if (sumPageUser == 0 && resultCount > 0) {
							sumPageUser = 1;
						}
					}
					// 关注人数不足5个时用推荐用户补足
					if(resultCount < 5){
						// The shortfall is taken from the size of the returned list: with 2
						// followed users, 3 recommended ones are requested.
						queryRecommUser(0, 5-res.getData().getList().size());
					}else{
						initUserList();
						// initUserList has already raised currentPageUser, so it is 1 after the
						// first page and videos are loaded; loading a second user page makes it 2
						// and leaves the video list as it is.
						if(currentPageUser < 2){
							queryUserVideoList(0, onePage);
						}
					}
				} else {
					showTips(R.string.visit_timeout);
					mAdapter.notifyDataSetChanged();
					// 没有后续的视频请求：在这里收起刷新圈，允许再次下拉
					isPullRefresh = false;
					mPullToRefreshView.removeCallbacks(refreshingRunnable);
					setRefreshing(false);
				}
			}
		});
	}
	
	/**
	 * Fetches recommended users to top up a short strip. Each one is flagged so the strip shows a
	 * badge, and they are appended after the followed users. The strip is built and the first
	 * video page is requested whatever the server count; failure ends the refresh like
	 * queryFocusList does.
	 */
	private void queryRecommUser(int startIndex, int offset) {
		final String url = "https://api.videoapp.example/user/attention/list.do";
		VideoFansRequest request = new VideoFansRequest();
		String token = application.getToken();
		request.setToken(token);
		request.setStartIndex(startIndex);
		request.setOffset(offset);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
				VideoFansResponse res = GsonUtil.parse(response, VideoFansResponse.class);
				if (res != null && res.isSucess()) {
					int resultCount = res.getData().getCounts();
					List<VideoFansItem> recommList = res.getData().getList();
					for(int i=0,j=recommList.size(); i<j; i++) {
						recommList.get(i).setRecomm(true);
					}
					if (resultCount > 0) {
						mUserList.addAll(recommList);
					}
					initUserList();
					queryUserVideoList(0, onePage);
				}else {
					showTips(R.string.visit_timeout);
					mAdapter.notifyDataSetChanged();
					// 没有后续的视频请求：在这里收起刷新圈，允许再次下拉
					isPullRefresh = false;
					mPullToRefreshView.removeCallbacks(refreshingRunnable);
					setRefreshing(false);
				}
			}
		});
	}
	
	/**
	 * Creates the strip adapter on the first call, or refreshes it on later calls. Only on the
	 * first page does it choose the selected user, then it advances the user page count and stops
	 * the strip's loading state.
	 */
	private void initUserList() {
		if(mNoticeUserAdapter == null) {
			mNoticeUserAdapter = new NoticeUserAdapter(mAct);
			mPullToRefreshViewUser.setAdapterHorizontal(mNoticeUserAdapter);
		}else{
			mNoticeUserAdapter.notifyDataSetChanged();
		}
		if(currentPageUser == 0 && !mUserList.isEmpty()) {
			// 恢复上次选中的用户，并移到列表首位
			String tempUserId = AppUtils.getStringSharedPreferences(mAct, "notice_list_user_id_record", "");
			if(!StringUtils.isEmpty(tempUserId)) {
				for(int i=0,j=mUserList.size(); i<j; i++) {
					// A saved user that is in the list is moved to index 0 and selected there, so
					// the highlight by index and selectedUserId agree; each user id must be
					// non-null for equals.
					if(mUserList.get(i).getUserId().equals(tempUserId)) {
						selectedUserId = tempUserId;
						VideoFansItem videoFansItem = mUserList.get(i);
						mUserList.remove(i);
						mUserList.add(0, videoFansItem);
						mPullToRefreshViewUser.getRecyclerView().scrollToPosition(0);
						mNoticeUserAdapter.setSelectItem(0);
						break;
					}
				}
				// reFreshData cleared selectedUserId, so still being empty here means the saved
				// user is no longer in the list; the first user is selected and saved instead.
				if(StringUtils.isEmpty(selectedUserId)) {
					selectedUserId = mUserList.get(0).getUserId();
					mNoticeUserAdapter.setSelectItem(0);
					AppUtils.setStringSharedPreferences(mAct, "notice_list_user_id_record", selectedUserId);
				}
			}else{
				// With no saved choice the first user becomes selected and is saved.
				selectedUserId = mUserList.get(0).getUserId();
				AppUtils.setStringSharedPreferences(mAct, "notice_list_user_id_record", selectedUserId);
			}
		}
		// Counts the first page too; queryFocusList relies on this count when deciding whether to
		// clear the list and whether to reload videos.
		currentPageUser++;
		mPullToRefreshViewUser.removeCallbacks(refreshingUserRunnable);
		setRefreshingUser(false);
		mPullToRefreshViewUser.refreshComplete();
		mPullToRefreshViewUser.setLoadMoreEnable(true);
		Log.e("devtag", "currentPageUser=" + currentPageUser + ", sumPageUser=" + sumPageUser);
	}
	
	/**
	 * Requests the selected user's videos of type "review" from startIndex. Success clears the
	 * list on the first page, appends results and updates sumPage. Every response, including
	 * failures, hides the progress bar, ends the refresh, cancels the pending spinner runnable and
	 * re-enables clicks.
	 */
	private void queryUserVideoList(int startIndex, int offset) {
		final String url = "https://api.videoapp.example/user/ownUnreviewedVideo/list.do";
		UserFocusRequest request = new UserFocusRequest();
		request.setToken(application.getToken());
		request.setUserId(selectedUserId);
		request.setType("review");
		request.setStartIndex(startIndex);
		request.setOffset(offset);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
				VideoFocusResponse res = GsonUtil.parse(response, VideoFocusResponse.class);
				if (res != null && res.isSucess()) {
					int resultCount = res.getData().getCounts();
					boolean hasClear = false;
					if (currentPage == 0) {
						mList.clear();
						hasClear = true;
					}
					if (resultCount > 0) {
						mList.addAll(res.getData().getList());
						// Ceiling division: 23 videos give 23/10 = 2 plus 1 for the remainder,
						// which is 3 pages.
						sumPage = resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1);
						if (sumPage == 0 && resultCount > 0) {
							sumPage = 1;
						}
						showList(res.getData().getList().size(), hasClear);
					} else {
						// With no videos the list was already cleared on the first page, so a full
						// notify shows it empty.
						showTips(R.string.current_user_no_video);
						mAdapter.notifyData(0, true);
					}
				} else {
					showTips(R.string.visit_timeout);
				}
				mProgressLoading.setVisibility(View.GONE);
				isPullRefresh = false;
				mPullToRefreshView.removeCallbacks(refreshingRunnable);
				setRefreshing(false);
				isLoading = false;
				// firstFill stays true for another 200 ms so holders created while the new rows
				// are laid out still get a player in their constructor.
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						firstFill = false;
					}
				}, 200);
			}
		});
	}

	/**
	 * Hides the no-follow placeholder and advances currentPage. Only the new range is notified
	 * unless the list was cleared first.
	 */
	private void showList(int range, boolean hasClear) {
		no_attention.setVisibility(View.GONE);
		currentPage++;
		Log.e("devtag", "currentPage=" + currentPage + ", sumPage=" + sumPage);
		isPullRefresh = false;
		mAdapter.notifyData(range, hasClear);
		mPullToRefreshView.refreshComplete();
		mPullToRefreshView.setLoadMoreEnable(true);
	}

	/**
	 * Scales to the exact requested size; width and height are scaled separately, so 600×400 to
	 * 450×300 uses 0.75 for both and keeps the aspect ratio only when the caller computed it that
	 * way.
	 */
	private Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

	private byte[] compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first pass is at quality 100; the loop then lowers the quality by 10 each pass.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Sizes are compared in whole kilobytes after truncating division, so up to 15359 bytes
		// passes. The lowest quality tried is 10, because reaching 0 returns null before
		// compressing again.
		while (baos.toByteArray().length / 1024 > 15) { // 循环判断如果压缩后图片是否大于15kb,大于继续压缩
			Log.e("devtag", "compressImage size=" + baos.toByteArray().length / 1024 + " kb");
			baos.reset();// 重置baos即清空baos
			options -= 10;
			if (options <= 0) {// 如果图片压缩到0还大于15kb，则返回null
				return null;
			}
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		Log.e("devtag", "!!!compressImage size=" + baos.toByteArray().length / 1024 + " kb");
		return baos.toByteArray();
	}

	/**
	 * Reports a play of the video at this position; the response is only logged and a failure is
	 * ignored.
	 */
	private void recordPlay(int position) {
		final String url = "https://api.videoapp.example/video/play.do";
		VideoFavoriteRequest request = new VideoFavoriteRequest();
		String token = application.getToken();
		request.setToken(token);
		request.setVideoId(mList.get(position).getVideoId());
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
				UserInfoResponse res = GsonUtil.parse(response, UserInfoResponse.class);
				if (res != null && res.success()) {
					Log.e("devtag", "report play video success");
				}
			}
		});
	}

	/**
	 * Reads the fragment's mList directly, so the list must be changed before notifyData is
	 * called.
	 */
	class MAdapter extends RecyclerView.Adapter<GameVideoViewHolder> {
		private Context context;

		public MAdapter(Context context) {
			this.context = context;
		}

		public void notifyData(int range, boolean hasClear) {
			// Any inline playback is stopped first because inserted or replaced rows shift the
			// positions that indexPostion refers to.
			if (isPlaying) {
				Log.e("devtag", "notifyData stop playing");
				indexPostion = -1;
				isPlaying = false;
				MediaHelpSingle.release();
			}
			if (hasClear) {
				mAdapter.notifyDataSetChanged();
			} else {
				// Notifies only the rows just appended: a list grown from 10 to 20 notifies 10
				// rows inserted at position 10.
				mAdapter.notifyItemRangeInserted(mList.size() - range, range);
			}
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		@Override
		public GameVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_video_item, null);
			return new GameVideoViewHolder(view);
		}

		@Override
		public void onBindViewHolder(GameVideoViewHolder viewHolder, int position) {
			// Holders without a player are queued for the scroll-idle listener, which sets their
			// click listeners once it has added a player.
			if (viewHolder.mVideoViewLayout != null) {
				setActionForVsp(position, viewHolder);
			} else {
				listViewHolder.add(viewHolder);
			}

			Glide.with(mAct).load(mList.get(position).getImgUrl()).centerCrop().placeholder(R.drawable.empty).error(R.drawable.empty).into(viewHolder.mVideoIcon);
			Glide.with(mAct).load(mList.get(position).getUserHeadImgUrl()).centerCrop().bitmapTransform(new GlideCircleTransform(mAct)).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(viewHolder.mUserIcon);
			// The favorite icon reflects the item's collect state; favorite and comments are only
			// usable on reviewed videos, and INVISIBLE keeps their space in the layout.
			if(mList.get(position).isCollect()) {
				viewHolder.mDoFav.setImageResource(R.drawable.praise_ok);
			}else {
				viewHolder.mDoFav.setImageResource(R.drawable.praise);
			}
			if(mList.get(position).isReview()) {
				viewHolder.mDoFav.setVisibility(View.VISIBLE);
				viewHolder.mDoCommentsLayout.setVisibility(View.VISIBLE);
			}else {
				viewHolder.mDoFav.setVisibility(View.INVISIBLE);
				viewHolder.mDoCommentsLayout.setVisibility(View.INVISIBLE);
			}
			viewHolder.mVideoDesc.setText(mList.get(position).getVideoDescription());
			viewHolder.mUserName.setText(mList.get(position).getUserName());
			viewHolder.mDoComments.setText(mList.get(position).getCommentCount() + "");
		}
	}

	/**
	 * On phones the player comes from the item layout. On tablets it is created here only while
	 * firstFill is true; otherwise it stays null until the scroll-idle listener adds one.
	 */
	class GameVideoViewHolder extends RecyclerView.ViewHolder {
		View itemView;
		private RelativeLayout video_layout;
		private LinearLayout mDoCommentsLayout;
		private ImageView mPlayBtnView;
		private ImageView mVideoIcon;
		private ImageView mDoShare;
		private ImageView mDoFav;
		private TextView mDoComments;
		private ImageView mUserIcon;
		private TextView mUserName;
		private TextView mVideoDesc;
		private VideoSuperPlayer mVideoViewLayout;
		
		public GameVideoViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			video_layout = (RelativeLayout)itemView.findViewById(R.id.video_layout);
			mDoCommentsLayout = (LinearLayout)itemView.findViewById(R.id.do_comments_layout);
			mPlayBtnView = (ImageView)itemView.findViewById(R.id.play_btn);
			mVideoIcon = (ImageView)itemView.findViewById(R.id.video_icon);
			mDoShare = (ImageView)itemView.findViewById(R.id.do_share);
			mDoFav = (ImageView)itemView.findViewById(R.id.do_fav);
			mDoComments = (TextView)itemView.findViewById(R.id.do_comments);
			mUserIcon = (ImageView)itemView.findViewById(R.id.user_icon);
			mUserName = (TextView)itemView.findViewById(R.id.user_name);
			mVideoDesc = (TextView)itemView.findViewById(R.id.video_desc);
			if(isPhone) {
				mVideoViewLayout = (VideoSuperPlayer) itemView.findViewById(R.id.video);
			}else{
				if(firstFill) {
					VideoSuperPlayer vsp = new VideoSuperPlayer(mAct, 3);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					vsp.setLayoutParams(lp);
					vsp.setVisibility(View.GONE);
					video_layout.addView(vsp);
					mVideoViewLayout = vsp;
				}
			}
		}
	}

	/**
	 * Shows nothing while the fragment is not displayed; the snackbar's text view is found by the
	 * support library's snackbar_text id to recolour and centre it.
	 */
	private void showTips(int id) {
		if(isCurrentDisplay) {
			Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
			TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
			tv.setTextColor(getResources().getColor(R.color.primary));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			snack.show();
		}
	}
	
	/**
	 * Highlights the entry at mSelectItem by index, so callers keep it matched to selectedUserId
	 * themselves.
	 */
	class NoticeUserAdapter extends RecyclerView.Adapter<NoticeUserAdapter.ViewHolder> {
		private Context mContext;
		private int mSelectItem;
		
		public void setSelectItem(int selectItem) {
			mSelectItem = selectItem;
			notifyDataSetChanged();
		}
		
		public int getSelectItem() {
			return mSelectItem;
		}
		
		public NoticeUserAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_notice_user_item, null);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {
			final VideoFansItem item = mUserList.get(position);
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the user already selected does nothing. A new choice is saved,
					// resets video paging, blocks item clicks and loads that user's first page,
					// with the spinner shown after 50 ms.
					if(!item.getUserId().equals(selectedUserId)) {
						setSelectItem(position);
						selectedUserId = item.getUserId();
						AppUtils.setStringSharedPreferences(mAct, "notice_list_user_id_record", selectedUserId);
						isLoading = true;
						firstFill = true;
						sumPage = 0;
						currentPage = 0;
						queryUserVideoList(0, onePage);
						mPullToRefreshView.postDelayed(refreshingRunnable = new Runnable() {
							@Override
							public void run() {
								setRefreshing(true);
							}
						}, 50);
					}
				}
			});
			Glide.with(mContext).load(item.getUserHeadImgUrl()).centerCrop().bitmapTransform(new GlideCircleTransform(mAct))
					.placeholder(R.drawable.head_default).error(R.drawable.head_default).into(viewHolder.user_icon);
			try {
				// Names arrive URL-encoded and are decoded as UTF-8; if decoding throws, the text
				// is not set and a recycled view keeps its previous name.
				viewHolder.user_name.setText(URLDecoder.decode(item.getUserName(), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Recommended users added by queryRecommUser show a badge.
			if (item.isRecomm()) {
				viewHolder.user_recomm_logo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.user_recomm_logo.setVisibility(View.GONE);
			}
			if(position == mSelectItem) {
				viewHolder.user_name.setTextColor(getResources().getColor(R.color.mian_yellow));
				viewHolder.info_select_bar.setBackgroundResource(R.color.mian_yellow);
			}else{
				viewHolder.user_name.setTextColor(getResources().getColor(R.color.mian_gray));
				viewHolder.info_select_bar.setBackgroundResource(R.color.transparent);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return mUserList.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			View itemView;
			ImageView user_icon;
			ImageView user_recomm_logo;
			TextView user_name;
			TextView info_select_bar;

			public ViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				user_icon = (ImageView)itemView.findViewById(R.id.user_icon);
				user_recomm_logo = (ImageView)itemView.findViewById(R.id.user_recomm_logo);
				user_name = (TextView)itemView.findViewById(R.id.user_name);
				info_select_bar = (TextView)itemView.findViewById(R.id.info_select_bar);
			}
		}
	}
	
	/**
	 * Spacing for the two-column tablet grid. Children at positions 0 and 1 form the first row and
	 * get double space on top: with a space of 20 that row gets 40 and the rest 20.
	 */
	class PaddingItemDecoration extends RecyclerView.ItemDecoration {
		private int mSpace;

		public PaddingItemDecoration(int space) {
			this.mSpace = space;
		}
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
	        if(parent.getChildPosition(view)> 1){    
	            outRect.top = mSpace;
	        }else{            
	            outRect.top = mSpace*2;
	        }               
			outRect.left = mSpace;
		    outRect.right = mSpace;
		    outRect.bottom = mSpace;
		}
	}
	
	/**
	 * Phones get the space on both sides of each user; tablets get only a doubled right space.
	 */
	class PaddingItemNoticeUserDecoration extends RecyclerView.ItemDecoration {
		private int mSpace;

		public PaddingItemNoticeUserDecoration(int space) {
			this.mSpace = space;
		}
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			if(isPhone) {
				outRect.left = mSpace;
				outRect.right = mSpace;
			}else{
				outRect.right = mSpace * 2;
			}
		}
	}

	/**
	 * Opens the phone or tablet detail screen for the video at this position, with its id as the
	 * only extra.
	 */
	private void doComments(int position) {
		Intent intent = new Intent(mAct, isPhone?UploadVideoDetailActivity.class:UploadVideoDetailActivityHD.class);
		Bundle bundle = new Bundle();
		bundle.putString("videoId", mList.get(position).getVideoId());
		intent.putExtras(bundle);
		mAct.startActivityForResult(intent, OPEN_NOTICES_RESULT_CODE);
	}
	
	/**
	 * Toggles the favorite state of one item. isFav is captured before sending so the response
	 * applies its opposite. The icon and the item change only on success, and favoriteEnable is
	 * restored in every response so the next tap can send again.
	 */
	private void doFavItem(final ImageView favView, final int position) {
		if (favoriteEnable) {
			favoriteEnable = false;
			final boolean isFav = mList.get(position).isCollect();
			final String url = "https://api.videoapp.example/video/operate.do";
			VideoFavoriteRequest request = new VideoFavoriteRequest();
			String token = application.getToken();
			request.setToken(token);
			request.setVideoId(mList.get(position).getVideoId());
			request.setType(isFav ? "uncollect" : "collect");
			if(isFav){
				// The event name records which way the toggle went.
				BaiduUtils.onEvent(mAct, "user_upload_video_unfav", request.getType());
			}else{
				BaiduUtils.onEvent(mAct, "user_upload_video_fav", request.getType());
			}
			String json = request.toJsonString();
			HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
				@Override
				public void httpReqResult(String response) {
					UserInfoResponse res = GsonUtil.parse(response, UserInfoResponse.class);
					if (res != null && res.success()) {
						if (isFav) {
							showTips(R.string.unfav_success);
						} else {
							showTips(R.string.fav_success);
						}
						if (!isFav) {
							favView.setImageResource(R.drawable.praise_ok);
						} else {
							favView.setImageResource(R.drawable.praise);
						}
						mList.get(position).setCollect(!isFav);
					} else {
						showTips(R.string.visit_timeout);
					}
					favoriteEnable = true;
				}
			});
		}
	}
	
	/**
	 * Resizes and compresses the cover on a background thread, then starts the share activity on
	 * the main thread with the link, title, video id and the thumbnail bytes.
	 */
	class CompressImageTask extends AsyncTask<Bitmap, Void, byte[]> {
		private String shareUrl;
		private String desc;
		private String videoId;
		public CompressImageTask(String shareUrl, String desc, String videoId) {
			this.shareUrl = shareUrl;
			this.desc = desc;
			this.videoId = videoId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(Bitmap... bitmaps) {
			Bitmap bitmap = bitmaps[0];
			// Images larger than 300 on either side are scaled so the shorter side becomes 300. A
			// landscape 1200×800 becomes 450×300 and a portrait 600×900 becomes 300×450, with
			// integer division truncating.
			if (bitmap.getWidth() > 300 || bitmap.getHeight() > 300) {
				int newWidth = 0;
				int newHeight = 0;
				if (bitmap.getHeight() > bitmap.getWidth()) {// 如果高比宽要长，则固定宽为300,按比例计算高
					newWidth = 300;
					newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
				} else {
					newHeight = 300;
					newWidth = bitmap.getWidth() * newHeight / bitmap.getHeight();
				}
				Log.e("devtag", "newWidth=" + newWidth + ", newHeight=" + newHeight);
				bitmap = zoomImage(bitmap, newWidth, newHeight);
			}
			return compressImage(bitmap);
		}

		@Override
		protected void onPostExecute(byte[] thumbData) {
			Intent intent = new Intent(mAct, WXEntryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("wx_url", shareUrl);
			bundle.putString("wx_title", desc);
			bundle.putString("wx_video_id", videoId);
			// No bitmap is passed; the thumbnail travels only as bytes, which are null when
			// compression could not reach the size limit.
			bundle.putParcelable("wx_bitmap", null);
			bundle.putByteArray("wx_thumb_data", thumbData);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * Chooses the phone or tablet poster configuration. The poster is shown only when that config
	 * has a non-empty image URL, and otherwise the layout is left untouched. A tap records an
	 * event and opens the mall screen with the config's unique value as shopping_url.
	 */
	private void initPosterImage() {
		if (isPhone) {
			final ConfigItem mConfigItemPosterImgInNotice = application.getmConfigItemPosterImgInNotice();
			if (mConfigItemPosterImgInNotice != null && !StringUtils.isEmpty(mConfigItemPosterImgInNotice.getImgUrl())) {
				poster_action_layout.setVisibility(View.VISIBLE);
				Glide.with(mAct).load(mConfigItemPosterImgInNotice.getImgUrl()).centerCrop().into(poster_action_img);
				poster_action_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaiduUtils.onEvent(mAct, "action_in_notice_mall", getString(R.string.action_in_notice_mall));
						Intent intent = new Intent(mAct, MallActivity.class);
						intent.putExtra("shopping_url", mConfigItemPosterImgInNotice.getUniqueValue());
						startActivity(intent);
					}
				});
			}
		} else {
			final ConfigItem mConfigItemPosterImgInNoticePad = application.getmConfigItemPosterImgInNoticePad();
			if (mConfigItemPosterImgInNoticePad != null && !StringUtils.isEmpty(mConfigItemPosterImgInNoticePad.getImgUrl())) {
				poster_action_layout.setVisibility(View.VISIBLE);
				Glide.with(mAct).load(mConfigItemPosterImgInNoticePad.getImgUrl()).centerCrop().into(poster_action_img);
				poster_action_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaiduUtils.onEvent(mAct, "action_in_notice_mall", getString(R.string.action_in_notice_mall));
						Intent intent = new Intent(mAct, MallActivity.class);
						intent.putExtra("shopping_url", mConfigItemPosterImgInNoticePad.getUniqueValue());
						startActivity(intent);
					}
				});
			}
		}
	}
}
