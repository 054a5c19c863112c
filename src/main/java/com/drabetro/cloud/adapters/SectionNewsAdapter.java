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
 * News under titled sections: a section's title row is an item holding only one of the section
 * titles as its title; it heads that section's news rows, which show as in a news list.
 */
abstract class SectionNewsAdapter extends NewsListAdapter {
    private final List<String> titles = new ArrayList<>();

    SectionNewsAdapter(Context context, List<NewItem> list, int listId, List<String> titles, ListView listView) {
        super(context, list, listId, listView);
        setRows(list, titles);
    }

    /** Shows these rows under these section titles. */
    protected void setRows(List<NewItem> list, List<String> titles) {
        if (list != dataList) {
            dataList.clear();
            if (list != null) {
                dataList.addAll(list);
            }
        }
        this.titles.clear();
        if (titles != null) {
            this.titles.addAll(titles);
        }
        notifyDataSetChanged();
    }

    protected boolean isSectionTitle(int position) {
        NewItem item = getItem(position);
        return item != null && item.getContentid() == null && titles.contains(item.getTitle());
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    /** The view type of a section title; the types after it are free for subclasses. */
    protected int sectionTitleType() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionTitle(position) ? sectionTitleType() : super.getItemViewType(position);
    }

    /** A section's title row opens nothing. */
    @Override
    public boolean isEnabled(int position) {
        return !isSectionTitle(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isSectionTitle(position)) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_section_title, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getTitle());
        return convertView;
    }
}
