/*
 * Shows a recorded video file from the "video_url" extra and lets the user send it on to the
 * upload screen. On open the file loads paused at one second as a preview frame. Tapping the play
 * overlay sets isOnPause false and reloads, so onPrepared starts playback; completion brings back
 * the paused preview. errorTimes counts player errors, and once it reaches 4 the reload after
 * completion stops and upload is refused. The activity registers with the application on create
 * and unregisters on destroy.
 */
package com.selneria.android.toys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.ScreenUtils;

import java.io.File;

public class PreviewVideoActivity extends Activity {

	private ImageView video_preview;
	private ImageView video_cover;
	private TextView do_confirm;
	private String video_url = "";
	private VideoView mVideoView = null;

	/**
	 * True makes the next onPrepared only seek to a still frame; false makes it start playback.
	 */
	private boolean isOnPause = true;
	/**
	 * Raised by each player error; at 4 or more, upload is refused and completion no longer
	 * reloads the file.
	 */
	private int errorTimes = 0;
	
	public boolean isPhone = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (ScreenUtils.isPhone(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isPhone = true;
		} else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置为横屏
			isPhone = false;
		}
		setContentView(R.layout.preview_video_activity);

		video_url = getIntent().getStringExtra("video_url");

		Log.e("toysdbg", "PreviewVideoActivity video_url=" + video_url);

		mVideoView = (VideoView)findViewById(R.id.video_view);
		do_confirm = (TextView)findViewById(R.id.do_confirm);
		video_cover = (ImageView)findViewById(R.id.video_cover);
		video_preview = (ImageView)findViewById(R.id.video_preview);
		View exit_btn = findViewById(R.id.exit_btn);
		// Tablets get the landscape-size exit button by resizing its first child.
		if (!isPhone) {
			View sub_btn = ((ViewGroup)exit_btn).getChildAt(0);
			ViewGroup.LayoutParams lp = sub_btn.getLayoutParams();
			lp.width = getResources().getDimensionPixelSize(R.dimen.global_exit_button_width_land);
			lp.height = getResources().getDimensionPixelSize(R.dimen.global_exit_button_height_land);
			sub_btn.setLayoutParams(lp);
		}
		exit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		do_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (errorTimes < 4) {
					File videoFile =  new File(video_url);
					// Limit is 200 * 1024 * 1000 = 204,800,000 bytes; a path that is missing or
					// not a regular file skips the size check and still opens the upload screen.
					if (videoFile.exists() && videoFile.isFile() && videoFile.length() > 200 * 1024 * 1000) {
						Toast.makeText(PreviewVideoActivity.this, "视频文件过大，无法上传！", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(PreviewVideoActivity.this, UploadVideoActivity.class);
						intent.putExtra("video_url", video_url);
						startActivity(intent);
					}
				} else {
					Toast.makeText(PreviewVideoActivity.this, "当前视频无法上传！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		video_preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloading is needed because onPrepared, not this click, starts playback once
				// isOnPause is false.
				video_preview.setVisibility(View.GONE);
				isOnPause = false;
				playVideo();
			}
		});

		initAndroidPlayer();
		playVideo();
		
		((KidsMindApplication)getApplication()).addActivity(this);
	}

	private void initAndroidPlayer() {

		mVideoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(final MediaPlayer mp) {

				if (isOnPause) {
					// Seeks to 1000 ms so the paused view shows a frame from the first second,
					// then hides the cover image.
					mVideoView.seekTo(1000);
					video_cover.setVisibility(View.GONE);	
				} else {
					mVideoView.start();
				}
			}
		});        
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// After the end, playback resets to the paused preview and the file reloads unless
				// errors reached 4; the overlay shows in both cases.
				mVideoView.stopPlayback();
				isOnPause = true;
				if (errorTimes < 4) {
					playVideo();
				}
				video_preview.setVisibility(View.VISIBLE);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only counts the error; the upload click and the completion listener read the
				// count.
				errorTimes ++;
				android.util.Log.e("toysdbg", "MediaPlayer onError and what=" +what + "& extra=" + extra);
				return false;
			}
		});
	}

	private void playVideo() {
		// Stops the current playback before setVideoPath prepares the file again, which fires
		// onPrepared anew.
		mVideoView.stopPlayback();
		mVideoView.setVideoPath(video_url);
	}

	/**
	 * Returns the sync frame closest to 1,000,000 microseconds (one second); the retriever is
	 * released in finally even if setDataSource throws, and release errors are only printed.
	 */
	public static Bitmap getVideoThumbnail(String url) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			// 根据视频地址设置数据源
			media.setDataSource(url);
			return media.getFrameAtTime(1000000,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC);// 获取视频1秒附近的关键帧
		} finally {
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback only if it is running, then unregisters this activity from the
		// application.
		if(mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		((KidsMindApplication)getApplication()).finishActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		BaiduUtils.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduUtils.onPause(this);
	}
}
