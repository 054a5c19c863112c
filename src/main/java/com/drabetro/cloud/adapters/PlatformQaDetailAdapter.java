/*
 * Lays out each entry of a question thread in the same row layout as the question list. Account
 * answers are tinted, and a strip of up to three square thumbnails is sized from the screen width
 * passed in. The rows come from the list given to init, and screenWidth is fixed at construction.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.PlatformQAEntity;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * A question's thread: the question, then its follow-ups and the account's answers in time
 * order. Each entry shows who wrote it, when, the text and up to three pictures side by side; the
 * account's answers carry an "answer" label on their own background.
 */
public class PlatformQaDetailAdapter extends BaseListAdapter<PlatformQAEntity> {
    /**
     * The three thumbnail slots in layout order; the array's length also caps how many images one
     * entry can show.
     */
    private static final int[] IMAGE_IDS = {R.id.platform_qa_img1, R.id.platform_qa_img2, R.id.platform_qa_img3};

    private final int screenWidth;

    public PlatformQaDetailAdapter(Context context, List<PlatformQAEntity> list, int screenWidth) {
        init(context, list);
        this.screenWidth = screenWidth;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_platform_qa, parent, false);
        }
        PlatformQAEntity entity = items.get(position);
        // Only answer == 1 marks an account answer; any other value is styled as the asker's own
        // text.
        boolean isAnswer = entity.getAnswer() == 1;
        // Both branches set a colour, so a reused row never keeps another entry's tint.
        convertView.setBackgroundColor(ContextCompat.getColor(context, isAnswer ? R.color.color_f4f4f4 : R.color.color_ffffff));
        AppImageUtils.setNewsItemImage(context, entity.getAvatar(), (ImageView) convertView.findViewById(R.id.platform_img),
                ImageOptionsUtils.getListOptions(1), R.drawable.platform_default_img);
        ((TextView) convertView.findViewById(R.id.platform_name)).setText(entity.getNickname());
        ((TextView) convertView.findViewById(R.id.news_created_time)).setText(entity.getCreatedStr());
        ((TextView) convertView.findViewById(R.id.platform_qa_item)).setText(entity.getQuestion());
        TextView label = (TextView) convertView.findViewById(R.id.tv_has_answer);
        label.setText(R.string.platform_answer_label);
        label.setVisibility(isAnswer ? View.VISIBLE : View.GONE);
        List<String> images = entity.getImages();
        // A null image list counts as none, and images past the third are dropped.
        int count = images == null ? 0 : Math.min(images.size(), IMAGE_IDS.length);
        convertView.findViewById(R.id.img_list_layout).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        int gap = context.getResources().getDimensionPixelSize(R.dimen.DIMEN_20PX);
        // Three squares and four gaps share the width: for screenWidth 1080 and a 20 px gap, (1080
        // - 80) / 3 = 333 px per side.
        int side = (screenWidth - gap * 4) / 3;
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            ImageView image = (ImageView) convertView.findViewById(IMAGE_IDS[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            params.rightMargin = gap;
            image.setLayoutParams(params);
            // Unused slots become INVISIBLE, not GONE, so they keep their space and the shown
            // images stay the same size. With count 0 the whole strip is already hidden above.
            image.setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
            if (i < count) {
                AppImageUtils.setNewsItemImage(context, images.get(i), image, ImageOptionsUtils.getListOptions(1),
                        R.drawable.loading_more_default_bg);
            }
        }
        return convertView;
    }
}
