package com.drabetro.cloud.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.drabetro.cloud.activities.PlatformQaDetailActivity;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.PlatformQAEntity;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * Questions to public accounts: the asker's picture and name, the time, the question, and an
 * "answered" mark where the screen kept the answer flag. A tap opens the question's thread
 * (PlatformQaDetailActivity with "faqid"). The adapter shows the list it is given and changes it.
 */
public class PlatformQaAdapter extends BaseListAdapter<PlatformQAEntity> {
    public PlatformQaAdapter(Context context, List<PlatformQAEntity> list) {
        init(context, list);
    }

    public void clear() {
        clearData();
    }

    /** Shows these questions in place of the rows shown. */
    public void setItems(List<PlatformQAEntity> items) {
        setData(context, items);
    }

    /** Adds the questions after the rows shown. */
    public void addItems(List<PlatformQAEntity> items) {
        appendData(items);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_platform_qa, parent, false);
        }
        final PlatformQAEntity entity = items.get(position);
        AppImageUtils.setNewsItemImage(context, entity.getAvatar(), (ImageView) convertView.findViewById(R.id.platform_img),
                ImageOptionsUtils.getListOptions(1), R.drawable.platform_default_img);
        ((TextView) convertView.findViewById(R.id.platform_name)).setText(entity.getNickname());
        ((TextView) convertView.findViewById(R.id.news_created_time)).setText(entity.getCreatedStr());
        ((TextView) convertView.findViewById(R.id.platform_qa_item)).setText(entity.getQuestion());
        convertView.findViewById(R.id.tv_has_answer).setVisibility(entity.isHasAnswer() ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlatformQaDetailActivity.class);
                intent.putExtra("faqid", entity.getFaqid());
                context.startActivity(intent);
                if (context instanceof Activity) {
                    AnimationUtil.setAcitiityAnimation((Activity) context, 0);
                }
            }
        });
        return convertView;
    }
}
