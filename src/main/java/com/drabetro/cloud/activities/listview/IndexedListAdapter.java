/*
 * Shows each IndexedItem's name in a row and maps between list positions and sections. A section
 * is the character code of the upper-cased first character of an item's sort letters.
 * getSectionForPosition returns that code for a row, and getPositionForSection scans for the first
 * row that has it.
 */
package com.drabetro.cloud.activities.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.wondertek.cj_yun.R;

import java.util.List;

public class IndexedListAdapter extends BaseAdapter implements
        SectionIndexer {
    private Context context;
    private List<IndexedItem> items = null;

    public IndexedListAdapter(Context mContext, List<IndexedItem> list) {
        this.context = mContext;
        this.items = list;
    }

    /**
     * The given list is stored by reference and the view is told to redraw.
     */
    public void setItems(List<IndexedItem> list) {
        this.items = list;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        // A recycled row reuses the ViewHolder stored in its tag; only new rows are inflated and
        // have the title view looked up.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item, null);
            viewHolder.titleView = (TextView) convertView.findViewById(com.zt.player.R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(this.items.get(position).getName());
        return convertView;
    }

    public int getSectionForPosition(int position) {
        // Returns the upper-cased first char code, matching the comparison in
        // getPositionForSection. An empty sort string throws.
        return this.items.get(position).getSortLetters().toUpperCase().charAt(0);
    }

    /**
     * Linear scan that returns the first matching index, or -1 when no row starts with that
     * character. With sort letters "abc", "Bx", "by", section 'B' returns 1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = this.items.get(i).getSortLetters();
            // Upper-casing means "b" and "B" fall into the same section.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public Object[] getSections() {
        return null;
    }

    static final class ViewHolder
    {
        TextView titleView;
    }
}
