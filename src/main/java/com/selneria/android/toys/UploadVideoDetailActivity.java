/*
 * Shows one uploaded video with an embedded player, a header of uploader and action buttons, a
 * horizontal strip of the uploader's related videos, and a pull-to-refresh list of recommended
 * videos followed by paged comments. onCreate reads the videoId extra and calls
 * queryUploadVideoItem. Its response fills the header through checkTaobaoShow and initUIData,
 * which starts playback and calls reFreshData; that chains queryUgcDetailRecommendation into
 * queryCommentsAbout and then showList. Shared fields (videoId, videoFocusItem,
 * currentPage/sumPage, requestNotFinished and the lists) link these steps, so finishing a video or
 * tapping a strip item changes videoId and reruns the chain. Follow, like, comment and share post
 * JSON requests that carry the application's token.
 */
package com.selneria.android.toys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.entity.AddCommentRequest;
import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.UgcDetailRecommendation;
import com.selneria.android.toys.entity.UgcDetailRecommendationResponse;
import com.selneria.android.toys.entity.UserInfoResponse;
import com.selneria.android.toys.entity.UserUploadItemRequest;
import com.selneria.android.toys.entity.UserUploadItemResponse;
import com.selneria.android.toys.entity.VideoCommentsItem;
import com.selneria.android.toys.entity.VideoCommentsRequest;
import com.selneria.android.toys.entity.VideoCommentsResponse;
import com.selneria.android.toys.entity.VideoFavoriteRequest;
import com.selneria.android.toys.entity.VideoFocusItem;
import com.selneria.android.toys.entity.VideoFocusResponse;
import com.selneria.android.toys.textureview.MediaHelpDynamic;
import com.selneria.android.toys.textureview.VideoSuperPlayer;
import com.selneria.android.toys.uitls.AppUtils;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.GlideCircleTransform;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.ListUtils;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.SoftKeyboardStateHelper;
import com.selneria.android.toys.uitls.StringUtils;
import com.selneria.android.toys.uitls.TimeUtils;
import com.selneria.android.toys.views.refresh.OnNextPageListener;
import com.selneria.android.toys.views.refresh.RefreshRecyclerView;
import com.selneria.android.toys.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class UploadVideoDetailActivity extends AppCompatActivity implements
		AppBarLayout.OnOffsetChangedListener {

	private static final String TAG = UploadVideoDetailActivity.class
			.getSimpleName();

	/**
	 * Replaces the bottom input bar with the comment editor and focuses it, then pauses the
	 * player. The pause happens only once requestNotFinished is true and the player is actually
	 * playing, so opening the editor before the first comment response does not touch playback.
	 */
	private void pausePlayVideo(){
		// 获得焦点
		comment_input_layout.setVisibility(View.VISIBLE);
		comment_input_bottom.setVisibility(View.GONE);
		comment_input.requestFocus();	
		if (requestNotFinished && mVideoViewLayout != null && mVideoViewLayout.isPlaying()) {
			mVideoViewLayout.pausePlay();
		}	
	}
	
    /**
     * Reverses pausePlayVideo: it hides the editor, shows the bottom bar and moves focus to
     * comment_input_btn so the EditText loses it. Playback restarts only when requestNotFinished
     * is true and the player is not already playing. The keyboard-closed listener, the send button
     * on API 23+ and onBackPressed all call it.
     */
    private void resumePlayVideo(){
    	// 失去焦点
		comment_input_layout.setVisibility(View.GONE);
		comment_input_bottom.setVisibility(View.VISIBLE);
		comment_input.clearFocus();
		comment_input_btn.requestFocus();
		if (requestNotFinished && mVideoViewLayout != null && !mVideoViewLayout.isPlaying()) {
			mVideoViewLayout.startPlay();
		}
    }
    
    /**
     * Binds every view and listener and creates the four backing lists. onCreate calls it before
     * queryUploadVideoItem because the network callbacks write into these fields and lists; a
     * response arriving before the lists exist would fail.
     */
    private void initUI(){
    	appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    	toolBarLayout = (Toolbar) findViewById(R.id.tool_bar);
		
		// 如果软键盘关闭，重新播放视频
		View rootView = findViewById(R.id.root_layout);    
		// Any way of dismissing the soft keyboard reaches onSoftKeyboardClosed, which hides the
		// editor and resumes the video. The open event is only logged.
		SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(rootView);
		softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener(){  
		      
            @Override   
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {  
            	Log.e("debug", "onSoftKeyboardOpened");  
            }  
   
            @Override   
            public void onSoftKeyboardClosed() {  
            	Log.e("debug", "onSoftKeyboardClosed");  
                resumePlayVideo();
            }  
        });  
		
		findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
    	progressBar = (ProgressBar)findViewById(R.id.progress_loading);
    	comment_send = (TextView)findViewById(R.id.comment_send);
    	head_layout = (RelativeLayout)findViewById(R.id.head_layout);
    	comment_input_layout = (FrameLayout)findViewById(R.id.comment_input_layout);
    	comment_input_bottom = (FrameLayout)findViewById(R.id.comment_input_bottom);
    	comment_input = (EditText)findViewById(R.id.comment_input);
    	comment_input_btn = (TextView)findViewById(R.id.comment_input_btn);
    	
    	// The editor opens only after the first comment query has completed, and only if there is
    	// no player or its playback has started. SHOW_FORCED asks the input method to show the
    	// keyboard even though focus was set in code.
    	comment_input_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {	
				if (requestNotFinished && (mVideoViewLayout == null || mVideoViewLayout.isPlayStart())) {
					pausePlayVideo();
			        InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			        imm.showSoftInput(comment_input, InputMethodManager.SHOW_FORCED);   
				}
			}
    	 });

    	// Input that is empty after trimming is ignored. On API 23+ the editor is closed and
    	// playback resumed before the post. On older versions the editor stays open until the
    	// success callback hides it. The text is not cleared here; showList clears it after the
    	// reload, which also tells showList to scroll to the comments.
    	comment_send.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
		    	String comment_text = comment_input.getText().toString().trim();
		    	if (comment_text.length() != 0) {
		    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { 
		    			resumePlayVideo();
		    		}	
		    		doSendComments();	
		    	}
			}
    	 });

    	no_attention = (TextView)findViewById(R.id.no_attention);
		attention_title = (TextView)findViewById(R.id.attention_title);
		video_desc = (TextView)findViewById(R.id.video_desc);
		mDoCommentsLayout = (LinearLayout)findViewById(R.id.do_comments_layout);
		attention_icon = (ImageView)findViewById(R.id.attention_icon);
    	
        mPlayBtnView = (ImageView) findViewById(R.id.play_btn);
        mVideoIcon = (ImageView) findViewById(R.id.video_icon);
        mDoShare = (ImageView) findViewById(R.id.do_share);
        mDoFav = (ImageView) findViewById(R.id.do_fav);
        mDoComments = (TextView) findViewById(R.id.do_comments);
        mUserIcon = (ImageView) findViewById(R.id.user_icon);
        mUserName = (TextView) findViewById(R.id.user_name);
        
        // The user icon and the user name both open the uploader's page. Before the first detail
        // response videoFocusItem is null, and openPersonalPage then does nothing.
        mUserIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				 openPersonalPage(videoFocusItem);
			}
        });
        
        mUserName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				 openPersonalPage(videoFocusItem);
			}
        });

        mVideoViewLayout = (VideoSuperPlayer) findViewById(R.id.video);
        mRecyclerView = (RecyclerView) findViewById(R.id.listview_inpage);
        
		// One MyOnclick instance serves six views and picks the action from the clicked view's id.
		MyOnclick clickHelper = new MyOnclick(mVideoViewLayout);
        mPlayBtnView.setOnClickListener(clickHelper);    
        mDoShare.setOnClickListener(clickHelper);       
        mDoFav.setOnClickListener(clickHelper);
        mDoCommentsLayout.setOnClickListener(clickHelper);
        attention_title.setOnClickListener(clickHelper);
        attention_icon.setOnClickListener(clickHelper);

	    // 初始化RefreshRecyclerView
		mPullToRefreshView = (RefreshRecyclerView) findViewById(R.id.list);
		mPullToRefreshView.setColorSchemeResources(
	                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
	                android.R.color.holo_orange_light, android.R.color.holo_red_light);
		
		// 初始化列表
		mRecommList = new ArrayList<UgcDetailRecommendation>();
		mRecommTempList = new ArrayList<UgcDetailRecommendation>();      
		mList = new ArrayList<VideoCommentsItem>();
		mVideoRecordList = new ArrayList<VideoFocusItem>();
		
		// Adds 3 px on the left and right of each item in the horizontal strip. The vertical list
		// below gets no decoration.
		mRecyclerView.addItemDecoration(new PaddingItemVideoRecordDecoration(3));
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		
		// 视频列表
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mPullToRefreshView.setLayoutManager(manager);
		  
	    // 设置下拉刷新的监听
		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  
            @Override  
            public void onRefresh() {  
               // 刷新处理 
            	if (!isPullRefresh) {
            		isPullRefresh = true;
                	reFreshData();
            	}
            }  
        }); 
	    
	    // 设置上拉刷新的监听
		mPullToRefreshView.setOnNextPageListener(new OnNextPageListener(){
					@Override
					public void onNextPage() {
	                    if (currentPage < sumPage) {	                   
	                    	queryCommentsAbout(currentPage * onePage, onePage);
	                    	mPullToRefreshView.postDelayed(mShowRefreshing, 50);	
	                    }else{                 	
	            			mPullToRefreshView.setLoadMoreEnable(false);
	                    	if (sumPage > 1) {
	                    		showTips(R.string.is_last_page);
	                    	}	
	                    }
					}
		});          
    }
    
	/**
	 * Opens the profile page for the uploader, passing userId, userName and userHeadImgUrl as
	 * extras. A null item is ignored.
	 */
	private void openPersonalPage(VideoFocusItem _videoFocusItem) {
		if (_videoFocusItem != null) {
			Intent intent = new Intent(this, PersonalQzoneActivity.class);
			intent.putExtra("userId", _videoFocusItem.getUserId());
			intent.putExtra("userName", _videoFocusItem.getUserName());
			intent.putExtra("userHeadImgUrl", _videoFocusItem.getUserHeadImgUrl());
			startActivity(intent);
		}
	} 
	
	/**
	 * Same as the overload above, but for a comment's author. Comment rows call it from their head
	 * image and name.
	 */
	private void openPersonalPage(VideoCommentsItem _videoCommentsItem) {
		if (_videoCommentsItem != null) {
			Intent intent = new Intent(this, PersonalQzoneActivity.class);
			intent.putExtra("userId", _videoCommentsItem.getUserId());
			intent.putExtra("userName", _videoCommentsItem.getUserName());
			intent.putExtra("userHeadImgUrl", _videoCommentsItem.getUserHeadImgUrl());
			startActivity(intent);
		}
	}
    
    // 提交评论
    private void doSendComments() {		
    	// Posts the trimmed comment text with the token and current videoId after logging an
    	// analytics event. On success it hides the keyboard and editor and calls reFreshData,
    	// which reloads from page 0. showList then sees the input still holds text, clears it and
    	// scrolls to the comments. On failure nothing is shown and the typed text stays.
    	BaiduUtils.onEvent(this, "send_comments", getResources().getString(R.string.send_comments));
		String url = "https://api.service.example/video/comment.do";		
		AddCommentRequest request = new AddCommentRequest();
		String token = ((KidsMindApplication) getApplication()).getToken();
		request.setToken(token);
		request.setVideoId(videoId);
		request.setContent(comment_input.getText().toString().trim());			
		String json = request.toJsonString();
		
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
				
				UserInfoResponse res = GsonUtil.parse(response,
						UserInfoResponse.class);
				if ((res != null) && (res.success())) {	
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);        
					imm.hideSoftInputFromWindow(comment_input.getWindowToken(),0);
					comment_input_layout.setVisibility(View.GONE);
					comment_input_bottom.setVisibility(View.VISIBLE);
					reFreshData();
				}
			}
		});
	}
	
	// 查询个人录播视频列表
	private void queryPersonalVideoRecord() {	
		// Asks for up to 50 of the uploader's videos (startIndex 0, offset 50) related to videoId.
		// The response always creates a new VideoRecordAdapter, whatever the result. Because of
		// that, initUIData's null check makes this request run once per activity, not once per
		// played video.
		String url = "https://api.service.example/video/user/category/video/id/list.do";		
		String token = ((KidsMindApplication) getApplication()).getToken();
		VideoCommentsRequest request = new VideoCommentsRequest();
		request.setToken(token);
		request.setVideoId(Integer.valueOf(videoId));
		request.setStartIndex(0);
		request.setOffset(50);		

		String json = request.toJsonString();

		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
																
				VideoFocusResponse res = GsonUtil.parse(response,
										VideoFocusResponse.class);
								
				// Each callback replaces mVideoRecordAdapter, so the null checks further down are
				// always true at that point.
				mVideoRecordAdapter = new VideoRecordAdapter(UploadVideoDetailActivity.this);
				if (res != null && res.isSucess()) {
					int resultCount = res.getData().getCounts();
					mVideoRecordList.clear();
					if (resultCount > 0) {
						mVideoRecordList.addAll(res.getData().getList());
						// The strip shows the list in reverse server order. playIndex becomes the
						// position whose id equals videoId. If no entry matches, it keeps its
						// previous value, which is 0 on the first load.
						Collections.reverse(mVideoRecordList);
						// 录播视频列表
						mRecyclerView.setAdapter(mVideoRecordAdapter);
						
						int j =  mVideoRecordList.size();
						for (int i = 0; i < j; i++) {
							if (videoId.equals(mVideoRecordList.get(i).getVideoId())){
								playIndex = i;
								break;
							}
						}	
						// Highlights the playing entry and scrolls the strip to it. onPlayFinish
						// later advances from this playIndex.
						mVideoRecordAdapter.setSelectItem(playIndex, true);
					}else if(resultCount == 0){
						// 隐藏录播列表
						mRecyclerView.setVisibility(View.GONE);
						// With zero results the strip is hidden and the new adapter is never
						// attached to it. Since mVideoRecordAdapter is now non-null, the request
						// is not repeated.
						if (mVideoRecordAdapter != null)
							mVideoRecordAdapter.notifyDataSetChanged();
					}
				} else {
					// 访问超时
					showTips(R.string.visit_timeout);	
					// On a failed or unparseable response a timeout tip is shown. The adapter
					// exists but is not attached, so the strip stays empty.
					if (mVideoRecordAdapter != null)
						mVideoRecordAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Fetches the details of the current videoId. onCreate, onPlayFinish and strip clicks call it.
	 * mInstance is null after onDestroy, so a late response is dropped and no new player or header
	 * update is started. checkTaobaoShow must run after videoFocusItem is replaced, because it
	 * reads the buy URL from it.
	 */
	private void queryUploadVideoItem(){
		
		String url = "https://api.service.example/user/uploadOneVideo/info.do";
		UserUploadItemRequest request = new UserUploadItemRequest();
		String token = ((KidsMindApplication) getApplication()).getToken();
		request.setToken(token);
		request.setVideoId(videoId);
		String json = request.toJsonString();
		
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
				
				UserUploadItemResponse res = GsonUtil.parse(response,
						UserUploadItemResponse.class);
				// 页面已关闭：不再显示，也不再新建播放器
				if ((res != null) && (res.isSucess()) && mInstance != null){
					videoFocusItem = res.getData();
					checkTaobaoShow();
					initUIData();
				}	
			}
		});   
	}
	
	/**
	 * Fills the header from videoFocusItem, then starts playback, reloads the recommendations and
	 * comments, and requests the strip only once. It is called for every video loaded in this
	 * activity, not only the first.
	 */
	private void initUIData(){
		
		video_desc.setText(videoFocusItem.getVideoDescription());
		
		// Activity是否创建
		if (mInstance != null) {
			// 加载缩略图
			Glide.with(mInstance).load(videoFocusItem.getImgUrl()).centerCrop().placeholder(R.drawable.empty)
			.error(R.drawable.empty).into(mVideoIcon);
			
			// 用户头像
			Glide.with(mInstance).load(videoFocusItem.getUserHeadImgUrl()).centerCrop()
			.bitmapTransform(new GlideCircleTransform(mInstance)).
			placeholder(R.drawable.head_default).error(R.drawable.head_default).into(mUserIcon);
		}

		// The like icon follows isCollect. isReview shows or hides the like button and the
		// comments entry; playCurrentAction also uses it to pick the play URL.
		if (videoFocusItem.isCollect()) {
			mDoFav.setImageResource(R.drawable.praise_ok);
		} else {
			mDoFav.setImageResource(R.drawable.praise);
		}	
		
		if (videoFocusItem.isReview()) {
			mDoFav.setVisibility(View.VISIBLE);
			mDoCommentsLayout.setVisibility(View.VISIBLE);
		} else {
			mDoFav.setVisibility(View.INVISIBLE);
			mDoCommentsLayout.setVisibility(View.INVISIBLE);
		}
		
		// 是否已关注
		if (videoFocusItem.isAttention()) {
			attention_title.setText("已关注");
			attention_icon.setImageResource(R.drawable.icon_attentioned);
		} else {
			attention_title.setText("加关注");
			attention_icon.setImageResource(R.drawable.icon_attention);
		}

		mUserName.setText(videoFocusItem.getUserName());
		mDoComments.setText( AppUtils.convertNumToWan(videoFocusItem.getCommentCount()));
		// The progress bar is hidden here as well as in the list callbacks, so the header load
		// alone is enough to remove it.
		progressBar.setVisibility(View.GONE);
		

		// The flag comes from the intent extra set when a recommendation row opens a new instance.
		// In that case the first play is deferred by posting message 111 with a 200 ms delay. The
		// flag is cleared so later videos in the same instance play at once.
		if (!isNeedPlayAfterSurfaceTextureDestroyed){
			playCurrentAction();
		}else {
			isNeedPlayAfterSurfaceTextureDestroyed = false;	
			// 延时200ms播放
			mHandler.sendEmptyMessageDelayed(111, 200);
		}
		// 刷新数据列表
		reFreshData();
		
		// 个人录播列表未创建
		if(mVideoRecordAdapter == null){
			queryPersonalVideoRecord();
		}
	}
	
	/**
	 * Shows the shopping title and button only when the buy URL is not empty. The title uses at
	 * most the first 10 characters of the video name; a 14-character name is cut to its first 10.
	 * The click handler reads the buy URL at click time, so it follows whichever video is loaded
	 * then.
	 */
	private void checkTaobaoShow(){
		
		TextView taobao_title = (TextView) findViewById(R.id.taobao_title);
		TextView taobao_button = (TextView) findViewById(R.id.taobao_button);
		
		if (!StringUtils.isEmpty(videoFocusItem.getBuyUrl())) {
		
			String shortVideoName = videoFocusItem.getVideoName();
			if (shortVideoName.length() > 10) shortVideoName = shortVideoName.substring(0, 10);
			
			taobao_title.setVisibility(View.VISIBLE);
			taobao_button.setVisibility(View.VISIBLE);
			
			taobao_title.setText("视频里的玩具 #" + shortVideoName  + "#");
			taobao_button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					
					String url = videoFocusItem.getBuyUrl();				
					Log.e("debug", "shoppingURL=" + url);
					BaiduUtils.onEvent(UploadVideoDetailActivity.this, "open_taobao_url", getString(R.string.open_taobao_url));	
					
					// If a specific shopping app package is installed and the URL starts with
					// http(s)://item, the link goes straight to that app's detail activity. Any
					// other URL, a missing package, or an exception from the explicit launch falls
					// back to openByWeb.
					if (AppUtils.isPackageInstalled(UploadVideoDetailActivity.this, "com.taobao.taobao")) {	    
					    try {
						    if (url.startsWith("https://item") || url.startsWith("http://item")) {
								Intent intent = new Intent();        
						        intent.setAction(Intent.ACTION_VIEW);    
						        Uri content_url = Uri.parse(url);   
						        intent.setData(content_url);
						        //  跳转到指定界面
						        intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
						        startActivity(intent); 
						    }else{
						    	openByWeb(url);
						    }         
						} catch (Exception e) {
							e.printStackTrace();
							openByWeb(url);
						}
					} else {
						openByWeb(url);
					}	
				}
			});		
		}else{
			taobao_title.setVisibility(View.GONE);
			taobao_button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the URL with an implicit ACTION_VIEW intent, so the system picks a handler for its
	 * scheme.
	 */
	private void openByWeb(String url) {
		Intent intent = new Intent();        
        intent.setAction(Intent.ACTION_VIEW);    
        Uri content_url = Uri.parse(url);   
        intent.setData(content_url);  
        startActivity(intent);
	}

	// 播放当前视频
	private void playCurrentAction() {   
		mediaHelpDynamic.release();
		mVideoViewLayout.setVisibility(View.VISIBLE);
		String playUrl = videoFocusItem.getVideoCDNUrl();
		if (!videoFocusItem.isReview()) {
			playUrl = videoFocusItem.getPath();
		}	
		mVideoViewLayout.loadAndPlay(mediaHelpDynamic.getInstance(), playUrl, mLastPos, false, true);
		mVideoViewLayout.setVideoPlayCallback(new MyVideoPlayCallback(mPlayBtnView, mVideoViewLayout, videoFocusItem));
		if (!mVideoViewLayout.isSurefaceDestroy()) {
			mVideoViewLayout.play(playUrl);
		}	
	}	
	
	// 获取推荐视频列表
	private void queryUgcDetailRecommendation() {		
		String url = "https://api.service.example/user/recommendationUploadVideo/list.do";
		VideoCommentsRequest request = new VideoCommentsRequest();
		request.setStartIndex(0);
		request.setOffset(50);
		request.setVideoId(Integer.valueOf(videoId));
		String json = request.toJsonString();

		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {

				UgcDetailRecommendationResponse res = GsonUtil.parse(response, UgcDetailRecommendationResponse.class);
				if (res != null && res.isSucess()) {
					int resultCount = res.getData().getCounts();
					if (resultCount > 0) {
						mRecommTempList.addAll(res.getData().getList());
					}
					// 查询用户评论接口
					queryCommentsAbout(0, onePage);
				}else{
					// 访问超时
					showTips(R.string.visit_timeout);
					progressBar.setVisibility(View.GONE);
					isPullRefresh = false;
					mPullToRefreshView.removeCallbacks(mShowRefreshing);
					setRefreshing(false);
					requestNotFinished = true;
				}
			}
		});
	}
	
	// 查询评论列表
	private void queryCommentsAbout(final int startIndex, int offset) {
		String url = "https://api.service.example/user/videoComment/list.do";
		VideoCommentsRequest request = new VideoCommentsRequest();
		request.setVideoId(Integer.valueOf(videoId));
		request.setStartIndex(startIndex);
		request.setOffset(offset);
		String json = request.toJsonString();
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
				// 刷新前请求的那一页的回应不要了，刷新的回应随后就到
				if (startIndex != currentPage * onePage) {
					return;
				}
				VideoCommentsResponse res = GsonUtil.parse(response,
						VideoCommentsResponse.class);
				if (res != null && res.isSucess()) {
					int resultCount = res.getData().getCounts();
					// The comment counter uses the server's total count, not the number of rows
					// loaded.
					mDoComments.setText( AppUtils.convertNumToWan(resultCount));
					// Only the page-0 reply replaces the lists. It moves the staged
					// recommendations in and empties the staging list so the next refresh starts
					// clean.
					if (currentPage == 0) {
						mRecommList.clear();
						mList.clear();
						mRecommList.addAll(mRecommTempList);
						mRecommTempList.clear();
					}	
					// The list is shown when there is at least one comment or one recommendation.
					// The else branch below applies only when both are empty.
					if (resultCount > 0 || mRecommList.size() > 0) {
						// 去掉上一页末尾补的空白项，新一页接在评论后面
						if (currentPage > 0 && mList.size() > 0) mList.remove(mList.size() - 1);
						mList.addAll(res.getData().getList());			
						// Rounds up: 25 comments give 2 + 1 = 3 pages, and 20 give exactly 2.
						sumPage = (resultCount / onePage + (resultCount % onePage == 0 ? 0 : 1));
						if(sumPage == 0 && resultCount > 0){
							sumPage = 1;
						}	
						showList();
					}else if(resultCount == 0){
						no_attention.setVisibility(View.VISIBLE);
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
					}
				} else {
					// 访问超时
					showTips(R.string.visit_timeout);
				}
				// These resets run after every reply that passes the page check, whether it
				// succeeded or failed. They cancel a spinner still waiting in its 50 ms delay and
				// set requestNotFinished to true, which enables comment input and strip clicks.
				progressBar.setVisibility(View.GONE);
				isPullRefresh = false;
				mPullToRefreshView.removeCallbacks(mShowRefreshing);
				setRefreshing(false);
				requestNotFinished = true;
			}
		});
	}
	
	/**
	 * Shows a short Snackbar anchored to the list, with its text recoloured to the primary colour
	 * and centred. R.id.snackbar_text is the support design library's id for the Snackbar text
	 * view.
	 */
	private void showTips(int id){
		Snackbar snack = Snackbar.make(mPullToRefreshView, id, Snackbar.LENGTH_SHORT);
		TextView tv = (TextView) snack.getView().findViewById(R.id.snackbar_text);
		tv.setTextColor(getResources().getColor(R.color.primary));
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		snack.show();
	}

	/**
	 * Called once per accepted page. It counts loaded pages and adds the footer row.
	 */
	private void showList() {
		
		no_attention.setVisibility(View.GONE);
		
		// currentPage counts pages already shown. After the first page it is 1, so the next
		// request starts at index 10.
		currentPage++;
		Log.e("debug", "currentPage=" + currentPage + ", sumPage=" + sumPage);
		isPullRefresh = false;
		
		// Exactly one blank footer is added. With no comments it is a blank recommendation, which
		// getItemViewType shows as the empty row; otherwise it is a blank comment. That is why the
		// comment header shows mList.size() - 1.
		if (mList.size() == 0) {
			mRecommList.add(new UgcDetailRecommendation());
		} else {
			mList.add(new VideoCommentsItem());
		}
		
		// The adapter is created and attached on the first page. Later pages and refreshes only
		// notify it.
		if (mAdapter == null) {	
			mAdapter = new RecommendationAdapter();		
			mPullToRefreshView.setAdapter(mAdapter);	
		
		}else{
			// 刷新界面
			mAdapter.notifyDataSetChanged();
		}
		
		mPullToRefreshView.refreshComplete();
		mPullToRefreshView.setLoadMoreEnable(true);
		
		// A non-empty input here means a comment was just posted and reloaded. The input is
		// cleared, the list jumps to position mRecommList.size() + 1 in the comment section, and
		// 200 ms later it scrolls further by appBarOffset. Exceptions from that delayed scroll are
		// caught.
		if ( comment_input.getText().toString().trim().length() > 0) {
			// 清空输入内容
			comment_input.setText("");
			mPullToRefreshView.getRecyclerView().scrollToPosition(mRecommList.size() + 1);
			mPullToRefreshView.getRecyclerView().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mPullToRefreshView.getRecyclerView().scrollBy(0, appBarOffset);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, 200);	
		}
	}

	// 添加 RefreshRecyclerView 下拉刷新数据接口
	public void reFreshData() {
		// 清空页面
		sumPage = 0;
		currentPage = 0;
		// 刷新查询
		queryUgcDetailRecommendation();
		// 显示正在刷新
		mPullToRefreshView.postDelayed(mShowRefreshing, 50);
	}
	
	/**
	 * The swipe-to-refresh gesture is turned off while the spinner shows, and turned back on when
	 * it hides.
	 */
	private void setRefreshing(boolean refreshing) {
		mPullToRefreshView.setRefreshEnable(!refreshing);
		mPullToRefreshView.setRefreshing(refreshing);
	}
	
	// 加/取消关注 事项
	private void focusOrNo() {
		if (videoFocusItem.isAttention()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.unfocus_tips)).setMessage(
					getString(R.string.canel_attention_msg));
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
		}else{
			doAttentionItem();
		}
	}
	
	// Zoom图片缩小
	private Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	// 压缩bitmap
	private byte[] compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 15) {
			Log.e("debug", "compressImage size=" + baos.toByteArray().length / 1024 + " kb");
			baos.reset();
			options -= 10;
			if (options > 0) {
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			} else {
				return null;
			}
		}

		Log.e("debug", "!!!compressImage size=" + baos.toByteArray().length / 1024 + " kb");
		return baos.toByteArray();
	}
		
	// 添加视频播放记录
	private void recordPlay(){
		String url = "https://api.service.example/video/play.do";
		
		VideoFavoriteRequest request = new VideoFavoriteRequest();
		String token = ((KidsMindApplication) getApplication()).getToken();
		request.setToken(token);
		request.setVideoId(videoId);

		String json = request.toJsonString();

		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

			@Override
			public void httpReqResult(String response) {
				UserInfoResponse res = GsonUtil.parse(response,
						UserInfoResponse.class);
				if ((res != null) && (res.success())) {
					Log.e("debug", "report play video success");
				}	
			}
		});	
	}

	// 加关注信息
	private void doAttentionItem() {
		
		// attentionEnable allows one follow request at a time. A tap while a request is pending
		// returns at once. The callback sets it back to true on success and on failure.
		if (videoFocusItem == null || !attentionEnable) {
			return;
		}	
		
		attentionEnable = false;
		
		// The follow state is captured before sending. The reply toggles from this value, not from
		// whatever the item holds when the reply arrives.
		final boolean isAttention = videoFocusItem.isAttention();	
		String url = "https://api.service.example/video/attention.do";

		VideoFavoriteRequest request = new VideoFavoriteRequest();
		String token = ((KidsMindApplication) getApplication()).getToken();
		request.setToken(token);
		request.setUserId(videoFocusItem.getUserId());
		request.setType(isAttention ? "unattention" : "attention");
		
		if (isAttention) {
			BaiduUtils.onEvent(UploadVideoDetailActivity.this, "user_upload_video_unfocus", request.getType());
		}else{
			BaiduUtils.onEvent(UploadVideoDetailActivity.this, "user_upload_video_focus", request.getType());
		}
		
		String json = request.toJsonString();

		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

			@Override
			public void httpReqResult(String response) {
				UserInfoResponse res = GsonUtil.parse(response,
						UserInfoResponse.class);
				if ((res != null) && (res.success())) {		
					
					// 标记主界面需要刷新通知
					MainFragmentActivity.isNeedRefreshNotice = true;
					
					// On success a static flag on MainFragmentActivity is also set, then the tip,
					// label, icon and the item's attention state are flipped together so the next
					// tap sends the opposite type.
					if (isAttention) {
						showTips(R.string.unfocus_success);
					} else {
						showTips(R.string.focus_success);
					}

					// 是否已关注
					if (isAttention) {
						attention_title.setText("加关注");
						attention_icon.setImageResource(R.drawable.icon_attention);
					} else {
						attention_title.setText("已关注");
						attention_icon.setImageResource(R.drawable.icon_attentioned);
					}		
			        videoFocusItem.setAttention(!isAttention);
				} else {
					// 访问超时
					showTips(R.string.visit_timeout);
				}
				attentionEnable = true;
			}
		});
	}	
	
	// 点赞信息
	private void doFavItem() {	
		// Works like doAttentionItem: favoriteEnable allows one like request at a time, isFav is
		// captured before sending, and the reply flips the icon and isCollect and re-enables the
		// button in both outcomes.
		if (videoFocusItem == null || !favoriteEnable) {
			return;
		}	
		
		favoriteEnable = false;
		
		final boolean isFav = videoFocusItem.isCollect();	
		String url = "https://api.service.example/video/operate.do";
		VideoFavoriteRequest request = new VideoFavoriteRequest();
		String token = ((KidsMindApplication) getApplication()).getToken();
		request.setToken(token);
		request.setVideoId(videoId);
		// Type "uncollect" removes an existing like and "collect" adds one, based on the state
		// when tapped.
		request.setType(isFav ? "uncollect" : "collect");
		
		if (isFav) {
			BaiduUtils.onEvent(UploadVideoDetailActivity.this, "user_upload_video_unfav", request.getType());
		}else{
			BaiduUtils.onEvent(UploadVideoDetailActivity.this, "user_upload_video_fav", request.getType());
		}
		
		String json = request.toJsonString();

		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

			@Override
			public void httpReqResult(String response) {
				UserInfoResponse res = GsonUtil.parse(response,
						UserInfoResponse.class);
				if ((res != null) && (res.success())) {
					if (isFav) {
						showTips(R.string.unfav_success);
					} else {
						showTips(R.string.fav_success);
					}
					if (!isFav) {
						mDoFav.setImageResource(R.drawable.praise_ok);
					} else {
						mDoFav.setImageResource(R.drawable.praise);
					}
			        videoFocusItem.setCollect(!isFav);
				} else {
					// 访问超时
					showTips(R.string.visit_timeout);
				}
				favoriteEnable = true;
			}
		});
	}	
	
	// 根据播放时的videoId,刷新当前播放数
	public void refreshItemByVideoId(){			
		
		if (ugcDetailVideoPosition == -1) {
			return;
		}
		
		String url = "https://api.service.example/user/uploadOneVideo/info.do";
		UserUploadItemRequest request = new UserUploadItemRequest();
		String token = ((KidsMindApplication) getApplication()).getToken();
		request.setToken(token);
		request.setVideoId(ugcDetailVideoId);
		String json = request.toJsonString();
		
		HttpConnector.getInstance().httpPost(url, json, new IPostListener() {
			@Override
			public void httpReqResult(String response) {
				UserUploadItemResponse res = GsonUtil.parse(response,
						UserUploadItemResponse.class);
				if ((res != null) && (res.isSucess())){
					
					VideoFocusItem videoFocusItem = res.getData();
					
					// The bounds check covers lists that changed while the other screen was open.
					// If it fails, only the position is reset; the id stays set, but the -1
					// position makes the next call return early.
					if (ugcDetailVideoPosition >= 0 && ugcDetailVideoPosition < mRecommList.size() && videoFocusItem != null) {
						mRecommList.get(ugcDetailVideoPosition).setPlayCount(videoFocusItem.getPlayCount());
						mAdapter.notifyDataSetChanged();
						
						ugcDetailVideoPosition = -1;
						ugcDetailVideoId = null;
						
						Log.e("debug", "refreshItemByVideoId onRestart success!!!");
					}
					else{
						ugcDetailVideoPosition = -1;
					}	
				}
			}
		});
	}
	
	/**
	 * Handles clicks for follow, play, share, comments and like by view id. mSuperVideoPlayer is
	 * stored when the listener is created.
	 */
	class MyOnclick implements View.OnClickListener {
	   
		VideoSuperPlayer mSuperVideoPlayer;

		public MyOnclick(VideoSuperPlayer superVideoPlayer) {
			mSuperVideoPlayer = superVideoPlayer;		
		}

		@Override
		public void onClick(View v) {			
			
			// Follow and share need the loaded video details and do nothing before them. Play,
			// comments and like do not check here.
			if (v.getId() == R.id.attention_icon || v.getId() == R.id.attention_title) {
				if (videoFocusItem != null) {
					focusOrNo();
				}	
			}else if (v.getId() == R.id.play_btn) {
				playCurrentAction();
			} else if (v.getId() == R.id.do_share) {
				if (videoFocusItem != null) {
					String shareUrl = videoFocusItem.getShareUrl();
					String desc = videoFocusItem.getVideoDescription();
					String imgUrl = videoFocusItem.getImgUrl();
					
					String videoUrl = videoFocusItem.getVideoUrl();
					String videoCDN = videoFocusItem.getVideoCDNUrl();
					if (shareUrl == null || videoFocusItem.getImgUrl() == null) {
						Toast.makeText(UploadVideoDetailActivity.this, "分享地址不能为空！", Toast.LENGTH_SHORT).show();
						return;
					}	
					
					// 判断是否安装了微信客户端
					IWXAPI api = WXAPIFactory.createWXAPI(UploadVideoDetailActivity.this, "YOUR_WX_APP_ID", false); 	
					if (!api.isWXAppInstalled()) {
						Toast.makeText(UploadVideoDetailActivity.this, "未发现有安装微信客户端", Toast.LENGTH_SHORT).show();
						return;
					}
					
					try {
						if (!StringUtils.isEmpty(videoCDN)) {
							videoCDN = URLEncoder.encode(videoCDN, "utf-8");
						}
						if (!StringUtils.isEmpty(videoUrl)) {
							videoUrl = URLEncoder.encode(videoUrl, "utf-8");
						}
						if (!StringUtils.isEmpty(imgUrl)) {
							imgUrl = URLEncoder.encode(imgUrl, "utf-8");
						}
						if (!StringUtils.isEmpty(desc)) {
							desc = URLEncoder.encode(desc, "utf-8");
						}	
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					ProtocolRequest req = new ProtocolRequest();
					// The link is the share URL plus query parameters, each value built from the
					// encoded strings above and from a fresh ProtocolRequest.
					String shareUrlWX = shareUrl + "?videoCDN=" + videoCDN + "&videoUrl=" + videoUrl + "&imgUrl=" + imgUrl
							+ "&videoId=" + videoId + "&desc=" +  desc + "&appVersion=" + req.getAppVersion() 
							+ "&client=" + req.getClient() + "&operateFrom=" + req.getOperateFrom()
							+ "&promoter=" + req.getPromoter() + "&partner=" + req.getPartner() 
							+ "&lang=" + req.getLang() + "&deviceDRMId=" + req.getDeviceDRMId() + "&deviceModel=" + req.getDeviceModel();
					
					Log.e("debug", "shareUrlWX=" + shareUrl);			
					// 采用imageloader加载
					((KidsMindApplication) getApplication())
							.getImageLoader().loadImage(videoFocusItem.getImgUrl(), new ImageLoadingListener() {									
								@Override
								public void onLoadingStarted(String imageUri, View imageView) {
								}
								@Override
								public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
								}
								@Override
								public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {									
									Log.e("debug", "weixin share use imageLoader onLoadingComplete");	
									// The share title is the video description, " | " and the app
									// name. Compression runs on a newly created cached thread
									// pool. When it finishes, compressImageTask opens
									// WXEntryActivity.
									new compressImageTask(shareUrlWX, videoFocusItem.getVideoDescription() + " | " + getResources().getString(R.string.app_name))
									.executeOnExecutor(Executors.newCachedThreadPool(), loadedImage);
								}
								@Override
								public void onLoadingCancelled(String imageUri, View imageView) {
								}
								
							});	
				}
			} else if (v.getId() == R.id.do_comments_layout) {
				// mList includes the footer row, so this runs once any comment page has loaded. It
				// scrolls the same way showList does after a post: to mRecommList.size() + 1, then
				// by appBarOffset after 200 ms.
				if (mPullToRefreshView != null && mList != null && mList.size() > 0) {
					mPullToRefreshView.getRecyclerView().scrollToPosition(mRecommList.size() + 1);
					mPullToRefreshView.getRecyclerView().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								mPullToRefreshView.getRecyclerView().scrollBy(0, appBarOffset);
							}catch(Exception e){
								e.printStackTrace();
							}	
						}
					}, 200);	
				}	
			}else if (v.getId() == R.id.do_fav) {
				doFavItem();
			}
		}

	}

	/**
	 * 视频播放过程中变化状态的回调
	 * 
	 */
	class MyVideoPlayCallback implements VideoSuperPlayer.VideoPlayCallbackImpl {

		/**
		 * Holds the play button, the player and the item that was current when playCurrentAction
		 * built this callback. info supplies the full-screen title.
		 */
		ImageView mPlayBtnView;
		VideoFocusItem info;
		VideoSuperPlayer mSuperVideoPlayer;

		public MyVideoPlayCallback(ImageView mPlayBtnView,
				VideoSuperPlayer mSuperVideoPlayer, VideoFocusItem info) {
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
			
			// Stops the player's timers and marks it full-screen before handing over. The
			// full-screen activity receives the URL and current position, and its result returns
			// through onActivityResult with SMALL_PLAY_RESULT_CODE.
			mSuperVideoPlayer.stopHideTimer();
			mSuperVideoPlayer.stopUpdateTimer();
			mSuperVideoPlayer.setFull(true);	

			Intent intent = new Intent(UploadVideoDetailActivity.this, UgcVideoFullDynamicMediaPlayerActivity.class);
			intent.putExtra("videoId", videoId);
			intent.putExtra("title", info.getVideoDescription());
			intent.putExtra("playUrl", mSuperVideoPlayer.getVideourl());
			intent.putExtra("position", mSuperVideoPlayer.getCurrentPosition());
			intent.putExtra("isPlaying", true);
			UploadVideoDetailActivity.this.startActivityForResult(intent, SMALL_PLAY_RESULT_CODE);	
		}

		@Override
		public void onPlayFinish() {
			// With an empty strip the player simply closes. Otherwise the index wraps around: with
			// 5 videos and playIndex 4, the next index is 0. mLastPos is reset so the next video
			// starts at 0, videoId changes, and queryUploadVideoItem reloads details, playback and
			// comments for it.
			if (ListUtils.isEmpty(mVideoRecordList)) {
				closeVideo();
			} else {
				playIndex = (playIndex + 1) % mVideoRecordList.size();		
				VideoFocusItem item = mVideoRecordList.get(playIndex);
			
				mLastPos = 0;		
				videoId = item.getVideoId();
				queryUploadVideoItem();
				mVideoRecordAdapter.setSelectItem(playIndex, true);
			}
		}

		@Override
		public void onSurFaceViewDestroy() {
			closeVideo();
		}

		/**
		 * Each play start is reported through recordPlay, including restarts of the same video.
		 */
		@Override
		public void onPlayStart() {
			recordPlay();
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
		 * Closes the player and releases the media instance, then shows the header and the play
		 * button so play_btn can start playback again.
		 */
		private void closeVideo() {
			mSuperVideoPlayer.close();
			mediaHelpDynamic.release();
			head_layout.setVisibility(View.VISIBLE);	
			mPlayBtnView.setVisibility(View.VISIBLE);
			mSuperVideoPlayer.setVisibility(View.GONE);	
		}

		/**
		 * The header layout is visible while playback is paused and hidden while it plays.
		 */
		@Override
		public void onPausePlayState() {
			head_layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onResumePlaySate() {
			head_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows mRecommList followed by mList in one list. Positions below mRecommList.size() are
	 * recommendations; after them come the comments, and the last row is the blank footer that
	 * showList adds.
	 */
	class RecommendationAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		public RecommendationAdapter() {
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return mRecommList.size() + mList.size();
		}
		
		@Override
		public int getItemViewType(int position) {
			// With no comments, the last recommendation (the blank one showList adds) becomes the
			// empty row. Otherwise rows are split into recommendations, comments and one empty
			// last row. For example, 3 recommendations and 4 comment rows (3 comments plus footer)
			// give positions 0–2 ITEM1, 3–5 ITEM2 and 6 ITEM3.
			if (mList.size() == 0) {
				return  position < (mRecommList.size() - 1) ? ITEM_TYPE.ITEM1
						.ordinal() : ITEM_TYPE.ITEM3.ordinal();
			}else{
				return  position < mRecommList.size() ? ITEM_TYPE.ITEM1
				.ordinal() : (position <= (mRecommList.size() + mList.size() - 2) ? ITEM_TYPE.ITEM2.ordinal() : ITEM_TYPE.ITEM3.ordinal());
			}	
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// create a new view
			RecyclerView.ViewHolder holder = null;
			LayoutInflater inflater = LayoutInflater.from(UploadVideoDetailActivity.this);
			// ITEM1 gets a recommendation row and ITEM2 a comment row; any other type gets the
			// empty footer row.
			if (viewType == ITEM_TYPE.ITEM1.ordinal()) {	
				View view = inflater.inflate(
						R.layout.ugc_detail_recommendation_list_item, parent,
						false);
				holder = new ViewHolderRecommendation(view);
			} else if (viewType == ITEM_TYPE.ITEM2.ordinal()) {
				View view = inflater.inflate(R.layout.comments_list_item,
						parent, false);
				holder = new ViewHolderComment(view);
			} else {
				View view = inflater.inflate(
						R.layout.ugc_detail_bottom_empty_item, parent, false);
				holder = new ViewHolderEmpty(view);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,
				final int position) {
			if (viewHolder instanceof ViewHolderRecommendation) {
				
				// Only the first recommendation row shows the section title. Recycled holders hide
				// it again for every other position.
				if (position == 0) {    
					((ViewHolderRecommendation) viewHolder).recomm_title.setVisibility(View.VISIBLE);
					
				}else{
					((ViewHolderRecommendation) viewHolder).recomm_title.setVisibility(View.GONE);
				}
				
				final UgcDetailRecommendation item = mRecommList
						.get(position);
				
				// 加载缩略图
				if (!StringUtils.isEmpty(item.getImgUrl())) {
					// An empty image URL loads the default drawable directly, so recycled rows do
					// not keep an old thumbnail.
					Glide.with(UploadVideoDetailActivity.this)
					.load(item.getImgUrl()).centerCrop()
					.placeholder(R.drawable.img_h_default)
					.error(R.drawable.img_h_default)
					.into(((ViewHolderRecommendation) viewHolder).image);		
				} else {										
					Glide.with(UploadVideoDetailActivity.this).load(R.drawable.img_h_default)
					.centerCrop()
					.placeholder(R.drawable.img_h_default)
					.error(R.drawable.img_h_default)
					.into(((ViewHolderRecommendation) viewHolder).image);	
				}
					

				// The description is URL-decoded as UTF-8. If decoding throws, for example on a
				// malformed % escape, the raw text is shown.
				try {
					((ViewHolderRecommendation) viewHolder).name.setText(URLDecoder.decode(item.getVideoDescription(), "utf-8"));
				} catch (Exception e) {
					((ViewHolderRecommendation) viewHolder).name.setText(item
							.getVideoDescription());
				}
				((ViewHolderRecommendation) viewHolder).count
						.setText(" " + AppUtils.convertNumToWan(item.getPlayCount()) + "次播放");
				
				// 点击事件
				viewHolder.itemView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Saves the tapped id and its bound position for refreshItemByVideoId in
						// onRestart, then opens a new instance of this activity with the
						// deferred-play flag set.
						ugcDetailVideoId = item.getVideoId();
						ugcDetailVideoPosition = position;						
						// 根据videoId，打开视频详情
						Intent intent = new Intent(UploadVideoDetailActivity.this, UploadVideoDetailActivity.class);	
						intent.putExtra("isNeedPlayAfterSurfaceTextureDestroyed", true);
						intent.putExtra("videoId", ""+item.getVideoId());	
						startActivity(intent);
					}
				});
			} else if (viewHolder instanceof ViewHolderComment) {
				// Comment rows are indexed from the end of the recommendations. The header on the
				// first comment counts mList.size() - 1 to leave out the footer; 3 comments plus
				// the footer show 3.
				int commentsIndex = position - mRecommList.size();
				
				if (commentsIndex == 0) {
					((ViewHolderComment) viewHolder).first_title.setText("评论" + (mList.size() - 1));
					((ViewHolderComment) viewHolder).first_title.setVisibility(View.VISIBLE);
				}else{
					((ViewHolderComment) viewHolder).first_title.setVisibility(View.GONE);
				}
				
				final VideoCommentsItem item = mList.get(commentsIndex);
			
				// Empty head URLs still go through the circle transform, so the default head image
				// keeps the same round shape.
				if (!StringUtils.isEmpty(item.getUserHeadImgUrl())) {
					Glide.with(UploadVideoDetailActivity.this)
					.load(item.getUserHeadImgUrl()).centerCrop()
					.bitmapTransform(new GlideCircleTransform(UploadVideoDetailActivity.this))
					.placeholder(R.drawable.head_default)
					.error(R.drawable.head_default)
					.into(((ViewHolderComment) viewHolder).user_head);
				} else {						
					Glide.with(UploadVideoDetailActivity.this)
					.load(R.drawable.head_default)
					.centerCrop()
					.bitmapTransform(new GlideCircleTransform(UploadVideoDetailActivity.this))
					.placeholder(R.drawable.head_default)
					.error(R.drawable.head_default)
					.into(((ViewHolderComment) viewHolder).user_head);
				}
	
				((ViewHolderComment) viewHolder).user_name.setText(item.getUserName());
				((ViewHolderComment) viewHolder).comment_date.setText(TimeUtils.getDate(item.getCommentTime()));
				((ViewHolderComment) viewHolder).comment_content.setText(item.getContent());
				
				((ViewHolderComment) viewHolder).user_head.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						 openPersonalPage(item);
					}		
		        });
		        
		        ((ViewHolderComment) viewHolder).user_name.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						 openPersonalPage(item);
					}
		        });	
				
			} else {
				((ViewHolderEmpty) viewHolder).bottom_empty.setText(" ");
			}
		}

		class ViewHolderComment extends RecyclerView.ViewHolder {
			View itemView;
			ImageView user_head;
			TextView first_title;
			TextView user_name;
			TextView comment_date;
			TextView comment_content;

			public ViewHolderComment(View itemView) {
				super(itemView);
				this.itemView = itemView;
				user_head = (ImageView) itemView.findViewById(R.id.user_head);
				first_title = (TextView) itemView.findViewById(R.id.first_title);
				user_name = (TextView) itemView.findViewById(R.id.user_name);
				comment_date = (TextView) itemView.findViewById(R.id.comment_date);
				comment_content = (TextView) itemView.findViewById(R.id.comment_content);
			}
		}
		
		class ViewHolderRecommendation extends RecyclerView.ViewHolder {
			View itemView;
			ImageView image;
			TextView recomm_title;
			TextView name;
			TextView count;

			public ViewHolderRecommendation(View itemView) {
				super(itemView);
				this.itemView = itemView;
				image = (ImageView) itemView.findViewById(R.id.image);
				recomm_title = (TextView) itemView.findViewById(R.id.recomm_title);
				name = (TextView) itemView.findViewById(R.id.name);
				count = (TextView) itemView.findViewById(R.id.count);
			}
		}

		class ViewHolderEmpty extends RecyclerView.ViewHolder {
			View itemView;
			TextView bottom_empty;

			public ViewHolderEmpty(View itemView) {
				super(itemView);
				this.itemView = itemView;
				bottom_empty = (TextView) itemView
						.findViewById(R.id.bottom_empty);
			}
		}
	}
	
	/**
	 * Scales and compresses the share thumbnail in doInBackground, then on the main thread opens
	 * WXEntryActivity with the share URL, title, video id and thumbnail bytes in a Bundle.
	 */
	private class compressImageTask extends AsyncTask<Bitmap, Void, byte[]> {
		
		private String shareUrl;
		private String shareTitle; 
		
		public compressImageTask(String shareUrl, String shareTitle){
			this.shareUrl = shareUrl;
			this.shareTitle = shareTitle;		
		}
			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		protected byte[] doInBackground(Bitmap... bitmaps) {
							
			// 根据图片大小进行压缩
			Bitmap bitmap = bitmaps[0];			
		
			// Only images wider or taller than 300 px are scaled. The shorter side goes to 300 and
			// the longer side keeps the aspect ratio with integer division: 800×600 becomes
			// 400×300, and 600×900 becomes 300×450.
			if (bitmap.getWidth() > 300 || bitmap.getHeight() > 300) {
				
				int newWidth = 0;
				int newHeight = 0;
				// 按短边缩放到300
				if (bitmap.getHeight() > bitmap.getWidth()) {
					newWidth = 300;
					newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();
				} else {
					newHeight = 300;
					newWidth = newHeight * bitmap.getWidth() / bitmap.getHeight();
				}
				
				Log.e("debug", "newWidth=" + newWidth + ", newHeight=" + newHeight);
				bitmap = zoomImage(bitmap, newWidth, newHeight);
			}
			
			// compressImage can return null when quality 10 is still over its limit. That null is
			// passed on as the thumbnail data.
			return compressImage(bitmap);
		}

		@Override
		protected void onPostExecute(byte[] thumbData) {
			Intent intent = new Intent(UploadVideoDetailActivity.this, WXEntryActivity.class);
			Bundle bundle = new Bundle();
	        bundle.putString("wx_url", shareUrl);
	        bundle.putString("wx_title", shareTitle);
	        bundle.putString("wx_video_id", videoId);
	        // The bitmap slot is set to null; the thumbnail travels only as JPEG bytes under
	        // wx_thumb_data.
	        bundle.putParcelable("wx_bitmap", null);
	        bundle.putByteArray("wx_thumb_data", thumbData);
	        
	        intent.putExtras(bundle);
	        startActivity(intent);
		}
	}
	
	/**
	 * Adapter for the horizontal strip of the uploader's videos. mSelectItem is the position drawn
	 * with the highlight background.
	 */
	class VideoRecordAdapter extends
			RecyclerView.Adapter<VideoRecordAdapter.ViewHolder> {

		private Context mContext;
		private int mSelectItem;

		public VideoRecordAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Rebinds every row so the highlight moves. isScroll also scrolls the strip; row clicks
		 * pass false so the strip stays where the user tapped.
		 */
		public void setSelectItem(int selectItem, boolean isScroll) {
			mSelectItem = selectItem;
			notifyDataSetChanged();
			if (isScroll) {
				mRecyclerView.scrollToPosition(selectItem);
			}
		}

		@Override
		public VideoRecordAdapter.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.toys_recommendation_play_item, null);
			return new ViewHolder(view);
				
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

			final VideoFocusItem item = mVideoRecordList.get(position);	

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// A tap is ignored while requestNotFinished is false, which lasts from the
					// last strip tap until its comment query completes, and also when the row is
					// the video already loaded. Otherwise the player closes and videoId and
					// playIndex change before the details reload.
					if (requestNotFinished && !videoId.equals(item.getVideoId())){
						requestNotFinished = false;
						if (mVideoViewLayout != null) {
							mVideoViewLayout.close();
						}
						videoId = item.getVideoId();
						playIndex = position;				
						queryUploadVideoItem();
						
						setSelectItem(viewHolder.getAdapterPosition(), false);
					}
				}	
			});

			Glide.with(mContext).load(item.getImgUrl()).centerCrop().placeholder(R.drawable.img_h_default)
			.error(R.drawable.img_h_default).into(viewHolder.imgFrame);		
			
			// The sequence label is cleared on every bind; only the description and thumbnail are
			// shown.
			viewHolder.tvSequence.setText("");
		
			viewHolder.tvCollect.setText(item.getVideoDescription());
	
			// Rows other than the selected one are reset to a transparent background, so recycled
			// holders do not keep the highlight.
			if (position == mSelectItem) {
				viewHolder.tvRelativeBg.setBackgroundResource(R.drawable.bg_toys_playlist_item);			
			}else{
				viewHolder.tvRelativeBg.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			return mVideoRecordList.size();
		}



		public class ViewHolder extends RecyclerView.ViewHolder {
			View itemView;
			ImageView imgFrame;
			TextView tvCollect;
			TextView tvTag;
			TextView tvSequence;
			RelativeLayout tvRelativeBg;
			
			public ViewHolder(final View itemView) {
				super(itemView);
				this.itemView = itemView;
				imgFrame = (ImageView) itemView.findViewById(R.id.img_frame);
				tvCollect = (TextView) itemView.findViewById(R.id.tv_collect);
				tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
				tvSequence = (TextView) itemView.findViewById(R.id.tv_sequence);
				tvRelativeBg = (RelativeLayout) itemView
						.findViewById(R.id.relative_bg);	
			} 
		}
	}
	
	/**
	 * The order matters: the layout must be set before initUI finds views, and mInstance, videoId,
	 * the handler and mediaHelpDynamic must exist before queryUploadVideoItem's response uses
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // FLAG_KEEP_SCREEN_ON : 保持屏幕常亮，不会被自动锁屏。
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.upload_video_detail);					
	    mInstance = this;
		videoId = getIntent().getStringExtra("videoId");
		// first_videoid keeps the id this screen was opened with. closeActivity returns it even
		// after playback has moved on to other videos.
		first_videoid = videoId;
		isNeedPlayAfterSurfaceTextureDestroyed = getIntent().getBooleanExtra("isNeedPlayAfterSurfaceTextureDestroyed", false);
		mHandler = new UploadVideoDetailHandler(this);
		mediaHelpDynamic = new MediaHelpDynamic();
		initUI();
		queryUploadVideoItem();
	}
	
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// verticalOffset is 0 when the app bar is expanded and negative as it collapses.
		// appBarOffset is the distance left to collapse: with an app bar of 600 px and a toolbar
		// of 100 px, parallaxHeight is 500, and an offset of -200 gives 300. Comment scrolling
		// uses it with scrollBy.
		appBarOffset = verticalOffset * (-1);	
		int parallaxHeight = appBarLayout.getHeight() - toolBarLayout.getHeight();
		appBarOffset = parallaxHeight - appBarOffset;	
		Log.e("debug", "onOffsetChanged appBarOffset=" + appBarOffset + ", parallaxHeight=" + parallaxHeight);
	}
	
	/**
	 * Gives each strip item the same spacing on the left and right only.
	 */
	class PaddingItemVideoRecordDecoration extends RecyclerView.ItemDecoration {
		private int mSpace;	
		public PaddingItemVideoRecordDecoration(int space) {
			mSpace = space;
		}
		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.left = mSpace;
			outRect.right = mSpace;
		}
	}
	
	/**
	 * Gives an item the same spacing on all four sides.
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
			outRect.left = mSpace;
			outRect.top = mSpace;
			outRect.right = mSpace;
			outRect.bottom = mSpace;
		}
	}
	
    /**
     * Stays null until the first detail response, and each later detail load replaces it. Follow,
     * share and the profile links check it before use.
     */
    private VideoFocusItem videoFocusItem;
    /**
     * One-at-a-time flags for like and follow requests. Each is cleared when a request is sent and
     * set again in its callback.
     */
    private boolean favoriteEnable = true;
	private boolean attentionEnable = true;
    private ImageView mUserIcon;
    private ImageView attention_icon;
    private TextView attention_title;
    private TextView mUserName;
    private TextView video_desc;
    private ImageView mVideoIcon;
    private ImageView mDoShare;
    private ImageView mDoFav;
    private ImageView mPlayBtnView;
    
	private LinearLayout mDoCommentsLayout;
	private TextView no_attention;
	private EditText comment_input;
	private TextView comment_input_btn;
	private TextView comment_send;
    private TextView mDoComments;

    /**
     * Used as the request code for the full-screen player and checked again in onActivityResult.
     */
    public static final int SMALL_PLAY_RESULT_CODE = 665;

    private VideoSuperPlayer mVideoViewLayout;	
    private ProgressBar progressBar;
	// 列表
    private RecyclerView mRecyclerView;
	private AppBarLayout appBarLayout;
    private Toolbar toolBarLayout;
    private RefreshRecyclerView mPullToRefreshView;
	private RecommendationAdapter mAdapter;
	/**
	 * mRecommList and mList are what RecommendationAdapter shows. mRecommTempList holds a fresh
	 * recommendation result until the page-0 comment reply swaps it in.
	 */
	private List<UgcDetailRecommendation> mRecommList;
	private List<UgcDetailRecommendation> mRecommTempList;	
	private List<VideoCommentsItem> mList;
	private List<VideoFocusItem> mVideoRecordList;
	// 个人录播适配
	private VideoRecordAdapter mVideoRecordAdapter;

	private RelativeLayout head_layout;
	private FrameLayout comment_input_layout;
	private FrameLayout comment_input_bottom;
	
	/**
	 * Remaining collapsible height of the app bar, updated by onOffsetChanged while the activity
	 * is resumed.
	 */
	private int appBarOffset = 0;
	/**
	 * Set in onCreate and cleared in onDestroy. Detail responses and Glide loads check it, so a
	 * destroyed activity is not updated.
	 */
	private UploadVideoDetailActivity mInstance = null;	
	private boolean isPullRefresh = false;
	// 请求 50 毫秒后才显示刷新圈；在这之前到的回应把它取消
	private final Runnable mShowRefreshing = new Runnable() {
		@Override
		public void run() {
			setRefreshing(true);
		}
	};
	/**
	 * False at start and after a strip tap; set to true when a comment query completes or the
	 * recommendation query fails. It gates the comment editor, pause/resume and strip taps.
	 */
	private boolean requestNotFinished = false;
	private boolean isNeedPlayAfterSurfaceTextureDestroyed = false;
	private MediaHelpDynamic mediaHelpDynamic;
	
	/**
	 * Paging state for comments: sumPage is the total page count, onePage the page size and
	 * currentPage the number of pages already shown.
	 */
	private int sumPage = 0;
	private int onePage = 10;
	private int currentPage = 0;
	
	private String videoId;
	private String first_videoid;
	/**
	 * Playback position saved in onPause and passed to loadAndPlay. onPlayFinish resets it to 0.
	 */
	private int mLastPos;
	private int playIndex = 0;
	// 推荐视频点击后用于刷新播放数
	private String ugcDetailVideoId;
	/**
	 * Starts at 0 and is set by a recommendation tap. refreshItemByVideoId resets it to -1 once
	 * used.
	 */
	private int ugcDetailVideoPosition;
	
	/**
	 * Row types: ITEM1 is a recommendation, ITEM2 a comment and ITEM3 the blank footer.
	 */
	private enum ITEM_TYPE {
		ITEM1, ITEM2, ITEM3
	}
	
	/**
	 * Holds the activity through a WeakReference, so a pending delayed message does not keep it
	 * alive. Message 111 starts playCurrentAction on a live activity; other messages are ignored.
	 */
	private static class UploadVideoDetailHandler extends Handler {

		private final WeakReference<UploadVideoDetailActivity> mTarget;

		UploadVideoDetailHandler(UploadVideoDetailActivity target) {
			mTarget = new WeakReference<UploadVideoDetailActivity>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			UploadVideoDetailActivity activity = mTarget.get();
			if (activity != null) {
				switch (msg.what) {
				case 111:
					activity.playCurrentAction();
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	private UploadVideoDetailHandler mHandler;

	@Override
	public void onBackPressed() {
		// On API 23+ with the editor open, back only closes the editor and resumes playback.
		// Otherwise the result is set and the activity finishes.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (comment_input_layout.getVisibility() == View.VISIBLE){	
				resumePlayVideo();
				return;
			}
		}	
		closeActivity();	
		super.onBackPressed();
	}
	
	/**
	 * Returns the video id the screen was opened with, under RESULT_OK, then finishes.
	 */
	private void closeActivity(){
		Intent intent = new Intent();
		intent.putExtra("videoId", first_videoid);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The full-screen player returns its last position. The embedded player leaves full-screen
		// mode, seeks the shared media instance there and resumes.
		if (requestCode == SMALL_PLAY_RESULT_CODE && resultCode == RESULT_OK) {
			int _position = data.getIntExtra("position", 0);
			Log.e("debug", "SuperVideoFullActivity setResult position=" + _position);
			mVideoViewLayout.setFull(false);

			mediaHelpDynamic.getInstance().seekTo(_position);
			mVideoViewLayout.startPlay();
		}
	}

	@Override
	public void onResume() {
		super.onResume();		
		// The offset listener is registered only while resumed and removed in onPause, so
		// appBarOffset is not updated in the background.
		appBarLayout.addOnOffsetChangedListener(this);	
		mediaHelpDynamic.resume();
		BaiduUtils.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		appBarLayout.removeOnOffsetChangedListener(this);
		mediaHelpDynamic.pause();
		try {
			// Saves the position so the next playCurrentAction starts from it. Exceptions from the
			// media instance are caught and the old value is kept.
			mLastPos = mediaHelpDynamic.getInstance().getCurrentPosition();
		}catch(Exception e){
			e.printStackTrace();
		}
		BaiduUtils.onPause(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Refreshes only when a recommendation was opened from here and the list already has rows
		// to update.
		if (!StringUtils.isEmpty(ugcDetailVideoId) && mPullToRefreshView != null &&  mPullToRefreshView.getAdapter().getItemCount() > 0) {
			refreshItemByVideoId();
		}	
	}

	@Override
	public void onDestroy() {
		// mInstance is cleared first so in-flight detail responses are dropped. The pending
		// message 111 is removed so playCurrentAction cannot run after the media instance is
		// released.
		mInstance = null;
		mHandler.removeMessages(111);
		mediaHelpDynamic.release();
		super.onDestroy();
	}
	
}
