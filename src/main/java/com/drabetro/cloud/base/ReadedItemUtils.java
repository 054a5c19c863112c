package com.drabetro.cloud.base;

import android.content.Context;

import com.drabetro.cloud.database.NewsReadedUtils;
import com.drabetro.cloud.entities.NewReadedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The content ids of the articles read, as NewsReadedUtils keeps them; the lists mark a row read
 * once, only when its id is not among them.
 */
public class ReadedItemUtils {
    private static ReadedItemUtils instance;

    public static synchronized ReadedItemUtils getInstance() {
        if (instance == null) {
            instance = new ReadedItemUtils();
        }
        return instance;
    }

    /** The content ids of every article marked read. */
    public List<String> getAllReadStrings(Context context) {
        List<String> ids = new ArrayList<>();
        List<NewReadedItem> items = NewsReadedUtils.getReadedList(context);
        if (items != null) {
            for (NewReadedItem item : items) {
                ids.add(item.getContentid());
            }
        }
        return ids;
    }
}
