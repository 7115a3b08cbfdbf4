/*
 * Plays the episodes of one series or topic, from the list the server returns for serieId and
 * type. onCreate reads the extras and builds the episode grid, then reqEpisodes loads the list and
 * plays the episode chosen by startIndex. playEpisode is the one path into playback: for a locked
 * item it shows the purchase dialog, otherwise it marks the item as current, plays it through the
 * shared MediaHelpSingle player and reports the play. When an episode ends, the callback moves on
 * to the next one. Going full screen hands the position and play state to another activity, and
 * onActivityResult restores them on return.
 */
package com.selneria.android.toys.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.android.toys.KidsMindApplication;
import com.selneria.android.toys.KidsMindFragmentActivity;
import com.selneria.android.toys.R;
import com.selneria.android.toys.UgcVideoFullSingleMediaPlayerActivity;
import com.selneria.android.toys.dialog.BuySingleSerDialog;
import com.selneria.android.toys.entity.EpisodeItem;
import com.selneria.android.toys.entity.EpisodePlayRequest;
import com.selneria.android.toys.entity.ProtocolResponse;
import com.selneria.android.toys.entity.SerieEpisodeRequest;
import com.selneria.android.toys.entity.SerieEpisodeResponse;
import com.selneria.android.toys.textureview.MediaHelpSingle;
import com.selneria.android.toys.textureview.VideoSuperPlayer;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;
import com.selneria.android.toys.uitls.IPostListener;
import com.selneria.android.toys.uitls.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧集播放页：extras type（0/4 剧集，6 专题）、serieId，从 sequence 或 episodeId 指定的一集开始播放。
 * 每播一集上报一次（观看历史、剧集播放数）；不能播放的集（非 VIP 且未购买）弹出单部购买框。
 */
public class FreePlayingActivity extends Activity {

    /** 从首页列表打开（返回 videoId 刷新播放数） */
    public static final int TYPE_INDEX = 4;

    /**
     * Matches the full-screen activity's result in onActivityResult.
     */
    private static final int FULL_SCREEN_REQUEST_CODE = 100;

    /**
     * Sent with the episode list request and compared with TYPE_INDEX in finish.
     */
    private int type;
    private int serieId;
    /**
     * sequence and episodeId are used only by startIndex; 0 means the extra was not given.
     */
    private int sequence;
    private int episodeId;

    private VideoSuperPlayer mVideo;
    private TextView mSerieName;
    private TextView mEpisodeName;
    private EpisodeAdapter mAdapter;

    /**
     * Replaced by the list from the response; the adapter reads this field on every call, so it
     * follows the new list.
     */
    private List<EpisodeItem> mList = new ArrayList<EpisodeItem>();
    /**
     * -1 until the first episode plays; the grid highlights this position and the full-screen
     * hand-off takes its title from it.
     */
    private int playIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this page is shown, so playback isn't cut off by the screen
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.free_playing_activity);
        // Any missing extra defaults to 0.
        type = getIntent().getIntExtra("type", 0);
        serieId = getIntent().getIntExtra("serieId", 0);
        sequence = getIntent().getIntExtra("sequence", 0);
        episodeId = getIntent().getIntExtra("episodeId", 0);

        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSerieName = (TextView) findViewById(R.id.serie_name);
        mEpisodeName = (TextView) findViewById(R.id.episode_name);
        mVideo = (VideoSuperPlayer) findViewById(R.id.video);
        RecyclerView list = (RecyclerView) findViewById(R.id.episode_list);
        // Five episode buttons per row.
        list.setLayoutManager(new GridLayoutManager(this, 5));
        mAdapter = new EpisodeAdapter();
        list.setAdapter(mAdapter);

        reqEpisodes();
    }

    private void reqEpisodes() {
        String url = "https://api.toys.example/serie/episode/list.do";
        SerieEpisodeRequest request = new SerieEpisodeRequest();
        request.setToken(((KidsMindApplication) getApplication()).getToken());
        request.setSerieId(serieId);
        request.setType(type);
        HttpConnector.getInstance().httpPost(url, request.toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                SerieEpisodeResponse res = GsonUtil.parse(response, SerieEpisodeResponse.class);
                // A missing layer anywhere in the chain (response, success, data or list) ends
                // with a toast and no playback.
                if (res == null || !res.isSucess() || res.getData() == null || res.getData().getList() == null) {
                    Toast.makeText(FreePlayingActivity.this, R.string.serie_load_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                mSerieName.setText(res.getData().getSerieName());
                // The field is replaced rather than filled, and notifyDataSetChanged makes the
                // grid read the new list.
                mList = res.getData().getList();
                mAdapter.notifyDataSetChanged();
                // An empty list shows no buttons and plays nothing.
                if (!mList.isEmpty()) {
                    playEpisode(startIndex());
                }
            }
        });
    }

    /** 从 episodeId 指定的一集开始，否则从第 sequence 集，都没有时从第一集 */
    private int startIndex() {
        for (int i = 0; i < mList.size(); i++) {
            // A positive episodeId takes precedence; otherwise the match is by sequence. For
            // example, with episodeId 0 and sequence 3, this returns the first item whose sequence
            // is 3, and with no match it falls back to index 0.
            if (episodeId > 0 ? mList.get(i).getEpisodeId() == episodeId : mList.get(i).getSequence() == sequence) {
                return i;
            }
        }
        return 0;
    }

    private void playEpisode(int index) {
        EpisodeItem item = mList.get(index);
        // A locked episode opens the single-series purchase dialog and leaves playIndex and the
        // current video as they were, so a locked start episode means nothing plays.
        if (item.isLock()) {
            BuySingleSerDialog dialog = new BuySingleSerDialog(this);
            dialog.setSericeId(item.getSerieId());
            dialog.setSericeName(item.getSerieName());
            dialog.show();
            return;
        }
        // playIndex is set before the notify, so the grid highlights the new episode.
        playIndex = index;
        mAdapter.notifyDataSetChanged();
        mEpisodeName.setText(item.getEpisodeName());

        // Releasing first makes getInstance build a fresh MediaPlayer for the new URL.
        MediaHelpSingle.release();
        mVideo.loadAndPlay(MediaHelpSingle.getInstance(), item.getPlayUrl(), 0, false, true);
        mVideo.setVideoPlayCallback(mCallback);
        // play(url) is called here only while the player's surface has not been destroyed.
        if (!mVideo.isSurefaceDestroy()) {
            mVideo.play(item.getPlayUrl());
        }
        // A report is sent every time playback gets past the lock check, including automatic moves
        // to the next episode.
        reportPlay(item);
    }

    private void reportPlay(EpisodeItem item) {
        String url = "https://api.toys.example/serie/episode/play.do";
        EpisodePlayRequest request = new EpisodePlayRequest();
        request.setToken(((KidsMindApplication) getApplication()).getToken());
        request.setSerieId(item.getSerieId());
        request.setEpisodeId(item.getEpisodeId());
        HttpConnector.getInstance().httpPost(url, request.toJsonString(), new IPostListener() {
            @Override
            public void httpReqResult(String response) {
                ProtocolResponse res = GsonUtil.parse(response, ProtocolResponse.class);
                if (res == null || !res.isSucess()) {
                    // A failed report is only logged; playback goes on regardless.
                    Log.e("toysdbg", "report episode play failed: " + response);
                }
            }
        });
    }

    private VideoSuperPlayer.VideoPlayCallbackImpl mCallback = new VideoSuperPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            // Shows the failure toast, then closes the view and releases the shared player, so the
            // next playEpisode starts from a new MediaPlayer.
            Toast.makeText(FreePlayingActivity.this, R.string.video_play_fail, Toast.LENGTH_SHORT).show();
            mVideo.close();
            MediaHelpSingle.release();
        }

        @Override
        public void onSwitchPageType() {
            mVideo.stopHideTimer();
            mVideo.stopUpdateTimer();
            mVideo.setFull(true);
            Intent intent = new Intent(FreePlayingActivity.this, UgcVideoFullSingleMediaPlayerActivity.class);
            // The title, URL, position and playing state go to the full-screen page; position and
            // isPlaying come back in its result.
            intent.putExtra("title", mList.get(playIndex).getEpisodeName());
            intent.putExtra("playUrl", mVideo.getVideourl());
            intent.putExtra("position", mVideo.getCurrentPosition());
            intent.putExtra("isPlaying", MediaHelpSingle.isPlaying());
            startActivityForResult(intent, FULL_SCREEN_REQUEST_CODE);
        }

        @Override
        public void onPlayFinish() {
            // 接着播下一集
            if (playIndex + 1 < mList.size()) {
                playEpisode(playIndex + 1);
            }
        }

        // This page takes no action on the remaining callbacks.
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
        }

        @Override
        public void onPausePlayState() {
        }

        @Override
        public void onResumePlaySate() {
        }

        @Override
        public void onUIFullScreen(boolean isFullScreen) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the full-screen request with RESULT_OK is handled; data is read without a null
        // check, so that result must carry an Intent.
        if (requestCode == FULL_SCREEN_REQUEST_CODE && resultCode == RESULT_OK) {
            mVideo.setFull(false);
            // Seeks the shared player to where full screen left off; a missing position reads as
            // 0, and a missing isPlaying means playback resumes.
            MediaHelpSingle.getInstance().seekTo(data.getIntExtra("position", 0));
            if (data.getBooleanExtra("isPlaying", true)) {
                mVideo.startPlay();
            } else {
                mVideo.pausePlay();
            }
        }
    }

    /**
     * 启动页打开的返回 RESULT_MODEL_JUMP_BACK（启动页随之关闭），首页列表打开的返回剧集号刷新播放数
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        // serieId travels back as a string under videoId.
        intent.putExtra("videoId", "" + serieId);
        // The result is set on every finish, whether it comes from the exit button or from back.
        setResult(type == TYPE_INDEX ? RESULT_OK : KidsMindFragmentActivity.RESULT_MODEL_JUMP_BACK, intent);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only restarts playback that onPause itself paused, through MediaHelpDynamic's isPause
        // flag.
        MediaHelpSingle.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaHelpSingle.pause();
    }

    @Override
    protected void onDestroy() {
        // The view is closed before the shared player is released, and both happen before
        // super.onDestroy.
        mVideo.close();
        MediaHelpSingle.release();
        super.onDestroy();
    }

    class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.free_playing_episode_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            EpisodeItem item = mList.get(position);
            // Locked episodes show the formatted locked string with their sequence number; the
            // others show the bare number.
            holder.name.setText(item.isLock() ? getString(R.string.episode_locked, item.getSequence()) : "" + item.getSequence());
            // The highlight for the current episode takes precedence over the locked color.
            holder.name.setBackgroundResource(position == playIndex ? R.color.primary
                    : item.isLock() ? R.color.episode_locked_bg : R.color.episode_bg);
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap goes through playEpisode, so a tap on a locked episode opens the
                    // purchase dialog too.
                    playEpisode(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView name;

            Holder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.episode_num);
            }
        }
    }
}
