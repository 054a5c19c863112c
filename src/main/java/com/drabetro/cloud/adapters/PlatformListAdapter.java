/*
 * Renders accounts to follow and lets each row's button ask to follow or stop following without
 * sending any request itself. The click only posts an event on the default EventBus, carrying a
 * row position and an action string. searchMode is the only state besides the rows, and it changes
 * only whether the description line shows.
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
import com.drabetro.cloud.entities.EBPlatformEntity;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.wondertek.cj_yun.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Accounts to follow: picture, name, followers and a follow button. The button posts an
 * {@link EBPlatformEntity} with the row's position, "sunbscribe" to follow or "unsubscribe" to
 * stop following; the screen sends the request. Search results, which take the whole width, show
 * each account's description too.
 */
public class PlatformListAdapter extends BaseListAdapter<PlatformDetailEntity> {
    /**
     * The two action strings a follow-button click can put in the event, one for each direction.
     */
    public static final String SUBSCRIBE = "sunbscribe";
    public static final String UNSUBSCRIBE = "unsubscribe";

    private boolean searchMode;

    public PlatformListAdapter(Context context, List<PlatformDetailEntity> list) {
        init(context, list);
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        // Redraws every row so that the description lines appear or hide at once when the mode
        // flips.
        notifyDataSetChanged();
    }

    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_platform_list, parent, false);
        }
        PlatformDetailEntity entity = items.get(position);
        AppImageUtils.setNewsItemImage(context, entity.getAvatar(), (ImageView) convertView.findViewById(R.id.platform_img),
                ImageOptionsUtils.getListOptions(1), R.drawable.platform_default_img);
        ((TextView) convertView.findViewById(R.id.platform_name)).setText(entity.getAccountName());
        ((TextView) convertView.findViewById(R.id.tv_fans_sum)).setText(
                String.format(context.getString(R.string.platform_fans), entity.getSubscribeNum()));
        TextView desc = (TextView) convertView.findViewById(R.id.platform_desc);
        desc.setText(entity.getDesc());
        // The description text is always set and only its visibility follows searchMode, so
        // setSearchMode needs no fresh data to show it.
        desc.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        // Only the exact string "1" counts as followed; null, "0" or any other value shows the
        // follow button instead.
        final boolean subscribed = "1".equals(entity.getIssubscribed());
        TextView attention = (TextView) convertView.findViewById(R.id.tv_attention);
        attention.setText(subscribed ? context.getString(R.string.attentioned_label)
                : "+ " + context.getString(R.string.attention_label));
        attention.setBackgroundResource(subscribed ? R.drawable.platform_attention_bg_gray : R.drawable.platform_attention_bg);
        // A new listener is set on every bind and captures this call's position and followed
        // state, so a reused view reports the row it now shows. For example, a followed row at
        // position 2 posts position 2 with UNSUBSCRIBE.
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EBPlatformEntity(position, subscribed ? UNSUBSCRIBE : SUBSCRIBE));
            }
        });
        return convertView;
    }
}
