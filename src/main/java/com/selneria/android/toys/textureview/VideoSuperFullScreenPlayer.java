/*
 * Narrows the parent player's callback to the six events a full-screen page handles.
 * setVideoPlayCallback wraps the given callback in an adapter that forwards six calls one-to-one
 * under the same names. The adapter ignores the four start, buffering, progress and onUIFullScreen
 * notices.
 */
package com.selneria.android.toys.textureview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 全屏页面用的播放器：就是 VideoSuperPlayer，只是回调接口只有全屏页面关心的 6 个方法
 */
public class VideoSuperFullScreenPlayer extends VideoSuperPlayer {

    public interface VideoPlayCallbackImpl {

        void onSwitchPageType();

        void onPlayFinish();

        void onSurFaceViewDestroy();

        void onPausePlayState();

        void onResumePlaySate();

        void onCloseVideo();
    }

    public VideoSuperFullScreenPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The given callback is captured by the adapter and called on each forwarded event, so it must
     * be non-null before any of those events fire.
     */
    public void setVideoPlayCallback(final VideoPlayCallbackImpl callback) {
        super.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo() {
                callback.onCloseVideo();
            }

            @Override
            public void onSwitchPageType() {
                callback.onSwitchPageType();
            }

            @Override
            public void onPlayFinish() {
                callback.onPlayFinish();
            }

            // Start, buffering, progress and full-screen-UI events stop here, and the page never
            // sees them.
            @Override
            public void onPlayStart() {
            }

            @Override
            public void onPlayBuffering() {
            }

            @Override
            public void onPlayProgress() {
            }

            @Override
            public void onSurFaceViewDestroy() {
                callback.onSurFaceViewDestroy();
            }

            @Override
            public void onPausePlayState() {
                callback.onPausePlayState();
            }

            @Override
            public void onResumePlaySate() {
                callback.onResumePlaySate();
            }

            @Override
            public void onUIFullScreen(boolean isFullScreen) {
            }
        });
    }
}
