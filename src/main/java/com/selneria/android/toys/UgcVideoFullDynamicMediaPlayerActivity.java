/*
 * Plays one uploaded user video full screen, starting from a position and play state passed in the
 * intent and returning the final position and state as its result. If the "playUrl" extra is
 * empty, onResume asks the server for the video's CDN URL by videoId and starts playback from the
 * reply. Otherwise it loads the given URL on the first resume and resumes the MediaHelpDynamic
 * player on later ones. Player callbacks finish the screen on close, page switch or end of
 * playback, and show the title bar only while paused.
 */
package com.selneria.android.toys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selneria.android.toys.entity.UserUploadItemRequest;
import com.selneria.android.toys.entity.UserUploadItemResponse;
import com.selneria.android.toys.textureview.MediaHelpDynamic;
import com.selneria.android.toys.textureview.VideoMediaController;
import com.selneria.android.toys.textureview.VideoSuperFullScreenPlayer;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;
import com.selneria.android.toys.uitls.StringUtils;

public class UgcVideoFullDynamicMediaPlayerActivity extends Activity {

    private VideoSuperFullScreenPlayer mVideo;
    private MediaHelpDynamic mediaHelpDynamic;
    /**
     * Keys the server lookup used when no playback URL was passed in.
     */
    private String videoId = "";
    private String videoCDNUrl = "";

    /**
     * Both come from the intent and go to loadAndPlay, so playback continues where the caller left
     * off.
     */
    private int position = 0;
    private boolean isPlaying = true;

    private RelativeLayout title_layout;

    /**
     * Sends the token and videoId and loads the returned CDN URL at the saved position; a failed
     * or unparsable reply does nothing, so the next onResume queries again because the URL is
     * still empty.
     */
    private void queryUploadVideoItem() {
        final String url = "https://api.toybox.example/user/uploadOneVideo/info.do";

        UserUploadItemRequest request = new UserUploadItemRequest();
        String token = ((KidsMindApplication) getApplication()).getToken();
        request.setToken(token);
        request.setVideoId(videoId);

        final String json = request.toJsonString();
        HttpConnector.getInstance().httpPost(url, json, new IPostListener() {

            @Override
            public void httpReqResult(String response) {
                UserUploadItemResponse res = GsonUtil.parse(response, UserUploadItemResponse.class);
                if (res != null && res.isSucess()) {
                    // Stored so later onResume calls take the load or resume branch instead of
                    // querying again.
                    videoCDNUrl = res.getData().getVideoCDNUrl();

                    Log.e("toysdbg", "queryUploadVideoItem, videoCDNUrl=" + videoCDNUrl);

                    mVideo.loadAndPlay(mediaHelpDynamic.getInstance(), videoCDNUrl, position, true, isPlaying);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ugc_video_full_dynamic_mediaplayer);

        // Created first because every loadAndPlay call and the pause and resume steps use it.
        mediaHelpDynamic = new MediaHelpDynamic();
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        findViewById(R.id.go_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.video_desc)).setText(getIntent().getStringExtra("title"));
        // An empty value makes onResume fetch the URL by videoId.
        videoCDNUrl = getIntent().getStringExtra("playUrl");
        videoId = getIntent().getStringExtra("videoId");
        position = getIntent().getIntExtra("position", 0);
        // Defaults to true, so a caller that passes no state gets playback started.
        isPlaying = getIntent().getBooleanExtra("isPlaying", true);
        mVideo = (VideoSuperFullScreenPlayer) findViewById(R.id.video);
        // EXPAND page type; its switch-page callback just finishes this screen.
        mVideo.setPageType(VideoMediaController.PageType.EXPAND);
        mVideo.setVideoPlayCallback(new VideoSuperFullScreenPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onSwitchPageType() {
                finish();
            }

            @Override
            public void onPlayFinish() {
                finish();
            }

            @Override
            public void onSurFaceViewDestroy() {
            }

            // The title bar shows while paused and hides again when playback resumes.
            @Override
            public void onPausePlayState() {
                title_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResumePlaySate() {
                title_layout.setVisibility(View.GONE);
            }

            @Override
            public void onCloseVideo() {
                finish();
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiduUtils.onPause(this);
        // Pairs with the resume branch in onResume on return from the background.
        mediaHelpDynamic.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiduUtils.onResume(this);
        // Three cases: no URL yet, a URL not yet loaded in the player such as the first resume
        // with a "playUrl" extra, or a video already loaded.
        if (StringUtils.isEmpty(videoCDNUrl)) {
            queryUploadVideoItem();
        } else if (StringUtils.isEmpty(mVideo.getVideourl())) {
            mVideo.loadAndPlay(mediaHelpDynamic.getInstance(), videoCDNUrl, position, true, isPlaying);
        } else {
            // 从后台回来：视频已经加载，接着播放 onPause 暂停的，位置和用户的暂停都不变
            mediaHelpDynamic.resume();
        }
    }

    /**
     * The exit button and the close, switch and finish callbacks all end here, so the caller gets
     * the current position and play state with RESULT_OK.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("position", mVideo.getCurrentPosition());
        intent.putExtra("isPlaying", mediaHelpDynamic.isPlaying());
        this.setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mVideo != null) {
            // Closes the player before the base teardown runs.
            mVideo.close();
        }
        super.onDestroy();
    }
}
