/*
 * Checks whether a like record exists in the "zans" table, either by URL or by content id with an
 * optional site id. Both checks build a parameterised where clause and hand it to
 * DatabaseOperator's exists call with the given executor.
 */
package com.drabetro.cloud.helper;

import android.content.Context;

import com.drabetro.cloud.database.DatabaseOperator;
import com.drabetro.cloud.entities.ZanData;
import com.cmstopcloud.librarys.database.DatabaseExecutor;
import com.cmstopcloud.librarys.utils.StringUtils;

public class ZanDbUtil {
    public static boolean hasZanByUrl(Context context, DatabaseExecutor<ZanData> zanDataAIDbExecutor, String url) {
        // The value is bound through the ? placeholder, so it is never spliced into the SQL text.
        String where = " where url = ?";
        String[] args = new String[]{url};
        return DatabaseOperator.getInstance(context).exists(zanDataAIDbExecutor, ZanData.class, "zans", where, args);
    }

    public static boolean hasZanByContent(Context context, DatabaseExecutor<ZanData> zanDataAIDbExecutor, String contentId, String siteId) {
        String where;
        // With an empty site id the match is on content id alone, so a like from any site with
        // that content id counts.
        if (StringUtils.isEmpty(siteId)) {
            where = " where contentid = ?";
        } else {
            where = " where contentid = ? and siteid = ?";
        }
        // The argument count must match the placeholders chosen above: one for content id only,
        // two when a site id is given.
        String[] args = StringUtils.isEmpty(siteId) ? new String[]{contentId} : new String[]{contentId, siteId};
        return DatabaseOperator.getInstance(context).exists(zanDataAIDbExecutor, ZanData.class, "zans", where, args);
    }
}
