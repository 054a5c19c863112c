package com.drabetro.cloud.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewBrokeItem;
import com.wondertek.cj_yun.R;

/**
 * Rows of the consult rank: the place, the department or area, and the figure it is ranked by
 * (main category 0 the questions asked, 1 the reply rate, 2 the satisfaction).
 */
public class ConsultRankAdapter extends NewBrokeItemAdapter {
    private int category;

    public ConsultRankAdapter(int category) {
        super(null, null, false);
        this.category = category;
    }

    /** Shows each row's figure of this main category. */
    public void setCategory(int category) {
        this.category = category;
        notifyDataSetChanged();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_consult_rank_item, parent, false);
        }
        NewBrokeItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.rank_item_index)).setText(String.valueOf(item.getRank()));
        ((TextView) convertView.findViewById(R.id.rank_item_name)).setText(item.getName());
        String value;
        if (category == 1) {
            value = item.getFinish();
        } else if (category == 2) {
            value = item.getSatisfaction();
        } else {
            value = String.valueOf(item.getTotal());
        }
        ((TextView) convertView.findViewById(R.id.rank_item_value)).setText(value);
        return convertView;
    }
}
