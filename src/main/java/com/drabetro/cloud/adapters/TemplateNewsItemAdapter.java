package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabetro.cloud.entities.NewItem;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * The news rows of the card template (template 4): the rows of {@link NewsListAdapter}, each on
 * its own card.
 */
public class TemplateNewsItemAdapter extends NewsListAdapter {

    public TemplateNewsItemAdapter(Context context, List<NewItem> list, ListView listView) {
        super(context, list, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setBackgroundResource(R.drawable.template_news_item_card);
        return row;
    }
}
