package com.selneria.android.toys.textureview;

import android.media.MediaPlayer;

/**
 * 全局共用的一个播放器：小窗口与全屏页面共用，切换时不用重新加载
 */
public class MediaHelpSingle {

    private static MediaPlayer mPlayer;

    /** 由 pause() 暂停的，resume() 时才继续播放 */
    private static boolean isPause = false;

    public static MediaPlayer getInstance() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            isPause = false;
        }
        return mPlayer;
    }

    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        isPause = false;
    }

    public static void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mPlayer != null && isPause) {
            isPause = false;
            try {
                mPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
