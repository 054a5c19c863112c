package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * Rows of a list of questions to departments: the title, the department that has it and the
 * time asked, and the stamp of its state.
 */
public class NewBrokeItemAdapter extends BaseListAdapter<NewBrokeItem> {
    private final boolean showState;

    /**
     * @param list      the rows, kept as given
     * @param showState whether each row shows the stamp of its question's state
     */
    public NewBrokeItemAdapter(Context context, List<NewBrokeItem> list, boolean showState) {
        init(context, list);
        this.showState = showState;
    }

    public List<NewBrokeItem> getList() {
        return items;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_consult_item, parent, false);
        }
        NewBrokeItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.news_item_title)).setText(item.getTitle());
        String info = StringUtils.isEmpty(item.getGroupname()) ? "" : item.getGroupname() + "  ";
        ((TextView) convertView.findViewById(R.id.consult_item_info)).setText(info + (item.getCreated() == null ? "" : item.getCreated()));
        ImageView state = (ImageView) convertView.findViewById(R.id.consult_item_state);
        state.setVisibility(showState ? View.VISIBLE : View.GONE);
        state.setImageResource(ActivityUtils.getConsultTwoTagIcon(item.getStatus() + ""));
        return convertView;
    }
}
