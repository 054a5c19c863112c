/*
 * Shows channels from a list that is never null, because both the constructor and setData replace
 * a null with an empty list. Each row binds a picture and a name. A play button shows for every
 * live_type except 1 and hands its item to the optional ItemClickListener, while taps on the row
 * itself stay with the list's own item click.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.TvLivesEntity.TvLiveItem;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV or radio channels: picture and name. A radio channel's row has a play button that
 * tells the listener to play it in place; a tap on the row itself is the list's item click.
 */
public class TvLiveAdapter extends BaseAdapter {

    /** Told which radio channel to play in place. */
    public interface ItemClickListener {
        /**
         * Receives the item bound to the row whose play button was tapped.
         */
        void onTvItemSelected(TvLiveItem item);
    }

    private final Context context;
    private List<TvLiveItem> list;
    /**
     * May stay null; play taps are then dropped.
     */
    private ItemClickListener itemClickListener;

    public TvLiveAdapter(Context context, List<TvLiveItem> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<TvLiveItem>() : list;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(List<TvLiveItem> list) {
        this.list = list == null ? new ArrayList<TvLiveItem>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TvLiveItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tv_live, parent, false);
        }
        final TvLiveItem item = getItem(position);
        AppImageUtils.setNewsItemImage(context, item.getThumb(), (ImageView) convertView.findViewById(R.id.tv_live_thumb),
                ImageOptionsUtils.getListOptions(1), R.drawable.loading_more_default_bg);
        ((TextView) convertView.findViewById(R.id.tv_live_name)).setText(item.getName());
        View play = convertView.findViewById(R.id.tv_live_play);
        // live_type 1 hides the button; a row of any other type, such as 2, shows it.
        play.setVisibility(item.getLive_type() == 1 ? View.GONE : View.VISIBLE);
        // A new listener per bind captures this row's item, so a reused view plays the channel it
        // now shows. The listener field is read only at click time, so one set after binding still
        // gets the taps.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the adapter work without any listener set.
                if (itemClickListener != null) {
                    itemClickListener.onTvItemSelected(item);
                }
            }
        });
        return convertView;
    }
}
