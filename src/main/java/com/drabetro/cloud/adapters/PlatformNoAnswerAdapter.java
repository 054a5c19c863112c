package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.cloud.entities.PlatformQAEntity;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * A member's questions still waiting for an answer: the question and when it was asked. The
 * adapter shows the list it is given and changes it.
 */
public class PlatformNoAnswerAdapter extends BaseListAdapter<PlatformQAEntity> {
    public PlatformNoAnswerAdapter(Context context, List<PlatformQAEntity> list) {
        init(context, list);
    }

    public void clear() {
        clearData();
    }

    /** Adds the questions after the rows shown. */
    public void addAll(List<PlatformQAEntity> items) {
        appendData(items);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_platform_no_answer, parent, false);
        }
        PlatformQAEntity entity = items.get(position);
        ((TextView) convertView.findViewById(R.id.platform_qa_item)).setText(entity.getQuestion());
        ((TextView) convertView.findViewById(R.id.news_created_time)).setText(entity.getCreatedStr());
        return convertView;
    }
}
