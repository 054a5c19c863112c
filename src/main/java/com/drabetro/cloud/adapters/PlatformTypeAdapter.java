/*
 * Lists the categories from the list given at construction or by setList and highlights one row,
 * chosen by position. selectedPosition starts at 0, so the first category stands out until
 * setSelectedPosition is called, and each setter redraws all rows.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.PlatformTypeListEntity;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * The account categories down the side of "find accounts"; the selected one stands out in the
 * theme colour on white.
 */
public class PlatformTypeAdapter extends BaseAdapter {
    private final Context context;
    private List<PlatformTypeListEntity.PlatformTypeEntity> list;
    /**
     * Compared with each row position; a value outside the list's range highlights no row.
     */
    private int selectedPosition;

    public PlatformTypeAdapter(Context context, List<PlatformTypeListEntity.PlatformTypeEntity> list) {
        this.context = context;
        this.list = list;
    }

    /** Shows these categories in place of the ones before. */
    public void setList(List<PlatformTypeListEntity.PlatformTypeEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Expects a non-null list; the constructor and setList both store the caller's reference
        // as it is.
        return list.size();
    }

    @Override
    public PlatformTypeListEntity.PlatformTypeEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_platform_type, parent, false);
        }
        // The row layout's root is used as the TextView itself, so that root must be a TextView.
        TextView name = (TextView) convertView;
        name.setText(list.get(position).getName());
        boolean selected = position == selectedPosition;
        // The selected row gets the theme colour on white; every other row gets grey text on light
        // grey. Both colours are set on each call, so a reused row is restyled.
        name.setTextColor(selected ? ActivityUtils.getThemeColor(context) : ContextCompat.getColor(context, R.color.color_6c6c6c));
        name.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.color_ffffff : R.color.color_f4f4f4));
        return convertView;
    }
}
