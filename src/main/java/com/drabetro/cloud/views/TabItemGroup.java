package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.entities.MenuEntity;
import com.wondertek.cj_yun.R;

/**
 * The home screen's tab bar: one tab per menu added, side by side. A tap on a tab that isn't
 * selected selects it and tells the {@link OnItemChangeListener} the tab, the position it was
 * added with and its menu; {@link #selectItem(int)} only marks a tab, as the screen shows the
 * first menu itself.
 */
public class TabItemGroup extends LinearLayout implements View.OnClickListener {

    /** Told of the tab the user chose. */
    public interface OnItemChangeListener {
        void onTabItemChanged(LinearLayout v, int position, MenuEntity entity);
    }

    private OnItemChangeListener onItemChangeListener;
    private LinearLayout selectedItem;

    public TabItemGroup(Context context) {
        this(context, null);
    }

    public TabItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    /**
     * Adds a tab for this menu after the others.
     *
     * @param position what the listener is told for this tab (the menu's index, or -1 "find",
     *                 -2 "me")
     */
    public void addItem(MenuEntity entity, int position) {
        LinearLayout item = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.view_tab_item, this, false);
        ((TextView) item.findViewById(R.id.tab_item_name)).setText(entity.getName());
        item.setTag(R.id.tab_item_position, position);
        item.setTag(R.id.tab_item_menu, entity);
        item.setOnClickListener(this);
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /** Marks the tab at this index (in the bar's order) as the selected one. */
    public void selectItem(int index) {
        if (index >= 0 && index < getChildCount()) {
            select((LinearLayout) getChildAt(index));
        }
    }

    private void select(LinearLayout item) {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }
        selectedItem = item;
        item.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        if (v == selectedItem) {
            return;
        }
        LinearLayout item = (LinearLayout) v;
        select(item);
        if (onItemChangeListener != null) {
            onItemChangeListener.onTabItemChanged(item, (Integer) item.getTag(R.id.tab_item_position),
                    (MenuEntity) item.getTag(R.id.tab_item_menu));
        }
    }
}
