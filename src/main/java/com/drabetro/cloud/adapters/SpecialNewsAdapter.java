package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewItem;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a special under its tags: a tag's title row (an item holding only the tag as
 * its title) heads that tag's news rows, which are shown as in a news list.
 */
public class SpecialNewsAdapter extends NewsListAdapter {
    private final List<String> tags = new ArrayList<>();

    public SpecialNewsAdapter(Context context, List<NewItem> list, List<String> tags, ListView listView) {
        super(context, list, listView);
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    /**
     * Shows these rows: each tag's title row followed by its articles. The special's type (1 with
     * a tag grid above the list, 2 without) does not change the rows.
     */
    public void setData(Context context, List<NewItem> list, List<String> tags, int specialType) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    private boolean isTagTitle(int position) {
        NewItem item = getItem(position);
        return item.getContentid() == null && tags.contains(item.getTitle());
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isTagTitle(position) ? super.getViewTypeCount() : super.getItemViewType(position);
    }

    /** A tag's title row opens nothing. */
    @Override
    public boolean isEnabled(int position) {
        return !isTagTitle(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isTagTitle(position)) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_special_tag_title, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getTitle());
        return convertView;
    }
}
