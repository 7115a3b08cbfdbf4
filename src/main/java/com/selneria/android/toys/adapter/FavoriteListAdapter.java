/*
 * Shows a growing list of FavoriteItem entries in a RecyclerView, each with a Glide-loaded image
 * and a URL-decoded name. Callers feed data through setmLists, which appends to the list and then
 * signals either a full redraw or only the inserted range; clearList empties that same list. A tap
 * starts the playback screen for episode entries and a phone or tablet detail screen for all
 * others.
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
import com.selneria.android.toys.UploadVideoDetailActivity;
import com.selneria.android.toys.UploadVideoDetailActivityHD;
import com.selneria.android.toys.entity.FavoriteItem;
import com.selneria.android.toys.player.FreePlayingActivity;
import com.selneria.android.toys.uitls.BaiduUtils;
import com.selneria.android.toys.uitls.ScreenUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.FavoriteListViewHolder>{
    private Context mContext;
    /**
     * Owned by the adapter and starts empty; positions given by the RecyclerView index straight
     * into it.
     */
    private List<FavoriteItem> mLists;

    public FavoriteListAdapter(Context context){
        this.mContext = context;
        this.mLists = new ArrayList<>();
    }

    /**
     * Appends list to what is already shown. addedCount must equal the number of items appended, because
     * the inserted range starts at size minus addedCount. For example, 10 shown plus 5 added gives start
     * 10 and count 5. refresh=true redraws everything instead.
     */
    public void setmLists(List<FavoriteItem> list,int addedCount,boolean refresh) {
        mLists.addAll(list);
        if (refresh) {
            notifyDataSetChanged();
        }else{
            notifyItemRangeInserted(mLists.size()-addedCount,addedCount);
        }
    }

    /**
     * Empties the list without any notify call, so the RecyclerView sees the change only at a
     * later notification such as setmLists with refresh set to true.
     */
    public void clearList(){
        mLists.clear();
    }

    @Override
    public FavoriteListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.favorite_list_item,null);
        return new FavoriteListViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the FavoriteItem in it.
        return position;
    }

    @Override
    public void onBindViewHolder(FavoriteListViewHolder holder, int position) {
        final FavoriteItem item = mLists.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so the detail screen is chosen for the device the tap
                // happens on.
                boolean isPhone = ScreenUtils.isPhone(mContext);
                // Only the exact type "episode" goes to the player with its series and episode
                // ids; every other type goes to a detail screen keyed by the episode id.
                if(item.getType().equals("episode")){
                    Intent intent = new Intent(mContext,FreePlayingActivity.class);
                    intent.putExtra("type",0);
                    intent.putExtra("serieId",item.getSerieId());
                    intent.putExtra("episodeId",item.getEpisodeId());
                    mContext.startActivity(intent);
                    BaiduUtils.onEvent(mContext,"play_history_item",
                            mContext.getResources().getString(R.string.goto_bought_list)+item.getSerieId());
                }else{
                    Intent intent = new Intent(mContext, isPhone? UploadVideoDetailActivity.class:UploadVideoDetailActivityHD.class);
                    // Concatenating with an empty string sends the id as a String extra, unlike
                    // the episodeId extra in the branch above.
                    intent.putExtra("videoId",""+item.getEpisodeId());
                    mContext.startActivity(intent);
                }
            }
        });
        try{
            // Decoding turns "%20" and "+" into spaces, so "a%20b+c" shows as "a b c"; a malformed
            // escape throws, and the raw name is shown instead.
            holder.tvName.setText(URLDecoder.decode(item.getEpisodeName(),"utf-8"));
        }catch(Exception e){
            holder.tvName.setText(item.getEpisodeName());
        }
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
     * Holds the image and name views looked up once per inflated row, so binding does not search
     * the layout again.
     */
    public class FavoriteListViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView tvName;

        public FavoriteListViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.favorite_item_img);
            tvName = (TextView) itemView.findViewById(R.id.favorite_item_name);
        }
    }
}
