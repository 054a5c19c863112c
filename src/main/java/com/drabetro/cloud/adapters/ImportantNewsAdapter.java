/*
 * Backs an expandable list with two parallel lists: groups holds each group's title and
 * childGroups the news at the same index, so childGroups needs an entry for every group index.
 * Group and child rows are recycled and filled by bindGroupTitle and bindChild; subclasses can
 * swap the child layout and binding through getChildLayoutId and bindChild. The GroupStateAdapter
 * methods tell ExListViewLoadView which groups are open and which header state fits a row, and
 * fill its header through the same bindGroupTitle as a group row.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drabetro.cloud.entities.ImportantNewsEntity.ImportantNewsItem;
import com.drabetro.cloud.views.ExListViewLoadView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * The important news as groups (title rows in the theme colour) and their news rows (title, time
 * and source). It keeps which groups are open for ExListViewLoadView, which pins the title of the
 * group on top over the list.
 */
public class ImportantNewsAdapter extends BaseExpandableListAdapter implements ExListViewLoadView.GroupStateAdapter {

    /** What the rows look like: the colour of the group titles and the options of thumbnails. */
    public static class Config {
        public final int themeColor;
        public final DisplayImageOptions imageOptions;

        public Config(int themeColor, DisplayImageOptions imageOptions) {
            this.themeColor = themeColor;
            this.imageOptions = imageOptions;
        }
    }

    /**
     * Held as the caller passed them, not copied.
     */
    protected final List<String> groups;
    protected final List<List<ImportantNewsItem>> childGroups;
    protected final Config config;
    protected final Context context;
    /**
     * Maps group position to the value last passed to setGroupExpanded; a group never set reads as
     * 0, closed.
     */
    private final SparseIntArray groupStates = new SparseIntArray();

    public ImportantNewsAdapter(List<String> groups, List<List<ImportantNewsItem>> childGroups, Config config,
                                Context context) {
        this.groups = groups;
        this.childGroups = childGroups;
        this.config = config;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childGroups.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ImportantNewsItem getChild(int groupPosition, int childPosition) {
        return childGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are bare positions and child ids repeat across groups, since each group's first child is
     * 0, so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_important_group, parent, false);
        }
        bindGroupTitle(convertView, groupPosition);
        return convertView;
    }

    private void bindGroupTitle(View groupView, int groupPosition) {
        TextView title = (TextView) groupView.findViewById(R.id.important_group_title);
        title.setText(groups.get(groupPosition));
        title.setTextColor(config.themeColor);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            // The layout comes from getChildLayoutId, so a subclass that changes it must also
            // override bindChild if its views differ.
            convertView = LayoutInflater.from(context).inflate(getChildLayoutId(), parent, false);
        }
        bindChild(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    protected int getChildLayoutId() {
        return R.layout.adp_important_child;
    }

    /**
     * The info line is the time alone when the source is null, else the time, two spaces and the
     * source; for example "09:30" and "Desk" give "09:30  Desk".
     */
    protected void bindChild(View childView, ImportantNewsItem item) {
        ((TextView) childView.findViewById(R.id.important_child_title)).setText(item.getTitle());
        ((TextView) childView.findViewById(R.id.important_child_info)).setText(
                item.getSource() == null ? item.getCreated() : item.getCreated() + "  " + item.getSource());
    }

    /** 1 for an open group, 0 for a closed one. */
    @Override
    public int getGroupState(int groupPosition) {
        return groupStates.get(groupPosition, 0);
    }

    @Override
    public void setGroupExpanded(int groupPosition, int expanded) {
        // Whatever value is given is stored, but getChildState only compares it with 0.
        groupStates.put(groupPosition, expanded);
    }

    /**
     * The pinned title over a row: 0 hidden (over a closed group's title), 2 pushed up by the next
     * group (over a group's last row), else 1 pinned.
     */
    @Override
    public int getChildState(int groupPosition, int childPosition) {
        // Positions outside the group list, such as -1 above the first group, get a hidden header.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        // The last-row test runs before the closed test, so in a group with no children the title
        // row, childPosition -1, equals the last index -1 and gets 2 even when the group is
        // closed.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        }
        // Here childPosition -1 is read as the group's own title row.
        if (childPosition == -1 && getGroupState(groupPosition) == 0) {
            return 0;
        }
        // For example, row 2 of five in any group, or the title row of an open group, gets 1.
        return 1;
    }

    @Override
    public void applyHeaderAlpha(View headerView, int groupPosition, int childPosition, int alpha) {
        // The header is filled like a group row, so it must contain important_group_title; alpha
        // runs from 0 to 255 and is scaled to 0 to 1, so 128 gives about 0.5.
        bindGroupTitle(headerView, groupPosition);
        headerView.setAlpha(alpha / 255f);
    }
}
