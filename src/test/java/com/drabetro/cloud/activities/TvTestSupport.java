package com.drabetro.cloud.activities;

import static org.junit.Assert.assertNotNull;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.adapters.TvProgramAdapter;
import com.drabetro.cloud.entities.TvLivesDetailEntity.ContentItem;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import org.robolectric.RuntimeEnvironment;

/** What the TV, radio and live room tests share: the channels, a list's own adapter, a replay. */
final class TvTestSupport {

    private TvTestSupport() {
    }

    /** The TV and radio channels as the client reads them from the stub server. */
    static TvLivesEntity channels() {
        TvLivesEntity[] lives = new TvLivesEntity[1];
        CTMediaCloudRequest.getInstance().requestTvBroadcast(TvLivesEntity.class,
                new CmsSubscriber<TvLivesEntity>(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onSuccess(TvLivesEntity data) {
                        lives[0] = data;
                    }
                });
        AppStart.waitFor(() -> lives[0] != null);
        assertNotNull(lives[0].getStream());
        assertNotNull(lives[0].getRadio());
        return lives[0];
    }

    /** The adapter a list was given, without the list's header and footer wrapper. */
    @SuppressWarnings("unchecked")
    static <T extends ListAdapter> T adapter(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        return (T) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                : adapter);
    }

    /**
     * The schedule's row of the first programme that has ended and can be played again; before
     * today's first replay, the days before are pulled in.
     */
    static int replayRow(PullToRefreshListView schedule) {
        ListView listView = schedule.getRefreshableView();
        if (firstReplay(adapter(listView)) < 0) {
            schedule.doPullRefreshing(true, 0);
            AppStart.waitFor(() -> firstReplay(adapter(listView)) >= 0);
        }
        return firstReplay(adapter(listView));
    }

    private static int firstReplay(TvProgramAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            ContentItem item = adapter.getItem(i);
            if (item.getName() != null && !item.isPlaying() && item.getVideo_url() != null
                    && !item.getVideo_url().isEmpty()) {
                return i;
            }
        }
        return -1;
    }
}
