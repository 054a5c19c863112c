/*
 * Binds each MetaData in the list to a twowei_wechat_item row showing its title, summary, created
 * time and thumbnail, and opens WeChatActivity with the item's contentid when the row is tapped.
 * Rows are recycled: a new view stores a ViewHolder as its tag and a reused view hands it back, so
 * findViewById runs only once per row view.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.activities.WeChatActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.TwoWeiEntity;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * Rows of an official WeChat list: the article's picture, title, summary and time. A tap on a row
 * opens the article (WeChatActivity, extra "contentid").
 */
public class WeChatAdapter extends BaseListAdapter<TwoWeiEntity.MetaData> {

    public WeChatAdapter(Context context, List<TwoWeiEntity.MetaData> items) {
        init(context, items);
    }

    @Override
    protected View getItemView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle. Inflating with the parent and false takes
        // the parent's layout params without attaching the row, since the list attaches it itself.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.twowei_wechat_item, viewGroup, false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) view.findViewById(R.id.wechat_item_thumb);
            holder.title = (TextView) view.findViewById(R.id.wechat_item_title);
            holder.summary = (TextView) view.findViewById(R.id.wechat_item_summary);
            holder.time = (TextView) view.findViewById(R.id.wechat_item_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The item is final so the click listener below captures this position's entry. The
        // listener is replaced on every bind, so a recycled row never opens the entry it showed
        // before.
        final TwoWeiEntity.MetaData item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.summary.setText(item.getSummary());
        holder.time.setText(item.getCreated());
        ImageLoadUtils.displayImage2(context, item.getThumb(), holder.thumb,
                R.drawable.loading_more_default_bg, ImageOptionsUtils.getListOptions(1));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeChatActivity.class);
                intent.putExtra("contentid", item.getContentid());
                context.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder {
        ImageView thumb;
        TextView title;
        TextView summary;
        TextView time;
    }
}
