/*
 * Builds one row per followed account from the list handed to init, each row showing the avatar,
 * the account name, the latest article's title and time, and a count badge.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * The accounts a member follows: picture, name, the latest article with its time, and how many
 * articles came since the member followed (dotnum) on a badge.
 */
public class PlatformAdapter extends BaseListAdapter<PlatformDetailEntity> {
    public PlatformAdapter(Context context, List<PlatformDetailEntity> list) {
        init(context, list);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered; a recycled row still holds another
            // account's content, so every field below is set again on each call.
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_platform_subscription, parent, false);
        }
        PlatformDetailEntity entity = items.get(position);
        AppImageUtils.setNewsItemImage(context, entity.getAvatar(), (ImageView) convertView.findViewById(R.id.platform_img),
                ImageOptionsUtils.getListOptions(1), R.drawable.platform_default_img);
        ((TextView) convertView.findViewById(R.id.platform_name)).setText(entity.getAccountName());
        ((TextView) convertView.findViewById(R.id.platform_desc)).setText(entity.getContentTitle());
        ((TextView) convertView.findViewById(R.id.news_created_time)).setText(entity.getContentTime());
        TextView dot = (TextView) convertView.findViewById(R.id.platform_dot);
        // The badge shows only for a positive count: dotnum 3 shows "3", while 0 hides it. Its
        // text is set either way, so a reused row never keeps another account's number.
        dot.setVisibility(entity.getDotnum() > 0 ? View.VISIBLE : View.GONE);
        dot.setText(String.valueOf(entity.getDotnum()));
        return convertView;
    }
}
