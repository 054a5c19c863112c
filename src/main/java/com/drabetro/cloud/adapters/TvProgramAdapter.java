package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.entities.TvLivesDetailEntity.ContentItem;
import com.wondertek.cj_yun.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A channel's schedule as LiveListUtils shapes it: a day heading (an item with only its
 * time_line) above that day's programmes, each with its start time and name, marked when it is
 * on air or can be played again, highlighted when selected. A tap on the programme on air tells
 * the listener position -1 (back to live); a tap on another tells its position in the list.
 * Mode 1 is the TV screen's schedule, mode 2 the radio screen's.
 */
public class TvProgramAdapter extends BaseAdapter {

    /** Told which programme was tapped. */
    public interface ItemClickListener {
        void onItemClick(ContentItem contentItem, int position);
    }

    private static final int VIEW_DAY = 0;
    private static final int VIEW_PROGRAM = 1;

    private final Context context;
    private final int mode;
    private List<ContentItem> list;
    private ItemClickListener itemClickListener;

    public TvProgramAdapter(Context context, List<ContentItem> list, int mode) {
        this.context = context;
        this.list = list == null ? new ArrayList<ContentItem>() : list;
        this.mode = mode;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setList(List<ContentItem> list) {
        this.list = list == null ? new ArrayList<ContentItem>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ContentItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getName() == null ? VIEW_DAY : VIEW_PROGRAM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContentItem item = getItem(position);
        if (getItemViewType(position) == VIEW_DAY) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tv_program_day, parent, false);
            }
            ((TextView) convertView).setText(item.getTime_line());
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tv_program, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_program_time)).setText(
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(item.getStarttime() * 1000)));
        ((TextView) convertView.findViewById(R.id.tv_program_name)).setText(item.getName());
        TextView state = (TextView) convertView.findViewById(R.id.tv_program_state);
        if (item.isPlaying()) {
            state.setText(R.string.live);
        } else if (!StringUtils.isEmpty(item.getVideo_url())) {
            state.setText(mode == 2 ? R.string.tv_program_listen_again : R.string.tv_program_replay);
        } else {
            state.setText(null);
        }
        convertView.setSelected(item.isSelected());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, item.isPlaying() ? -1 : position);
                }
            }
        });
        return convertView;
    }
}
