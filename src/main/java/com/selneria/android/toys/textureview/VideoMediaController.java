/*
 * Builds a bottom control bar from an inflated layout and passes events both ways. The player
 * pushes state in through the setters, and clicks and seek-bar drags go out to one
 * MediaControlImpl. The bar keeps no playback state of its own: the icons, time text and bar show
 * only what was last set. Events are dropped while no MediaControlImpl is set, so setMediaControl
 * must be called before user input has any effect.
 */
package com.selneria.android.toys.textureview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selneria.android.toys.R;

import java.util.Locale;

/**
 * 播放控制条：播放/暂停、进度条、播放时间、全屏切换按钮
 */
public class VideoMediaController extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /** 页面类型：EXPAND 全屏页面，SHRINK 小窗口 */
    public enum PageType {
        EXPAND, SHRINK
    }

    /**
     * PLAY means playing now; the button then shows the pause icon, as setPlayState does.
     */
    public enum PlayState {
        PLAY, PAUSE
    }

    /** 拖动进度条：开始、拖动中、结束 */
    public enum ProgressState {
        START, DOING, STOP
    }

    /** 控制条的事件交给播放器处理 */
    public interface MediaControlImpl {
        void alwaysShowController();

        void onPlayTurn();

        void onPageTurn();

        /**
         * For DOING, progress is on the 0 to 100 scale fixed by setMax(100); START and STOP always
         * pass 0.
         */
        void onProgressTurn(ProgressState state, int progress);
    }

    private ImageView mPlayImg;
    private SeekBar mProgressSeekBar;
    private TextView mTimeTxt;
    private ImageView mExpandImg;
    private MediaControlImpl mMediaControl;

    public VideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.video_media_controller, this);
        mPlayImg = (ImageView) findViewById(R.id.controller_play);
        mProgressSeekBar = (SeekBar) findViewById(R.id.controller_progress);
        mTimeTxt = (TextView) findViewById(R.id.controller_time);
        mExpandImg = (ImageView) findViewById(R.id.controller_expand);
        // A maximum of 100 makes progress a percentage, so setProgressBar callers must pass values
        // from 0 to 100, and drag events report on the same scale.
        mProgressSeekBar.setMax(100);
        mPlayImg.setOnClickListener(this);
        mExpandImg.setOnClickListener(this);
        mProgressSeekBar.setOnSeekBarChangeListener(this);
        // The bar starts in the small-window, paused, 00:00/00:00 look until the player reports
        // otherwise.
        setPageType(PageType.SHRINK);
        setPlayState(PlayState.PAUSE);
        setPlayProgressTxt(0, 0);
    }

    public void setMediaControl(MediaControlImpl mediaControl) {
        mMediaControl = mediaControl;
    }

    /**
     * 微调控制条高度：小窗口里按 statusSize/4 缩小
     */
    public void setControlWeight(int statusSize) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only a fixed positive height is scaled, because MATCH_PARENT and WRAP_CONTENT are
        // negative and are left alone. Example: height 120 with statusSize 3 gives 120*3/4 = 90.
        // Each call scales the height that is currently set.
        if (lp != null && lp.height > 0) {
            lp.height = lp.height * statusSize / 4;
            setLayoutParams(lp);
        }
    }

    public void setPageType(PageType pageType) {
        // The icon shows the action the button will take: in EXPAND it offers shrink, otherwise
        // expand.
        mExpandImg.setImageResource(pageType == PageType.EXPAND ? R.drawable.video_shrink : R.drawable.video_expand);
    }

    public void setPlayState(PlayState playState) {
        // While playing the button offers pause, otherwise play.
        mPlayImg.setImageResource(playState == PlayState.PLAY ? R.drawable.video_pause : R.drawable.video_play);
    }

    public void setPlayProgressTxt(int playMs, int totalMs) {
        mTimeTxt.setText(formatTime(playMs) + "/" + formatTime(totalMs));
    }

    public void setProgressBar(int progress, int secondaryProgress) {
        mProgressSeekBar.setProgress(progress);
        mProgressSeekBar.setSecondaryProgress(secondaryProgress);
    }

    /** 播放结束：进度归零，显示播放按钮 */
    public void playFinish(int allTime) {
        setProgressBar(0, 0);
        setPlayProgressTxt(0, allTime);
        setPlayState(PlayState.PAUSE);
    }

    private static String formatTime(int ms) {
        // Negative input is clamped to zero, and minutes are not capped at 60: 125000 ms gives
        // 02:05 and 3725000 ms gives 62:05. Locale.US keeps ASCII digits whatever the device
        // locale.
        int sec = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    @Override
    public void onClick(View v) {
        if (mMediaControl == null) {
            return;
        }
        // One listener serves both image buttons, so the view id decides which event is sent.
        if (v.getId() == R.id.controller_play) {
            mMediaControl.onPlayTurn();
        } else if (v.getId() == R.id.controller_expand) {
            mMediaControl.onPageTurn();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out changes made through setProgressBar, so only drags reach the
        // player.
        if (fromUser && mMediaControl != null) {
            mMediaControl.onProgressTurn(ProgressState.DOING, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mMediaControl != null) {
            // Keeps the bar visible while the finger is down, then announces the drag start; the 0
            // carries no position.
            mMediaControl.alwaysShowController();
            mMediaControl.onProgressTurn(ProgressState.START, 0);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mMediaControl != null) {
            // The end event carries 0, so the target position is the last DOING value the listener
            // received.
            mMediaControl.onProgressTurn(ProgressState.STOP, 0);
        }
    }
}
