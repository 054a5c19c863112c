package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.PlatformItem;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * Rows of public-account articles: title, account, time and the article's picture, in the news
 * list's row with one small picture. The adapter shows the list it is given and changes it.
 */
public class PlatformItemAdapter extends BaseListAdapter<PlatformItem> {
    public PlatformItemAdapter(Context context, List<PlatformItem> list) {
        init(context, list);
    }

    public List<PlatformItem> getList() {
        return items;
    }

    public void clear() {
        clearData();
    }

    /** Adds the items after the rows shown. */
    public void addItems(List<PlatformItem> items) {
        appendData(items);
    }

    /** The item of a row, null for a position outside the rows (a list's footer). */
    @Override
    public PlatformItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_news_item_image, parent, false);
        }
        PlatformItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.news_item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.news_item_source)).setText(item.getAccountName());
        ((TextView) convertView.findViewById(R.id.news_item_comments)).setText(item.getCreatedStr());
        AppImageUtils.setNewsItemImage(context, item.getThumb(), (ImageView) convertView.findViewById(R.id.news_item_thumb),
                ImageOptionsUtils.getListOptions(1), R.drawable.loading_more_default_bg);
        return convertView;
    }
}
