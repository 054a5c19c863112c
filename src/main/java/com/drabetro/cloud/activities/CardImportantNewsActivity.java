/*
 * Shows the important-news groups as cards, and opens a tapped story in the detail screen as a
 * single-item list, so the detail screen receives no neighbouring stories.
 */
package com.drabetro.cloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.drabetro.cloud.adapters.ImportantNewsCardAdapter;
import com.drabetro.cloud.adapters.ImportantNewsAdapter;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;

import java.util.ArrayList;
import java.util.List;

public class CardImportantNewsActivity extends ImportantNewsActivity {

    @Override
    protected ImportantNewsAdapter createAdapter() {
        // Same group and child lists as the parent, drawn by the card adapter instead.
        return new ImportantNewsCardAdapter(groups, childGroups, adapterConfig, this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Recolors the tapped row as already read.
        NewsReadedUtils.setItemTextColor(this, v);
        // The converted item supplies the app id and the item passed to the detail screen.
        NewItem newItem = ActivityUtils.importantNewsToNewItem(childGroups.get(groupPosition).get(childPosition));
        int modelId = newItem.getAppid();
        Bundle extras = new Bundle();
        NewsItemEntity entity = new NewsItemEntity();
        // The groups are stored back to back in newsItems. For example, with 3 items in group 0
        // and 2 in group 1, group 2 child 1 is at 3+2+1 = 6.
        int pos = flatPosition(groupPosition, childPosition);
        // The detail screen gets a list holding only the tapped item, at position 0.
        List<NewItem> lists = new ArrayList<>();
        lists.add(newsItems.get(pos));
        entity.setPosition(0);
        entity.setLists(lists);
        extras.putSerializable("entity", entity);
        Intent intent = new Intent();
        ActivityUtils.startNewsDetailActivity(this, modelId, intent, extras, newItem, true);
        // Returning true marks the click as handled.
        return true;
    }

}
