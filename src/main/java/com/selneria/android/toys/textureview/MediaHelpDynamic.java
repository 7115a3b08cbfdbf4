/*
 * Wraps one lazily created MediaPlayer and tracks whether pause() stopped it. getInstance creates
 * the player on first use or after release, and resume restarts the player only after a pause made
 * through this class. An IllegalStateException from a player in the wrong state is caught rather
 * than thrown.
 */
package com.selneria.android.toys.textureview;

import android.media.MediaPlayer;

/**
 * 页面自有的播放器：每个页面 new 一个，页面关闭时释放
 */
public class MediaHelpDynamic {

    private MediaPlayer mPlayer;

    /** 由 pause() 暂停的，resume() 时才继续播放 */
    private boolean isPause = false;

    public MediaPlayer getInstance() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            isPause = false;
        }
        return mPlayer;
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        isPause = false;
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }

    public void resume() {
        if (mPlayer != null && isPause) {
            // The flag is cleared before start, so a start that throws isn't retried on the next
            // resume.
            isPause = false;
            try {
                mPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        try {
            // If isPlaying throws an IllegalStateException, the player is treated as not playing.
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
