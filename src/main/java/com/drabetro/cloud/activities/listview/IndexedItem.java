package com.drabetro.cloud.activities.listview;

/**
 * A name of an alphabetical list (IndexedListAdapter) and the letters it is sorted and indexed by.
 */
public class IndexedItem {
    private String name;
    private String sortLetters;

    public IndexedItem(String name, String sortLetters) {
        this.name = name;
        this.sortLetters = sortLetters;
    }

    public String getName() {
        return name;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
