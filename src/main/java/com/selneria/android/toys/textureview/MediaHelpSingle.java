/*
 * Static front for one process-wide MediaHelpDynamic, with every method forwarding to it. A
 * release here therefore clears the player for every screen using it, and the next getInstance
 * builds a new one.
 */
package com.selneria.android.toys.textureview;

import android.media.MediaPlayer;

/**
 * 全局共用的一个播放器：小窗口与全屏页面共用，切换时不用重新加载
 */
public class MediaHelpSingle {

    private static final MediaHelpDynamic sHelp = new MediaHelpDynamic();

    public static MediaPlayer getInstance() {
        return sHelp.getInstance();
    }

    public static void release() {
        sHelp.release();
    }

    public static void pause() {
        sHelp.pause();
    }

    public static void resume() {
        sHelp.resume();
    }

    public static boolean isPlaying() {
        return sHelp.isPlaying();
    }
}
