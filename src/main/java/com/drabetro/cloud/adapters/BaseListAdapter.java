package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list or grid adapter over a list of items: a subclass calls {@link #init} from its
 * constructor and builds each row in {@link #getItemView}.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    protected void init(Context context, List<T> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /** Shows these items in place of the ones shown. */
    public void setData(Context context, List<T> list) {
        this.context = context;
        items.clear();
        appendData(list);
    }

    /** Adds these items after the ones shown. */
    public void appendData(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    protected abstract View getItemView(int position, View view, ViewGroup viewGroup);
}
