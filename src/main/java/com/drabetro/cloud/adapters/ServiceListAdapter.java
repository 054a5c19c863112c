/*
 * Feeds an account's service names into a list, one text row per entry, reading straight from the
 * list passed in without copying it.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabetro.cloud.entities.PlatformServiceEntity;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * The names of an account's services, in its services popup.
 */
public class ServiceListAdapter extends BaseAdapter {
    private final Context context;
    private final List<PlatformServiceEntity.ServiceEntity> list;

    public ServiceListAdapter(Context context, List<PlatformServiceEntity.ServiceEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are never asked for a position in it.
        return list == null ? 0 : list.size();
    }

    @Override
    public PlatformServiceEntity.ServiceEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused row keeps its view and has only its text replaced; the layout's root must
            // be a TextView for the cast below.
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_platform_service, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getName());
        return convertView;
    }
}
