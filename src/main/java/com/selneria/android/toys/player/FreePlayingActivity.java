package com.selneria.android.toys.player;

import android.app.Activity;

/**
 * 剧集播放页（由播放器的任务补全）
 */
public class FreePlayingActivity extends Activity {
}
