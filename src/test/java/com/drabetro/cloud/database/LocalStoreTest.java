package com.drabetro.cloud.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabetro.cloud.entities.CollectData;
import com.drabetro.cloud.helper.CollectStatusHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local store as the detail screens use it: collecting an article and taking it back, and
 * marking it read.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void collectsUncollectsAndMarksRead() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseProvider<CollectData> collectStore = new DatabaseProvider<>(context);
        CollectData article = new CollectData("5001", "Council approves new river bridge", "Report 1", "", 1, 0, 11,
                "", "http://127.0.0.1/pages/article?contentid=5001", "", "10033");

        DatabaseOperator.getInstance(context).insert(collectStore, article);
        assertTrue(CollectStatusHelper.isCollectedByContent(context, collectStore, "5001", "10033"));
        assertFalse(CollectStatusHelper.isCollectedByContent(context, collectStore, "5001", "10034"));

        // The bottom bar takes a collect back this way.
        DatabaseOperator.getInstance(context).updateObject(collectStore, article);
        assertFalse(CollectStatusHelper.isCollectedByContent(context, collectStore, "5001", "10033"));

        // markReaded answers whether the article had been read before.
        assertFalse(NewsReadedUtils.markReaded(context, "5001"));
        assertTrue(NewsReadedUtils.isReaded(context, "5001"));
        assertTrue(NewsReadedUtils.markReaded(context, "5001"));
        assertFalse(NewsReadedUtils.isReaded(context, "5002"));
    }
}
