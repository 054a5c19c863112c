package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a list of questions to departments: the title, the department that has it and the
 * time asked, and the stamp of its state.
 */
public class NewBrokeItemAdapter extends BaseAdapter {
    protected Context context;
    protected List<NewBrokeItem> list;
    private final boolean showState;

    /**
     * @param list      the rows, kept as given
     * @param showState whether each row shows the stamp of its question's state
     */
    public NewBrokeItemAdapter(Context context, List<NewBrokeItem> list, boolean showState) {
        this.context = context;
        this.list = list == null ? new ArrayList<NewBrokeItem>() : list;
        this.showState = showState;
    }

    /** Shows these rows in place of the ones shown. */
    public void setList(Context context, List<NewBrokeItem> items) {
        this.context = context;
        list.clear();
        addList(items);
    }

    /** Adds these rows after the ones shown. */
    public void addList(List<NewBrokeItem> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
    }

    public List<NewBrokeItem> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewBrokeItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_consult_item, parent, false);
        }
        NewBrokeItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.news_item_title)).setText(item.getTitle());
        String info = StringUtils.isEmpty(item.getGroupname()) ? "" : item.getGroupname() + "  ";
        ((TextView) convertView.findViewById(R.id.consult_item_info)).setText(info + (item.getCreated() == null ? "" : item.getCreated()));
        ImageView state = (ImageView) convertView.findViewById(R.id.consult_item_state);
        state.setVisibility(showState ? View.VISIBLE : View.GONE);
        state.setImageResource(ActivityUtils.getConsultTwoTagIcon(item.getStatus() + ""));
        return convertView;
    }
}
