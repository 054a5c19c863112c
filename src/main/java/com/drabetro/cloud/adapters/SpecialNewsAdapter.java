package com.drabetro.cloud.adapters;

import android.content.Context;
import android.widget.ListView;

import com.drabetro.cloud.entities.NewItem;

import java.util.List;

/**
 * The articles of a special under its tags: a tag's title row (an item holding only the tag as
 * its title) heads that tag's news rows.
 */
public class SpecialNewsAdapter extends SectionNewsAdapter {

    public SpecialNewsAdapter(Context context, List<NewItem> list, List<String> tags, ListView listView) {
        super(context, list, 0, tags, listView);
    }

    /**
     * Shows these rows: each tag's title row followed by its articles. The special's type (1 with
     * a tag grid above the list, 2 without) does not change the rows.
     */
    public void setData(Context context, List<NewItem> list, List<String> tags, int specialType) {
        setRows(list, tags);
    }
}
