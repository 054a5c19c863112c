/*
 * Each child row uses the card layout. After the parent binds its fields, a summary and a
 * thumbnail are added. The thumbnail is hidden when the item has no thumb URL; otherwise the
 * shared image loader loads it with the config's image options.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.entities.ImportantNewsEntity.ImportantNewsItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * The important news of the card home: each news row a card with its thumbnail and summary.
 */
public class ImportantNewsCardAdapter extends ImportantNewsAdapter {

    public ImportantNewsCardAdapter(List<String> groups, List<List<ImportantNewsItem>> childGroups, Config config,
                                    Context context) {
        super(groups, childGroups, config, context);
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.adp_important_card_child;
    }

    @Override
    protected void bindChild(View childView, ImportantNewsItem item) {
        // The parent binds the fields it knows of first, and this method only adds the card's
        // extra views.
        super.bindChild(childView, item);
        ((TextView) childView.findViewById(R.id.important_child_summary)).setText(item.getSummary());
        ImageView thumb = (ImageView) childView.findViewById(R.id.important_child_thumb);
        // Visibility is set in both branches, so a view first bound to an item without a thumb
        // shows the thumb again when bound to one that has it.
        if (StringUtils.isEmpty(item.getThumb())) {
            thumb.setVisibility(View.GONE);
        } else {
            thumb.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.getThumb(), thumb, config.imageOptions);
        }
    }
}
