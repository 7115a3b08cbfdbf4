/*
 * Lists bought single items in a RecyclerView, each row showing an image, a series name and a
 * labeled expiration date. Data comes either from the list given to the constructor or is appended
 * later by setmLists, which redraws every row. A tap opens the playback screen for that item's
 * series and records an analytics event.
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
import com.selneria.android.toys.entity.BoughtSingleItem;
import com.selneria.android.toys.player.FreePlayingActivity;
import com.selneria.android.toys.uitls.BaiduUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleBuyAdapter extends RecyclerView.Adapter<SingleBuyAdapter.SingleViewHolder> {
    private Context mContext;
    private List<BoughtSingleItem> mLists;

    public SingleBuyAdapter(Context context, List<BoughtSingleItem> lists) {
        this.mContext = context;
        // Stores the caller's list itself, so setmLists appends into that same list object.
        this.mLists = lists;
    }

    public SingleBuyAdapter(Context context) {
        this.mContext = context;
        this.mLists = new ArrayList<>();
    }

    public void setmLists(List<BoughtSingleItem> list) {
        // Appends rather than replaces, and calls notifyDataSetChanged, so every row is redrawn
        // even when only a few were added.
        this.mLists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public SingleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_buy_item, null);
        return new SingleViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the item in it.
        return position;
    }

    @Override
    public void onBindViewHolder(SingleViewHolder holder, int position) {
        final BoughtSingleItem item = mLists.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FreePlayingActivity.class);
                // Only the series id goes with type 0; no episode id is passed here.
                intent.putExtra("type", 0);
                intent.putExtra("serieId", item.getSerieId());
                mContext.startActivity(intent);
                BaiduUtils.onEvent(mContext, "play_history_item",
                        mContext.getResources().getString(R.string.goto_bought_list) + item.getSerieId());
            }
        });
        holder.tvName.setText(item.getSerieName());

        String time = item.getExpirationTime();
        // Keeps the first ten characters after a fixed label, so a timestamp beginning with a
        // ten-character date shows only that date; a value shorter than ten characters makes
        // substring throw StringIndexOutOfBoundsException, and a null value throws before that.
        time = "到期时间:" + time.substring(0, 10);
        holder.tvTime.setText(time);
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
     * Holds the image, name and time views looked up once per inflated row, so binding does not
     * search the layout again.
     */
    public class SingleViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvName;
        TextView tvTime;

        public SingleViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.single_img);
            tvName = (TextView) itemView.findViewById(R.id.single_name);
            tvTime = (TextView) itemView.findViewById(R.id.single_time);
        }
    }
}
