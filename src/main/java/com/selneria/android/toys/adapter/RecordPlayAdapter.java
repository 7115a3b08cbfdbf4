/*
 * Feeds a RecyclerView with watch-record rows: cover, series name, "watched up to episode n", and
 * watch time. Rows build up through setList in pages. Tapping a row opens FreePlayingActivity at
 * that series and episode.
 */
package com.selneria.android.toys.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selneria.android.toys.R;
import com.selneria.android.toys.entity.RecordItem;
import com.selneria.android.toys.player.FreePlayingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看记录列表：封面、剧名、看到第几集、观看时间，点击接着播放
 */
public class RecordPlayAdapter extends RecyclerView.Adapter<RecordPlayAdapter.RecordViewHolder> {
    /**
     * Used both to inflate rows and to start the player, so it must be able to start activities.
     */
    private Context mContext;
    private List<RecordItem> mLists = new ArrayList<>();

    public RecordPlayAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * No notify here; the later setList call with hasClear true redraws the list.
     */
    public void clearList() {
        mLists.clear();
    }

    /**
     * 追加一页；hasClear 为 true 时是新的第一页，整体刷新
     */
    public void setList(List<RecordItem> list, int pageSize, boolean hasClear) {
        // Always appends; replacing the list needs clearList first.
        mLists.addAll(list);
        if (hasClear) {
            notifyDataSetChanged();
        } else {
            // Example: 20 rows, then a page of 10 gives size 30, so rows 20 to 29 are reported as
            // inserted.
            notifyItemRangeInserted(mLists.size() - pageSize, pageSize);
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.record_play_item, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        final RecordItem item = mLists.get(position);
        // The listener is set on every bind, so a recycled row opens the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FreePlayingActivity.class);
                // Passes type 0 with the series id and the recorded episode number so playback
                // resumes there.
                intent.putExtra("type", 0);
                intent.putExtra("serieId", item.getSerieId());
                intent.putExtra("sequence", item.getSequence());
                mContext.startActivity(intent);
            }
        });
        holder.tvName.setText(item.getSerieName());
        // Example: sequence 3 with episode name "Start" shows "看到第3集 Start".
        holder.tvEpisode.setText("看到第" + item.getSequence() + "集 " + item.getEpisodeName());
        holder.tvTime.setText(item.getWatchTime());
        // Same default cartoon icon while loading and on error.
        Glide.with(mContext).load(item.getImgUrl())
                .centerCrop()
                .placeholder(R.drawable.cartoon_icon_default)
                .error(R.drawable.cartoon_icon_default)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    /**
     * Caches the four row views once per holder, so binding does no view lookups.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvName;
        TextView tvEpisode;
        TextView tvTime;

        public RecordViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.record_img);
            tvName = (TextView) itemView.findViewById(R.id.record_name);
            tvEpisode = (TextView) itemView.findViewById(R.id.record_episode);
            tvTime = (TextView) itemView.findViewById(R.id.record_time);
        }
    }
}
