/*
 * Checks under Robolectric that a PullToRefreshListView with scroll loading on asks its listener
 * for one page when the list is scrolled to its last row and comes to rest. It then checks that a
 * pull-up made while that page is pending asks for no second one, and that onPullUpRefreshComplete
 * returns the view's scroll to zero.
 */
package com.cmstopcloud.librarys.views.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The list that the paged screens load more with, by scrolling to its end or pulling it up. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    @Test
    public void aPullUpDuringALoadByScrollingAsksForNoSecondPage() {
        // setup() takes the activity through create, start and resume, so the view is attached
        // once it is set as the content.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView refresh = new PullToRefreshListView(screen);
        screen.setContentView(refresh);
        refresh.setScrollLoadEnabled(true);
        // A one-element array, because the anonymous listener cannot change an int local but can
        // change an array slot.
        final int[] loads = {0};
        refresh.setOnRefreshListener(new PullToRefreshBases.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBases<ListView> view) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBases<ListView> view) {
                loads[0]++;
            }
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("Row " + i);
        }
        ListView list = refresh.getRefreshableView();
        list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, rows));
        // Idling the main looper lets the adapter's rows be laid out before the selection jumps to
        // the last one.
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(rows.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Calling the scroll callback with SCROLL_STATE_IDLE acts as a scroll coming to rest at
        // the end of the list, which starts the first and only load.
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);

        long t = SystemClock.uptimeMillis();
        // The pull starts with a press at y=400, then ten moves of 30 px each reach 400 - 10*30 =
        // 100, so the drag is 300 px upward before the release at t+120.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 - i * 30, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Still one, because the load started by scrolling has not completed and the pull must not
        // start another.
        assertEquals(1, loads[0]);
        // The page comes in: the pulled list goes back into place.
        refresh.onPullUpRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        // A scrollY of zero means the pulled offset has been undone once the page is reported
        // complete.
        assertEquals(0, refresh.getScrollY());
    }
}
