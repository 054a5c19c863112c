package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.PersonalServiceItemEntity;
import com.drabetro.cloud.views.PersonalView;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal page: its parts as titled sections of news (a part's title row is an item holding
 * only the part's name, as in a special), with the service grid as one row at serviceOffset (none when it is
 * negative or there are no services). Taps in the grid go to the ListItemListener.
 */
public class PersonalAdapter extends SectionNewsAdapter {
    private final PersonalView.ListItemListener listener;
    private final List<PersonalServiceItemEntity> services = new ArrayList<>();
    private int serviceOffset;

    public PersonalAdapter(Context context, List<NewItem> list, int listId, int serviceOffset,
                           PersonalView.ListItemListener listener, ListView listView) {
        super(context, list, listId, titles(list), listView);
        this.serviceOffset = serviceOffset;
        this.listener = listener;
    }

    /** Shows these news rows, and these services as the grid row at serviceOffset. */
    public void setData(Context context, List<NewItem> list, List<PersonalServiceItemEntity> services,
                        int serviceOffset) {
        this.services.clear();
        if (services != null) {
            this.services.addAll(services);
        }
        this.serviceOffset = serviceOffset;
        setRows(list, titles(list));
    }

    /** The names of the parts: the titles of the items that are no articles. */
    private static List<String> titles(List<NewItem> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getContentid() == null) {
                titles.add(list.get(i).getTitle());
            }
        }
        return titles;
    }

    private boolean hasGrid() {
        return serviceOffset >= 0 && serviceOffset <= dataList.size() && !services.isEmpty();
    }

    private boolean isGrid(int position) {
        return hasGrid() && position == serviceOffset;
    }

    @Override
    public int getCount() {
        return dataList.size() + (hasGrid() ? 1 : 0);
    }

    /** The news item of a row; null for the grid row. */
    @Override
    public NewItem getItem(int position) {
        if (isGrid(position)) {
            return null;
        }
        return dataList.get(hasGrid() && position > serviceOffset ? position - 1 : position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isGrid(position) ? sectionTitleType() + 1 : super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return !isGrid(position) && super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isGrid(position)) {
            return super.getView(position, convertView, parent);
        }
        PersonalView grid = convertView instanceof PersonalView ? (PersonalView) convertView : new PersonalView(context);
        grid.setListItemListener(listener);
        grid.setServices(services);
        return grid;
    }
}
