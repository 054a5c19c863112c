package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabetro.cloud.entities.PlatformQAEntity;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * A member's questions still waiting for an answer: the question and when it was asked. The
 * adapter shows the list it is given and changes it.
 */
public class PlatformNoAnswerAdapter extends BaseAdapter {
    private final Context context;
    private final List<PlatformQAEntity> list;

    public PlatformNoAnswerAdapter(Context context, List<PlatformQAEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /** Adds the questions after the rows shown. */
    public void addAll(List<PlatformQAEntity> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PlatformQAEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_platform_no_answer, parent, false);
        }
        PlatformQAEntity entity = list.get(position);
        ((TextView) convertView.findViewById(R.id.platform_qa_item)).setText(entity.getQuestion());
        ((TextView) convertView.findViewById(R.id.news_created_time)).setText(entity.getCreatedStr());
        return convertView;
    }
}
