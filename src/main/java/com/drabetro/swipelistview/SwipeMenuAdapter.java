/*
 * Wraps the caller's adapter so every row view the list asks for is a SwipeMenuLayout holding that
 * adapter's row. Counts, items, ids, view types and data-change observers pass straight through.
 * The swipe list builds it in setAdapter with its menu creator and itself as button listener, and
 * reads the inner adapter back through getWrappedAdapter.
 */
package com.drabetro.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.drabetro.swipelistview.swipemenu.bean.SwipeMenu;
import com.drabetro.swipelistview.swipemenu.interfaces.SwipeMenuCreator;

/**
 * Hands the list the wrapped adapter's rows, each laid over the swipe menu its creator fills.
 */
class SwipeMenuAdapter implements WrapperListAdapter {
    private final Context context;
    private final ListAdapter adapter;
    private final SwipeMenuCreator creator;
    private final SwipeMenuLayout.OnButtonClickListener buttonClickListener;

    SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuCreator creator,
                     SwipeMenuLayout.OnButtonClickListener buttonClickListener) {
        this.context = context;
        this.adapter = adapter;
        this.creator = creator;
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        // A recycled layout is closed at once, so a row left open does not reappear open under new
        // data; its inner row is handed to the wrapped adapter to convert.
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            layout.closeNow();
            layout.setContentView(adapter.getView(position, layout.getContentView(), parent));
        } else {
            // The creator runs once per new layout, and a recycled layout keeps the menu it was
            // built with; with no creator the menu is empty and the row cannot swipe.
            SwipeMenu menu = new SwipeMenu(context);
            if (creator != null) {
                creator.create(menu);
            }
            layout = new SwipeMenuLayout(context, adapter.getView(position, null, parent), menu,
                    buttonClickListener);
        }
        // Set on every call, since a recycled layout may now show another position.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list
        // directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        // View types pass through, so the list recycles layouts among rows of the same inner type.
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
