/*
 * Supplies one grid cell per tag name, reading from the adapter's own copy of the tags that
 * setTags fills.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag grid of a special: one cell a tag name.
 */
public class TagGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Filled only through setTags; a null argument leaves it empty, so the grid then shows no
     * cells.
     */
    private final List<String> tags = new ArrayList<>();

    public TagGridAdapter(Context context, List<String> tags) {
        this.context = context;
        // Goes through setTags so the constructor gets the same null handling and copying as later
        // updates.
        setTags(tags);
    }

    /** Shows these tags (copied, so the caller may change its list afterwards). */
    public void setTags(List<String> tags) {
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public String getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a tag when the tags are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cell layout's root is cast to TextView below.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_grid_cell, parent, false);
        }
        ((TextView) convertView).setText(tags.get(position));
        return convertView;
    }
}
