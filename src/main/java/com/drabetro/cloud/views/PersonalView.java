/*
 * Each call to setServices clears the old rows and builds the grid again from the list, adding one
 * extra cell at the end for "more". All cells come from one item layout: every cell but the last
 * is bound to a service, and the last gets the "more" icon and text. Click handlers read
 * listItemListener when a tap happens, not when the cell is built, so a listener set after
 * setServices still gets the taps.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.PersonalServiceItemEntity;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * The service grid of the personal page: four cells a row, each a service's icon and name, and a
 * last cell "more" for the services that don't fit. Taps go to the {@link ListItemListener}.
 */
public class PersonalView extends LinearLayout {
    private static final int COLUMNS = 4;

    /** Told of a tap on a service or on "more". */
    public interface ListItemListener {
        void onServiceClick(View v, int postion, PersonalServiceItemEntity entity);

        void onMoreClick();
    }

    private ListItemListener listItemListener;

    public PersonalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setListItemListener(ListItemListener listener) {
        listItemListener = listener;
    }

    /** Shows these services, followed by the "more" cell. */
    public void setServices(List<PersonalServiceItemEntity> services) {
        removeAllViews();
        // The count includes the "more" cell. A null or empty list gives 1, so only "more" is
        // shown. Five services give 6 cells: a row of 4, then a row of 2.
        int count = (services == null ? 0 : services.size()) + 1;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at every multiple of COLUMNS. Since i starts at 0, a row always
            // exists before the first cell is added to it.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.view_personal_item, row, false);
            ImageView icon = (ImageView) cell.findViewById(R.id.personal_item_icon);
            TextView name = (TextView) cell.findViewById(R.id.personal_item_name);
            // Only indices below count - 1 are services. With a null list, count - 1 is 0, so
            // services.get is never called.
            if (i < count - 1) {
                bindService(cell, icon, name, i, services.get(i));
            } else {
                icon.setImageResource(R.drawable.personal_more);
                name.setText(R.string.personal_more);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listItemListener != null) {
                            listItemListener.onMoreClick();
                        }
                    }
                });
            }
            // Zero width with weight 1 shares each row evenly among its four slots.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The last row is filled up so its cells keep the grid's width.
        for (int i = count % COLUMNS; i > 0 && i < COLUMNS; i++) {
            // For 6 cells, count % COLUMNS is 2, so i takes the values 2 and 3 and two blank
            // spacers are added. A full last row (remainder 0) gets no spacers.
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
        }
    }

    /**
     * The position is the service's index in the list, which is also its cell index.
     */
    private void bindService(View cell, ImageView icon, TextView name, final int position,
                             final PersonalServiceItemEntity entity) {
        name.setText(entity.getName());
        AppImageUtils.setNewsItemImage(getContext(), entity.getIco(), icon,
                ImageOptionsUtils.getListOptions(9), R.drawable.loading_default_bg_1v1);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItemListener != null) {
                    listItemListener.onServiceClick(v, position, entity);
                }
            }
        });
    }
}
