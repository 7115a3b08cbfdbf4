/*
 * Wraps a TextureView and a VideoMediaController into a video view that drives a MediaPlayer
 * supplied by the caller. loadAndPlay stores the url, start position and mode. Once the texture's
 * surface is available, play() attaches it and prepares asynchronously, and onPrepared seeks,
 * starts and posts a resize that fits the texture to the video's aspect ratio. One Handler carries
 * all UI work: controller auto-hide, one-second progress ticks fed by a Timer, the resize, and the
 * double-tap window reset. Playback events and controller visibility go out through
 * VideoPlayCallbackImpl, which several paths call without a null check, so the owner must set it
 * before loading.
 */
package com.selneria.android.toys.textureview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selneria.android.toys.R;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.ScreenUtils;
import com.selneria.android.toys.uitls.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the texture listener itself so that surface creation can trigger loading. The
 * inflated super_video_view layout must contain video_view, controller, progressbar and play_btn.
 */
public class VideoSuperPlayer extends RelativeLayout implements TextureView.SurfaceTextureListener {

    public interface VideoPlayCallbackImpl {

        /**
         * Called when an error with one of the listed extra codes ends playback.
         */
        void onCloseVideo();

        /**
         * Called by the controller's page button when double-tap checking is off.
         */
        void onSwitchPageType();

        /**
         * Called from onCompletion after the timers stop and the controller shows the finished
         * state.
         */
        void onPlayFinish();

        /**
         * Called once per prepare, right after playback starts and before the resize is posted.
         */
        void onPlayStart();

        /**
         * Called on each buffering-start info event.
         */
        void onPlayBuffering();

        /**
         * Called on each one-second tick, but only while the player's duration is greater than
         * zero.
         */
        void onPlayProgress();

        /**
         * Called when the texture surface is destroyed, unless the owner has marked this player as
         * full.
         */
        void onSurFaceViewDestroy();

        /**
         * Called when the controller becomes visible after preparation.
         */
        void onPausePlayState();

        /**
         * Called when the controller is hidden after preparation.
         */
        void onResumePlaySate();

        /**
         * 小窗口全屏信息回调
         *
         * @param isFullScreen
         */
        void onUIFullScreen(boolean isFullScreen);
    }

    /**
     * Delay in milliseconds before MSG_HIDE_CONTROLLER toggles a visible controller off.
     */
    private final int TIME_SHOW_CONTROLLER = 5000;

    /**
     * Period in milliseconds of the Timer that posts MSG_UPDATE_PLAY_TIME.
     */
    private final int TIME_UPDATE_PLAY_TIME = 1000;

    /**
     * Handler message codes; each what value selects one branch of handleMessage.
     */
    private final int MSG_HIDE_CONTROLLER = 10;

    private final int MSG_UPDATE_PLAY_TIME = 11;

    private final int MSG_VIDEO_SIZE = 12;

    /**
     * Posted 1000 ms after a first tap to clear the tap counter, which bounds the double-tap
     * window.
     */
    private final int MSG_DOUBLE_COUNT = 13;

    private Context mContext;

    /**
     * Set by loadAndPlay and read when the surface becomes available and when an error restarts
     * loading.
     */
    private String videourl;

    private VideoMediaController mMediaController;

    /**
     * Loading overlay; its visibility also gates onPlayTurn, which ignores play/pause while the
     * overlay is shown.
     */
    private View mProgressBarView;

    private Timer mUpdateTimer;

    private TimerTask mTimerTask;

    /**
     * Wraps the current SurfaceTexture and is replaced on each onSurfaceTextureAvailable.
     */
    private Surface mSurface = null;

    private VideoPlayCallbackImpl mVideoPlayCallback;

    private TextureView mSuperVideoView;

    /**
     * Latest buffering percent from onBufferingUpdate, passed to the controller as the progress
     * bar's second value.
     */
    private int progressSec = 0;

    /**
     * Supplied by the caller in loadAndPlay; released and set to null in close().
     */
    private MediaPlayer mPlayer;

    /**
     * Start position in ms, applied once in onPrepared and then cleared to 0.
     */
    private int seekTime = 0;

    /**
     * Tracks the last startPlay/pausePlay request or the loadAndPlay argument, not the player's
     * own state.
     */
    private boolean isPlaying = false;

    private ImageView mPlayBtn;

    /**
     * Aspect-fitted params computed by MSG_VIDEO_SIZE and reapplied when leaving user full screen.
     */
    private LayoutParams sufaceviewParams;

    /**
     * Owner-controlled full mode: it disables double-tap toggling and the surface-destroy
     * callback, and loadAndPlay skips the loading overlay and starts the timers at once.
     */
    private boolean isFull = false;

    private boolean isCheckDoubleClick = false;// 是否检测双击

    private boolean isFullByUser = false;// 是否用户双击全屏，默认false

    /**
     * Starts true; it is false from the first surface availability until the surface is destroyed.
     */
    private boolean isSurefaceDestroy = true;

    /**
     * Set true by onPrepared (and by the resize in full mode), and cleared by loadAndPlay and the
     * error restart. While it is true, play() only swaps the surface, and double tap, the page
     * button and the controller callbacks are active.
     */
    private boolean isPlayStart = false;

    /**
     * Taps seen in the current double-tap window; firstClick holds the first tap's time in ms, or
     * 0 when idle.
     */
    private int clickCount = 0;

    private long firstClick = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_DOUBLE_COUNT){
                firstClick = 0;
                clickCount = 0;
            }else if (msg.what == MSG_UPDATE_PLAY_TIME) {
                updatePlayTime();
                updatePlayProgress();
            } else if (msg.what == MSG_HIDE_CONTROLLER) {
                // This toggles rather than hides, so a pending message hides the controller only
                // if it is still visible.
                showOrHideController();
            } else if (msg.what == MSG_VIDEO_SIZE) {
                if (mPlayer != null) {
                    // adjust play window
                    int mVideoWidth = mPlayer.getVideoWidth();
                    int mVideoHeight = mPlayer.getVideoHeight();
                    Log.e("vsp_dev", "mediaPlayer width=" + mVideoWidth + ", height=" + mVideoHeight);

                    int width = mSuperVideoView.getWidth();
                    int height = mSuperVideoView.getHeight();
                    Log.e("vsp_dev", "textureView width=" + width + ", height=" + height);

                    // Compares aspect ratios by cross-multiplying. For example, a 1280x720 video
                    // in a 1080x1920 texture gives 1280*1920=2457600 > 1080*720=777600, so the
                    // width stays 1080 and the height becomes 1080*720/1280=607. Equal products
                    // keep the texture's own size, and the result stays in the field for
                    // changeWindowByUser.
                    sufaceviewParams = (LayoutParams) mSuperVideoView.getLayoutParams();
                    // try zoom keep ratio
                    // 按照以下逻辑放大后可保持原视频比例
                    if (mVideoWidth * height > width * mVideoHeight) {
                        // too big
                        sufaceviewParams.width = width;
                        sufaceviewParams.height = width * mVideoHeight / mVideoWidth;

                    } else if (mVideoWidth * height < width * mVideoHeight) {
                        // too small
                        sufaceviewParams.width = height * mVideoWidth / mVideoHeight;
                        // For a taller video the height stays and the width scales: a 720x1280
                        // video in a 1920x1080 texture gets width 1080*720/1280=607.
                        sufaceviewParams.height = height;
                    } else {
                        sufaceviewParams.width = width;
                        sufaceviewParams.height = height;
                    }
                    // 按照以下逻辑缩小后可保持原视频比例
                    if (sufaceviewParams.height > 0 && sufaceviewParams.height < height && mVideoWidth != 0) {
                        // A second pass tries to fill the full height when the first pass left it
                        // short. For 1280x720 in 1080x1920, temp_width is 1920*1280/720=3413,
                        // which exceeds 1080, so the fitted 1080x607 stands.
                        int temp_width = height * mVideoWidth / mVideoHeight;
                        if (temp_width <= width) {
                            sufaceviewParams.height = height;
                            sufaceviewParams.width = temp_width;
                        }
                    }
                    Log.e("vsp_dev", "sufaceviewParams width=" + sufaceviewParams.width + ", height="
                            + sufaceviewParams.height);

                    // The params object is the view's own, so this changes its current layout in
                    // place before it is set back.
                    sufaceviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mSuperVideoView.setLayoutParams(sufaceviewParams);
                    mSuperVideoView.requestLayout();
                    mSuperVideoView.invalidate();

                    if (isFull) {
                        // handle full playing state
                        isPlayStart = true;
                    }
                }
            }
        }
    };

    public boolean isSurefaceDestroy() {
        return isSurefaceDestroy;
    }

    public String getVideourl() {
        return videourl;
    }

    /**
     * The owner can toggle this directly; loadAndPlay also overwrites it.
     */
    public void setFull(boolean isFull) {
        this.isFull = isFull;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPlayStart() {
        return isPlayStart;
    }

    /**
     * Enables full-screen toggling by double tap and by the page button.
     */
    public void setCheckDoubleClick(boolean isCheckDoubleClick) {
        this.isCheckDoubleClick = isCheckDoubleClick;
    }

    public boolean isFullByUser() {
        return isFullByUser;
    }

    public void setPageType(VideoMediaController.PageType pageType) {
        mMediaController.setPageType(pageType);
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
        this.mVideoPlayCallback = videoPlayCallback;
    }

    // 关闭播放界面
    public void close() {
        // 停止计时器，释放播放器
        mMediaController.setPlayState(VideoMediaController.PlayState.PAUSE);
        // stopHideTimer leaves the controller pinned visible.
        stopHideTimer();
        stopUpdateTimer();
        // Releasing the player and clearing the field turns the null-guarded methods
        // (getCurrentPosition, pausePlay, startPlay, the update ticks) into no-ops until
        // loadAndPlay supplies another player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // loadAndPlay makes the texture view visible again.
        mSuperVideoView.setVisibility(View.GONE);
    }

    /**
     * All three constructors run initView; only the programmatic one passes a status-bar size.
     */
    public VideoSuperPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, 0);
    }

    /**
     * A statusSize greater than 0 is forwarded to the controller's setControlWeight.
     */
    public VideoSuperPlayer(Context context, int statusSize) {
        super(context);
        Log.e("vsp_dev", "add video control dync!!!");
        initView(context, statusSize);
    }

    public VideoSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context, int statusSize) {
        mContext = context;
        View.inflate(context, R.layout.super_video_view, this);

        mSuperVideoView = (TextureView) findViewById(R.id.video_view);

        mSuperVideoView.setScaleX(1.00001f); // 强制刷新一下 TextureView

        mMediaController = (VideoMediaController) findViewById(R.id.controller);
        if (statusSize > 0) {
            // 微调状态栏高度
            mMediaController.setControlWeight(statusSize);
        }

        mProgressBarView = findViewById(R.id.progressbar);
        // The controller reports play/pause, page and seek actions back through mMediaControl.
        mMediaController.setMediaControl(mMediaControl);
        mProgressBarView.setVisibility(View.VISIBLE);

        // Loading waits on this listener: onSurfaceTextureAvailable calls play() once a url is
        // stored.
        mSuperVideoView.setSurfaceTextureListener(this);

        mPlayBtn = (ImageView) findViewById(R.id.play_btn);
        mPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button only resumes the existing player; it does not reload the url.
                startPlay();
            }
        });

        // Taps are counted on ACTION_DOWN. The first tap toggles the controller and schedules a
        // counter reset after 1000 ms. A second tap within 500 ms is a double tap, while one
        // between 500 and 1000 ms just toggles again. Returning true consumes every event on this
        // view.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickCount++;
                    if (clickCount == 1) {
                        firstClick = System.currentTimeMillis();
                        showOrHideController();
                        Log.e("vsp_dev", "-->on touch once");
                        mHandler.removeMessages(MSG_DOUBLE_COUNT);
                        mHandler.sendEmptyMessageDelayed(MSG_DOUBLE_COUNT, 1000);
                    } else if (clickCount == 2) {
                        Log.e("vsp_dev", "-->on touch twice, " + (System.currentTimeMillis() - firstClick));
                        if (System.currentTimeMillis() - firstClick < 500) {
                            Log.e("vsp_dev", "dobule click and isFullByUser=" + isFullByUser);
                            // A double tap changes the window only when the player is prepared,
                            // owner full mode is off and double-tap checking is on; otherwise it
                            // acts like a single tap.
                            if (isFull || !isCheckDoubleClick || !isPlayStart)
                                {
                                clickCount = 0;
                                firstClick = 0;
                                showOrHideController();
                                return true;
                            }
                            changeWindowByUser();
                        } else {
                            showOrHideController();
                        }
                        clickCount = 0;
                        firstClick = 0;
                    }
                }
                return true;
            }
        });

        // Consumes touches on the controller's background so they never reach the double-tap
        // listener, and keeps the controller up for another 5000 ms.
        mMediaController.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMediaController.setVisibility(VISIBLE);
                resetHideTimer();
                return true;
            }
        });

    }

    /**
     * Fills the screen height and scales the width to the video's ratio; for example, a 1280x720
     * video on a 1080-pixel-high screen becomes 1080*1280/720=1920 wide. It needs a prepared
     * player; the tap and page-button paths reach it only when isPlayStart is true.
     */
    public void changeToFullScreen() {

        int screenHeight = ScreenUtils.getHeightPixels(mContext);

        int mVideoWidth = mPlayer.getVideoWidth();
        int mVideoHeight = mPlayer.getVideoHeight();

        int newWidth = screenHeight * mVideoWidth / mVideoHeight;

        Log.e("vsp_dev", "fullScreen, sufaceviewParams width=" + newWidth + ", height=" + screenHeight);
        // A new params object, so the aspect-fitted sufaceviewParams stays intact for restoring.
        LayoutParams _sufaceviewParams = new LayoutParams(newWidth, screenHeight);
        _sufaceviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSuperVideoView.setLayoutParams(_sufaceviewParams);
        mSuperVideoView.requestLayout();
        mSuperVideoView.invalidate();
        requestLayout();
        invalidate();
    }

    /**
     * 双击切换全屏、小屏
     */
    public void changeWindowByUser() {
        // Notifies the owner before relayout in both directions, so mVideoPlayCallback must
        // already be set.
        if (!isFullByUser) {
            // 以用户的操作视频设置为全屏
            isFullByUser = true;
            mVideoPlayCallback.onUIFullScreen(isFullByUser);
            changeToFullScreen();
        } else {
            // 以用户的操作取消全屏
            isFullByUser = false;
            mVideoPlayCallback.onUIFullScreen(isFullByUser);

            // Restores the params saved by the last MSG_VIDEO_SIZE pass.
            mSuperVideoView.setLayoutParams(sufaceviewParams);

            mSuperVideoView.requestLayout();
            mSuperVideoView.invalidate();
            requestLayout();
            invalidate();
        }
    }

    /**
     * 调用播放视频 MediaPlayer 需要初始化好
     *
     * @param videoUrl 播放url
     */
    public void loadAndPlay(MediaPlayer player, String videoUrl, int seekTime, boolean isFull, boolean isPlaying) {
        // The analytics event is chosen by whether the url contains imgtest.
        if (videoUrl.contains("imgtest")) {
            BaiduUtils.onEvent(this.getContext(), "user_upload_video_play", getResources().getString(R.string.user_uplaod_video_play));
        } else {
            BaiduUtils.onEvent(this.getContext(), "toy_video_small_play", getResources().getString(R.string.toy_video_play));
        }

        // Resets the view for a new load: overlay and texture visible, play button hidden.
        mProgressBarView.setVisibility(View.VISIBLE);
        mSuperVideoView.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.GONE);
        // Stores the inputs only; the url is loaded later by play(), which
        // onSurfaceTextureAvailable calls.
        mPlayer = player;
        this.videourl = videoUrl;
        this.seekTime = seekTime;
        this.isPlaying = isPlaying;
        this.isFull = isFull;

        // A fresh start (seekTime 0) covers the texture with black while loading; a resumed
        // position uses a transparent overlay.
        if (seekTime == 0) {
            mProgressBarView.setBackgroundResource(android.R.color.black);
        } else {
            mProgressBarView.setBackgroundResource(android.R.color.transparent);
        }

        if (isFull) {
            // 全屏时直接隐藏加载进度并启动计时器
            resetHideTimer();
            resetUpdateTimer();
            mProgressBarView.setVisibility(View.GONE);
        }

        // An empty url only logs; the texture params and isPlayStart are left as they were.
        if (TextUtils.isEmpty(videoUrl)) {
            Log.e("vsp_dev", "videoUrl should not be null");
        } else {
            mMediaController.setPlayState(VideoMediaController.PlayState.PLAY);
            // This local shadows the field, so the saved fitted params are not overwritten. The
            // texture fills the parent until MSG_VIDEO_SIZE refits it.
            LayoutParams sufaceviewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mSuperVideoView.setLayoutParams(sufaceviewParams);
            mSuperVideoView.requestLayout();
            mSuperVideoView.invalidate();
            requestLayout();
            invalidate();

            // Cleared so that the next play() performs a full load instead of a surface swap.
            isPlayStart = false;
        }
    }

    public void play(String url) {
        Log.e("vsp_dev", "play url=" + url);
        try {
            // 播放器已经准备好这个视频（回到页面后画面重建）：只换到新画面，不重新加载
            if (isPlayStart) {
                mPlayer.setSurface(mSurface);
                return;
            }
            // Listeners are attached before prepareAsync so that the prepare, info, error and
            // buffering events of this load all arrive.
            mPlayer.setOnCompletionListener(mOnCompletionListener);
            mPlayer.setOnPreparedListener(mOnPreparedListener);
            mPlayer.setOnInfoListener(mInfoListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);

            mPlayer.setSurface(mSurface);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.setDataSource(url);
            // Returns at once and onPrepared continues the flow; any exception in this block is
            // only printed.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses, shows the play button and pins the controller visible with no progress ticks. The
     * flag is cleared before the player call, so it changes even if pause throws.
     */
    public void pausePlay() {
        Log.e("vsp_dev", "++++++++ pause play");
        isPlaying = false;
        try {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        } catch (Exception e) {
            Log.e("vsp_dev", "mPlayer pause Exception = " + e.toString());
        }
        mPlayBtn.setVisibility(View.VISIBLE);
        mMediaController.setPlayState(VideoMediaController.PlayState.PAUSE);
        // Hiding the overlay lets onPlayTurn accept the next play/pause toggle.
        mProgressBarView.setVisibility(View.GONE);

        // 暂停时不需要自动隐藏控制器
        stopHideTimer();

        // 暂停时不需要进度更新
        stopUpdateTimer();
    }

    /**
     * Starts the player and restarts both the 5000 ms auto-hide and the one-second progress ticks.
     * It is called from onPrepared, the play button and onPlayTurn.
     */
    public void startPlay() {
        Log.e("vsp_dev", "++++++++ start play");
        isPlaying = true;
        try {
            if (mPlayer != null) {
                mPlayer.start();
            }
        } catch (Exception e) {
            Log.e("vsp_dev", "mPlayer start Exception = " + e.toString());
        }

        resetHideTimer();
        resetUpdateTimer();

        mPlayBtn.setVisibility(View.GONE);
        mMediaController.setPlayState(VideoMediaController.PlayState.PLAY);
        requestLayout();
        invalidate();
    }

    /**
     * Returns 0 when no player is held.
     */
    public int getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    // 刷新播放进度时间
    private void updatePlayTime() {
        // Skips while the duration is 0 or negative, so the owner's onPlayProgress fires only with
        // a usable duration.
        if (mPlayer != null) {
            try {
                int allTime = mPlayer.getDuration();
                if (allTime > 0) {
                    int playTime = mPlayer.getCurrentPosition();
                    mMediaController.setPlayProgressTxt(playTime, allTime);
                    mVideoPlayCallback.onPlayProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 更新播放进度条
    private void updatePlayProgress() {
        if (mPlayer != null) {
            try {
                int allTime = mPlayer.getDuration();
                if (allTime > 0) {
                    int playTime = mPlayer.getCurrentPosition();
                    // Percentage of elapsed time; for example, 30000 of 120000 ms gives 25. The
                    // buffering percent goes along as the second value.
                    int progress = (playTime * 100) / allTime;
                    mMediaController.setProgressBar(progress, progressSec);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Manages the loading overlay from info events. It returns true for the three handled codes
     * and false for any other.
     */
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.i("OnInfoListener", mp.isPlaying() + "," + "what " + what + ",extra " + extra);
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // Only a hidden overlay is reshown, over a transparent background, so a black
                    // first-load overlay is left as it is.
                    if (mProgressBarView.getVisibility() == View.GONE) {
                        // 除第一次播放
                        mProgressBarView.setBackgroundResource(android.R.color.transparent);
                        mProgressBarView.setVisibility(View.VISIBLE);
                    }
                    // 视频源缓冲卡顿
                    mVideoPlayCallback.onPlayBuffering();
                    return true;
                // The first frame is drawn, so the overlay is hidden.
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (mProgressBarView.getVisibility() == View.VISIBLE) {
                        // 视频已经开始准备播放
                        mProgressBarView.setVisibility(View.GONE);
                    }
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // 视频源缓冲卡顿停止
                    if (mProgressBarView.getVisibility() == View.VISIBLE) {
                        // 视频已经开始准备播放
                        mProgressBarView.setVisibility(View.GONE);
                    }
                    return true;
            }
            return false;
        }
    };

    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Log.e("vsp_dev", "mOnPreparedListener-start");
            // 当前指定了播放进度
            if (seekTime > 0) {
                // Seeks only if more than 3 ms would remain; for example, duration 60000 and
                // seekTime 59998 leave 2, so playback starts from the beginning. Either way
                // seekTime is cleared, so later prepares start fresh.
                if (mPlayer.getDuration() - seekTime > 3) {
                    mPlayer.seekTo(seekTime);
                }
                seekTime = 0;
            }
            // Starting also restarts the timers. The resize is posted rather than run inline, so
            // it runs in a later handler pass.
            startPlay();
            mVideoPlayCallback.onPlayStart();
            // 调整视频播放大小
            mHandler.sendEmptyMessageDelayed(MSG_VIDEO_SIZE, 0);
            isPlayStart = true;
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Stops the ticks and pins the controller visible, then shows the finished state at
            // full duration.
            stopUpdateTimer();
            stopHideTimer();
            mMediaController.playFinish(mPlayer.getDuration());
            mVideoPlayCallback.onPlayFinish();
            Log.e("mOnCompletionListener", "video OnCompletion");
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // When the view is detached from a window the error is dropped silently. Returning
            // true also keeps the completion listener from firing.
            if (getWindowToken() == null) {
                return true;
            }
            Log.e("vsp_dev", "MediaPlayer onError and what=" + what + "& extra=" + extra);
            // These extra codes end playback: the timers stop and the owner is asked to close the
            // video.
            if (extra == 1 || extra == 100 || extra == 200 || extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                // 播放失败，关闭播放界面
                stopUpdateTimer();
                stopHideTimer();
                mMediaController.playFinish(mPlayer.getDuration());
                mVideoPlayCallback.onCloseVideo();
            } else if (what == -38) {
                if (extra == 0) {
                    stopUpdateTimer();
                    stopHideTimer();
                    // 出错的播放器要先 reset 才能重新设置播放地址，再从头加载
                    mPlayer.reset();
                    isPlayStart = false;
                    // 重新播放
                    play(videourl);
                }
            }
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The platform reports this as a percentage from 0 to 100.
            progressSec = percent;
        }
    };

    /**
     * 控制界面 Controller 的 UI 和 事件回调接口实现类
     */
    private VideoMediaController.MediaControlImpl mMediaControl = new VideoMediaController.MediaControlImpl() {
        @Override
        public void alwaysShowController() {
            VideoSuperPlayer.this.alwaysShowController();
        }

        @Override
        public void onPlayTurn() {
            // 页面加载完毕，播放控制
            if (mPlayer != null && mProgressBarView.getVisibility() != View.VISIBLE) {// 还没有开始播放，不做处理
                // The toggle uses the player's real state, not isPlaying. It is ignored while the
                // overlay shows or when no player is held.
                if (mPlayer.isPlaying()) {
                    pausePlay();
                } else {
                    startPlay();
                }
            }
        }

        @Override
        public void onPageTurn() {// 点击切换当前播放页面，发生全屏情况
            // With double-tap checking on, the page button toggles full screen here, like a double
            // tap only once the video is prepared (the sizes need it); otherwise the owner switches
            // the page type.
            if (isCheckDoubleClick) {
                if (isPlayStart) {
                    changeWindowByUser();
                }
            } else {
                mVideoPlayCallback.onSwitchPageType();
            }
        }

        @Override
        public void onProgressTurn(VideoMediaController.ProgressState state, int progress) {
            if (state.equals(VideoMediaController.ProgressState.START)) {// 开始拖动进度条
                // 触摸进度条时不需要自动隐藏
                mHandler.removeMessages(MSG_HIDE_CONTROLLER);
                // 触摸进度条时不需要进度更新
                stopUpdateTimer();
            } else if (state.equals(VideoMediaController.ProgressState.STOP)) {// 结束拖动
                // 停止后，需要恢复自动隐藏和进度更新
                resetHideTimer();
                resetUpdateTimer();
            } else {
                // Any state other than START and STOP seeks live; for example, 25 on a 120000 ms
                // video seeks to 30000 ms.
                if (mPlayer != null) {
                    int time = (mPlayer.getDuration() * progress / 100);
                    mPlayer.seekTo(time);
                }
            }
        }
    };

    /**
     * Does nothing until a callback is set. Showing restarts the 5000 ms auto-hide. After
     * preparation, showing reports onPausePlayState and hiding reports onResumePlaySate.
     */
    private void showOrHideController() {
        if (mVideoPlayCallback != null) {
            if (mMediaController.getVisibility() == View.VISIBLE) {
                mMediaController.setVisibility(View.GONE);
                if (isPlayStart) {
                    mVideoPlayCallback.onResumePlaySate();
                }
            } else {
                mMediaController.setVisibility(View.VISIBLE);
                resetHideTimer();
                if (isPlayStart) {
                    mVideoPlayCallback.onPausePlayState();
                }
            }
        }
    }

    /**
     * Cancels auto-hide and shows the controller without restarting the countdown, so it stays up
     * until something calls resetHideTimer.
     */
    private void alwaysShowController() {
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        mMediaController.setVisibility(View.VISIBLE);
    }

    /**
     * Removing first keeps at most one hide pending, so each call restarts the full 5000 ms
     * countdown.
     */
    private void resetHideTimer() {
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, TIME_SHOW_CONTROLLER);
    }

    /**
     * Besides cancelling auto-hide, this forces the controller visible; pause, completion, errors
     * and close rely on it to leave the controller shown.
     */
    public void stopHideTimer() {
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
        mMediaController.setVisibility(View.VISIBLE);
    }

    /**
     * A new Timer is made each time because a cancelled Timer cannot be rescheduled. The first
     * tick runs at once, then one every 1000 ms, each posting to the handler.
     */
    private void resetUpdateTimer() {
        stopUpdateTimer();
        mUpdateTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_UPDATE_PLAY_TIME);
            }
        };
        mUpdateTimer.schedule(mTimerTask, 0, TIME_UPDATE_PLAY_TIME);
    }

    /**
     * Cancels the timer and task and drops any tick already queued, so no update runs after a
     * stop.
     */
    public void stopUpdateTimer() {
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("vsp_dev", "onSurfaceTextureAvailable, width=" + width + ", height=" + height);
        // Playback waits for this surface. Each new SurfaceTexture gets a new Surface; play() loads
        // videourl into the player, or only moves the picture there once the player is prepared.
        isSurefaceDestroy = false;
        mSurface = new Surface(surfaceTexture);
        if (!StringUtils.isEmpty(videourl)) {
            play(videourl);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e("vsp_dev", "onSurfaceTextureSizeChanged, width=" + width + ", height=" + height);
        isSurefaceDestroy = false;

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e("vsp_dev", "onSurfaceTextureDestroyed, isFull=" + isFull);
        // Marks the surface as gone, which the owner can read through isSurefaceDestroy.
        isSurefaceDestroy = true;
        if (!isFull && mVideoPlayCallback != null) {
            mVideoPlayCallback.onSurFaceViewDestroy();
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
