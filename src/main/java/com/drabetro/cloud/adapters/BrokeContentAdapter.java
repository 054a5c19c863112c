/*
 * Binds each tip of the base class's list to a recycled adp_broke_item row, filling a ViewHolder
 * kept as the row's tag so the view lookups run once per inflated row. The three constructor
 * values fix how every row looks: the menu item decides whether the category shows, the settings
 * whether the read count shows, and the flag whether the handling state shows. The tips arrive
 * through the base class's setData or appendData. Read state is looked up per row at bind time.
 */
package com.drabetro.cloud.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.activities.broken.BrokeVideoActivity;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.NewsBrokeSettingItem;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.wondertek.cj_yun.R;

/**
 * The rows of a tip list: the title (grey once read), the summary, the first video's thumbnail
 * (a tap opens it in BrokeVideoActivity) or else the first picture, the category on the "latest"
 * page (menu id -1), the time, the reads when the settings show them and, on one's own list, the
 * handling state.
 */
public class BrokeContentAdapter extends BaseListAdapter<BrokeItem> {

    private final BrokeMenuEntity.BrokeMenuItem menuItem;
    private final NewsBrokeSettingItem settingsEntity;
    private final boolean isMyBroke;

    public BrokeContentAdapter(Context context, BrokeMenuEntity.BrokeMenuItem menuItem,
                               NewsBrokeSettingItem settingsEntity, boolean isMyBroke) {
        // Passing null makes init start a fresh empty list, which setData or appendData of the
        // base class then fill.
        init(context, null);
        this.menuItem = menuItem;
        this.settingsEntity = settingsEntity;
        this.isMyBroke = isMyBroke;
    }

    /** Redraws the rows, so that tips read since show as read. */
    public void refreshState() {
        // The adapter keeps no read state of its own; getItemView asks NewsReadedUtils afresh on
        // every bind, so a redraw is enough.
        notifyDataSetChanged();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list has none to recycle; every field below is set on
        // both paths, or a recycled row would keep values of the tip it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_broke_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BrokeItem item = getItem(position);
        holder.title.setText(item.getTitle());
        // The read state goes in as 1 for a tip whose report id is marked read, else 0.
        NewsReadedUtils.setReadedTextColor(context, NewsReadedUtils.isReaded(context, item.getReportid()) ? 1 : 0,
                holder.title);
        holder.summary.setText(item.getSummary());
        holder.summary.setVisibility(StringUtils.isEmpty(item.getSummary()) ? View.GONE : View.VISIBLE);
        // Both branches set the visibility of both the video frame and the plain thumbnail,
        // because a recycled row may last have shown the other kind.
        if (item.getVideo() != null) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.thumb.setVisibility(View.GONE);
            AppImageUtils.setNewsItemImage(context, item.getVideo().getUrl(), holder.videoThumb,
                    ImageOptionsUtils.getListOptions(1), R.drawable.loadfail_more_default_bg);
            // A fresh listener is set on each bind so a recycled row opens the video of the tip it
            // shows now; the cast to Activity needs the adapter to be built with an Activity
            // context.
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BrokeVideoActivity.class);
                    intent.putExtra("videoItem", item.getVideo());
                    context.startActivity(intent);
                    AnimationUtil.setAcitiityAnimation((Activity) context, 0);
                }
            });
        } else {
            holder.videoLayout.setVisibility(View.GONE);
            holder.thumb.setVisibility(StringUtils.isEmpty(item.getThumb()) ? View.GONE : View.VISIBLE);
            AppImageUtils.setNewsItemImage(context, item.getThumb(), holder.thumb,
                    ImageOptionsUtils.getListOptions(1), R.drawable.loadfail_more_default_bg);
        }
        // A null menu item counts as the latest page, as does id "-1"; a menu id of "3", for
        // example, hides the category on every row.
        boolean latest = menuItem == null || "-1".equals(menuItem.getId());
        holder.brand.setText(item.getBrand());
        holder.brand.setVisibility(latest && !StringUtils.isEmpty(item.getBrand()) ? View.VISIBLE : View.GONE);
        holder.time.setText(item.getPublished());
        // The read-count text is always filled, and only its visibility depends on the settings:
        // shown when is_show_pv is 1, hidden for any other value or when there are no settings.
        holder.pv.setText(String.format(context.getString(R.string.broke_read_count), item.getPv()));
        holder.pv.setVisibility(settingsEntity != null && settingsEntity.getIs_show_pv() == 1 ? View.VISIBLE : View.GONE);
        // The state text is set on every row, even where the flag below hides it.
        holder.status.setText(ActivityUtils.getBrokeTagString(context, item.getStatus()));
        holder.status.setVisibility(isMyBroke ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Keeps a row's views, found once per inflated row, so that rebinding a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {
        final TextView title, summary, brand, time, pv, status;
        final ImageView thumb, videoThumb;
        final View videoLayout;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.broke_title);
            summary = (TextView) view.findViewById(R.id.broke_item_summary);
            thumb = (ImageView) view.findViewById(R.id.broke_item_thumb);
            videoLayout = view.findViewById(R.id.broke_item_video);
            videoThumb = (ImageView) view.findViewById(R.id.broke_item_video_thumb);
            brand = (TextView) view.findViewById(R.id.broke_item_brand);
            time = (TextView) view.findViewById(R.id.broke_item_time);
            pv = (TextView) view.findViewById(R.id.broke_item_pv);
            status = (TextView) view.findViewById(R.id.broke_item_status);
        }
    }
}
