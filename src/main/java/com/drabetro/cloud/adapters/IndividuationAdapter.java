/*
 * Each block of a personalised feed becomes one list row, and its children are built fresh on
 * every getView. Article blocks get nested news rows, account blocks get rows with a follow
 * button, and service blocks get a four-column grid of cells. typeOf picks the kind from which
 * list the block carries. Every child tap goes to the optional ChildActionListener with the
 * block's position and the child's position. An article tap records the read state before it is
 * reported.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.IndividuationListEntity;
import com.drabetro.cloud.entities.IndividuationService;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.PlatformDetailEntity;
import com.wondertek.cj_yun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks of the personalised feed, one row each under its title: articles (shown as news
 * rows, marked read once tapped), public accounts to follow (with a follow button while not
 * followed) or services (a grid of names). Taps go to the {@link ChildActionListener}.
 */
public class IndividuationAdapter extends BaseAdapter {
    /** The kinds of block, as the listener hears them. */
    public static final int TYPE_SERVICE = 1;
    public static final int TYPE_ARTICLE = 2;
    public static final int TYPE_PLATFORM = 3;
    /**
     * Cells per row in the service grid. It is also the row's weight sum, so each cell gets one
     * quarter of the width.
     */
    private static final int SERVICE_COLUMNS = 4;

    /** Told of a tap in a block: on its child at childPosition, or on that account's follow button. */
    public interface ChildActionListener {
        /**
         * type is one of the TYPE_ constants, and isFollow is true only for the follow button of
         * an account row.
         */
        void onChildAction(int type, View v, int parentPosition, int childPosition, boolean isFollow);
    }

    private final Context context;
    /**
     * Passed on to the NewsListAdapter that draws the article rows.
     */
    private final ListView listView;
    /**
     * The adapter keeps its own copy of the blocks. The constructor and updateData copy the
     * caller's list, so later changes to that list only show after the next updateData.
     */
    private final List<IndividuationListEntity> data = new ArrayList<>();
    private ChildActionListener childActionListener;

    public IndividuationAdapter(Context context, List<IndividuationListEntity> list, ListView listView) {
        this.context = context;
        this.listView = listView;
        if (list != null) {
            data.addAll(list);
        }
    }

    public void setChildActionListener(ChildActionListener listener) {
        childActionListener = listener;
    }

    /**
     * Replaces every block, and a null list leaves the adapter empty.
     */
    public void updateData(Context context, List<IndividuationListEntity> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<IndividuationListEntity> getData() {
        return data;
    }

    /** The kind of a block, by what it holds. */
    public static int typeOf(IndividuationListEntity block) {
        // Accounts are checked first, so a block that has accounts counts as a platform block even
        // if it also has services or articles. A block with neither accounts nor services is an
        // article block, and its article list may be null.
        if (block.getCtmedia() != null) {
            return TYPE_PLATFORM;
        }
        return block.getService() != null ? TYPE_SERVICE : TYPE_ARTICLE;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public IndividuationListEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The rows are blocks; their children take the taps. */
    @Override
    public boolean isEnabled(int position) {
        // Whole rows report disabled, so the ListView neither selects nor clicks them. Only the
        // child views, each with its own listener, react to taps.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the outer frame is reused. Its children are removed and rebuilt below, so a
        // recycled row never keeps another block's items.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_individuation_block, parent, false);
        }
        IndividuationListEntity block = data.get(position);
        ((TextView) convertView.findViewById(R.id.individuation_block_title)).setText(block.getTitle());
        LinearLayout items = (LinearLayout) convertView.findViewById(R.id.individuation_block_items);
        items.removeAllViews();
        switch (typeOf(block)) {
            case TYPE_PLATFORM:
                // Each account gets its own row, and its index in the list is the child position
                // that is reported.
                for (int i = 0; i < block.getCtmedia().size(); i++) {
                    items.addView(accountView(items, position, i, block.getCtmedia().get(i)));
                }
                break;
            case TYPE_SERVICE:
                addServices(items, position, block.getService());
                break;
            default:
                addArticles(items, position, block.getLists());
                break;
        }
        return convertView;
    }

    private void addArticles(LinearLayout items, final int parentPosition, List<NewItem> articles) {
        if (articles == null) {
            return;
        }
        // A NewsListAdapter is built here only to draw article rows in the news list's styles. It
        // is handed a null convertView each time, so every row is a new view.
        NewsListAdapter rows = new NewsListAdapter(context, articles, listView);
        for (int i = 0; i < articles.size(); i++) {
            final NewItem article = articles.get(i);
            final int childPosition = i;
            View row = rows.getView(i, null, items);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When markReaded returns false, the entity itself is flagged as read (1), so
                    // the row keeps the read colour if it is drawn again.
                    if (!NewsReadedUtils.markReaded(context, article.getContentid())) {
                        article.setIsReaded(1);
                    }
                    // The tapped row is recoloured at once, without waiting for the list to
                    // redraw.
                    NewsReadedUtils.setItemTextColor(context, v);
                    notifyAction(TYPE_ARTICLE, v, parentPosition, childPosition, false);
                }
            });
            items.addView(row);
        }
    }

    private View accountView(LinearLayout items, final int parentPosition, final int childPosition,
                             PlatformDetailEntity account) {
        View row = LayoutInflater.from(context).inflate(R.layout.adp_individuation_account, items, false);
        ((TextView) row.findViewById(R.id.individuation_account_name)).setText(account.getAccountName());
        ((TextView) row.findViewById(R.id.individuation_account_desc)).setText(account.getDesc());
        AppImageUtils.setNewsItemImage(context, account.getAvatar(),
                (ImageView) row.findViewById(R.id.individuation_account_avatar),
                ImageOptionsUtils.getListOptions(9), R.drawable.loading_default_bg_1v1);
        View follow = row.findViewById(R.id.individuation_account_follow);
        // The follow button shows unless issubscribed is exactly the string "1". Null or any other
        // value counts as not followed.
        follow.setVisibility("1".equals(account.getIssubscribed()) ? View.GONE : View.VISIBLE);
        // The follow button and the row report the same type and positions, and only isFollow
        // tells them apart.
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAction(TYPE_PLATFORM, v, parentPosition, childPosition, true);
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAction(TYPE_PLATFORM, v, parentPosition, childPosition, false);
            }
        });
        return row;
    }

    /**
     * services is not null here, because getView calls this only when typeOf found a service list.
     */
    private void addServices(LinearLayout items, final int parentPosition, List<IndividuationService> services) {
        LinearLayout row = null;
        for (int i = 0; i < services.size(); i++) {
            // A new horizontal row starts at every multiple of four. With 6 services, cells 0–3
            // fill the first row and cells 4–5 fill half of the second, since its weight sum is
            // still 4.
            if (i % SERVICE_COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setWeightSum(SERVICE_COLUMNS);
                items.addView(row);
            }
            TextView cell = (TextView) LayoutInflater.from(context).inflate(R.layout.view_grid_cell, row, false);
            // Width 0 with weight 1 gives each cell an equal share of the weight sum, and the
            // inflated height is kept.
            cell.setLayoutParams(new LinearLayout.LayoutParams(0, cell.getLayoutParams().height, 1));
            cell.setText(services.get(i).getName());
            final int childPosition = i;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyAction(TYPE_SERVICE, v, parentPosition, childPosition, false);
                }
            });
            // row is never null here, because i == 0 always creates the first row.
            row.addView(cell);
        }
    }

    /**
     * With no listener set, the tap is dropped.
     */
    private void notifyAction(int type, View v, int parentPosition, int childPosition, boolean isFollow) {
        if (childActionListener != null) {
            childActionListener.onChildAction(type, v, parentPosition, childPosition, isFollow);
        }
    }
}
