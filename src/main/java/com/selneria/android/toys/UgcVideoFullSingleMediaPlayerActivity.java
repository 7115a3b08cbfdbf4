/*
 * Plays one video full screen, starting from the "playUrl", "position" and "isPlaying" extras, and
 * hands the current position and playing state back to the caller through the result that finish
 * sets. The player's callbacks send closing, switching page type and the end of playback to
 * finish, and show the title bar only while playback is paused. The lifecycle hooks pause and
 * resume the shared MediaHelpSingle player along with BaiduUtils.
 */
package com.selneria.android.toys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneria.android.toys.textureview.MediaHelpSingle;
import com.selneria.android.toys.textureview.VideoMediaController;
import com.selneria.android.toys.textureview.VideoSuperPlayer;
import com.selneria.android.toys.uitls.BaiduUtils;

public class UgcVideoFullSingleMediaPlayerActivity extends Activity {

    private VideoSuperPlayer mVideo;
    private RelativeLayout title_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, so the screen does not dim
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ugc_video_full_single_mediaplayer);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        findViewById(R.id.go_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.video_desc)).setText(getIntent().getStringExtra("title"));
        mVideo = (VideoSuperPlayer) findViewById(R.id.video);
        mVideo.setPageType(VideoMediaController.PageType.EXPAND);
        // A missing "position" extra starts at 0 and a missing "isPlaying" extra counts as false.
        mVideo.loadAndPlay(MediaHelpSingle.getInstance(), getIntent().getStringExtra("playUrl"),
                getIntent().getIntExtra("position", 0), true, getIntent().getBooleanExtra("isPlaying", false));
        mVideo.changeToFullScreen();
        mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo() {
                finish();
            }

            @Override
            public void onSwitchPageType() {
                finish();
            }

            @Override
            public void onPlayFinish() {
                finish();
            }

            @Override
            public void onPlayStart() {
            }

            @Override
            public void onPausePlayState() {
                // The title bar and its exit button appear only while paused and are hidden again
                // on resume.
                title_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResumePlaySate() {
                title_layout.setVisibility(View.GONE);
            }

            @Override
            public void onUIFullScreen(boolean isFullScreen) {
            }

            @Override
            public void onPlayProgress() {
            }

            @Override
            public void onPlayBuffering() {
            }

            @Override
            public void onSurFaceViewDestroy() {
            }
        });
    }

    @Override
    public void finish() {
        // Every way out (exit button, close, page switch, end of playback, back press) goes
        // through here, so the caller always gets the position and playing state as RESULT_OK
        // data.
        Intent intent = new Intent();
        intent.putExtra("position", mVideo.getCurrentPosition());
        intent.putExtra("isPlaying", MediaHelpSingle.isPlaying());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the shared player here stops sound while the activity is in the background;
        // onResume restarts it.
        MediaHelpSingle.pause();
        BaiduUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaHelpSingle.resume();
        BaiduUtils.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Guards against onCreate not having reached the assignment of mVideo.
        if (mVideo != null) {
            mVideo.stopUpdateTimer();
        }
        super.onDestroy();
    }
}
