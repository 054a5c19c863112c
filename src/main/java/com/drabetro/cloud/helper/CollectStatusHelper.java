/*
 * Reports whether an entry already exists in the local "collects" table, matched by content id
 * (optionally narrowed by site id) or by url, through DatabaseOperator.exists with a parameterized
 * where clause.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.entities.CollectData;
import com.cmstopcloud.librarys.database.DatabaseExecutor;
import com.cmstopcloud.librarys.utils.StringUtils;

public class CollectStatusHelper {

    public static boolean isCollectedByContent(Context context, DatabaseExecutor<CollectData> collectExecutor, String contentId, String shareSiteId) {
        // An empty shareSiteId drops the site filter, so the entry matches by content id alone
        // across every site.
        String where = StringUtils.isEmpty(shareSiteId) ? " where contentid = ?" : " where contentid = ? and siteid = ?";
        // Must stay in step with the where clause above: the number of values has to equal the
        // number of "?" placeholders, so an empty site id gives one value and a non-empty one
        // gives two.
        String[] values = StringUtils.isEmpty(shareSiteId) ? new String[]{contentId} : new String[]{contentId, shareSiteId};
        return DatabaseOperator.getInstance(context).exists(collectExecutor, CollectData.class, "collects", where, values);
    }

    public static boolean isCollectedByUrl(Context context, DatabaseExecutor<CollectData> collectExecutor, String url) {
        String where = " where url = ?";
        String[] values = new String[]{url};
        return DatabaseOperator.getInstance(context).exists(collectExecutor, CollectData.class, "collects", where, values);
    }
}
