package com.drabetro.listvideoplayer;

import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Scroll listener of a news list: pauses image loading while the list scrolls or flings (as
 * asked), and stops the row's video once its row has scrolled out of sight.
 */
public class ListVideoScrollListener extends PauseOnScrollListener {
    private final AbsListView listView;

    public ListVideoScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
                                   AbsListView listView) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
        this.listView = listView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        int playing = manager.getPlayingPosition();
        if (playing < 0 || !manager.isPlayingInList(listView)) {
            return;
        }
        int headers = listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
        int row = playing + headers;
        if (row < firstVisibleItem || row >= firstVisibleItem + visibleItemCount) {
            manager.stopVideo();
        }
    }
}
