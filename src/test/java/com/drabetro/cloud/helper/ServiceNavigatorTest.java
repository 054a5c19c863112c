/*
 * Drives ServiceNavigator.jump from a bare Robolectric activity and checks what it produces for
 * four kinds of entry: a local fragment, a local activity, a web page and an unknown one. Each
 * test calls jump and then reads the intent the caller queued. The helper next turns that intent
 * into a running host and idles the main looper. The helper hosted then reads the fragment placed
 * in personal_new. The caller is rebuilt before every test, so intents started in one test do not
 * reach the next.
 */
package com.drabetro.cloud.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drabetro.cloud.fragments.LinkFragment;
import com.wondertek.cj_yun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CmsServer;

/**
 * Opening a service from a service grid: ServiceNavigator maps the entry's "from" through
 * res/xml/service_list and PersonalToActivity hosts what it opens. These run once ServiceNavigator
 * and PersonalToActivity are in the build (they wait for the module fragments that
 * PersonalToActivity names), so they reach them by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNavigatorTest {

    /**
     * Expected class name of the host activity that fragment and web services open in.
     */
    private static final String PERSONAL_TO = "com.drabetro.cloud.activities.PersonalToActivity";

    private Activity caller;

    @Before
    public void startCaller() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void jump(String name, String from, String local, boolean isService) throws Exception {
        // All arguments pass through unchanged; local is the text "true" or "false", not a
        // boolean.
        ServiceNavigator.jump(caller, name, from, local, isService);
    }

    /** The screen started by the last jump from activity, created and shown. */
    @SuppressWarnings("unchecked")
    private static FragmentActivity next(Activity activity) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees the
        // next start instead.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Building the class the intent names, with that intent, lets the host read its extras as
        // a real launch would; the cast holds only when that class is a FragmentActivity.
        FragmentActivity host = Robolectric.buildActivity(
                (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Idling runs work posted to the main looper, such as pending fragment transactions, so
        // hosted can find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static Fragment hosted(FragmentActivity host) {
        // Null when no fragment sits in the personal_new container.
        return host.getSupportFragmentManager().findFragmentById(R.id.personal_new);
    }

    @Test
    public void gridEntryOpensItsFragmentInPersonalTo() throws Exception {
        // The grid of all services is itself a local fragment service.
        jump("All services", "service", "true", false);
        // jump only queues an intent; next opens it so the hosted fragment and title can be
        // checked.
        FragmentActivity host = next(caller);
        assertEquals(PERSONAL_TO, host.getClass().getName());
        assertEquals("com.drabetro.cloud.fragments.ServiceFragment", hosted(host).getClass().getName());
        assertEquals("All services", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());

        // The grid lives in the hosted fragment's view, which exists only after next has set up
        // and idled the host.
        GridView grid = (GridView) hosted(host).getView().findViewById(R.id.service_grid);
        assertEquals("Report a problem", grid.getAdapter().getItem(0));
        // Clicking position 0 with a null view runs the grid's item listener for the first entry.
        // That listener must start a second PersonalToActivity carrying the entry's fragment
        // class, local flag and name as extras.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PERSONAL_TO, intent.getComponent().getClassName());
        assertEquals("com.drabetro.cloud.fragments.BrokeTabFragment", intent.getStringExtra("classname"));
        assertEquals("true", intent.getStringExtra("local"));
        assertEquals("Report a problem", intent.getStringExtra("name"));
    }

    @Test
    public void activityServiceOpensDirectly() throws Exception {
        // An entry that maps to an activity is started straight from the caller, with no
        // PersonalToActivity host, so its intent is read from caller.
        jump("Shake", "shake", "true", false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.drabetro.cloud.activities.ShakeActivity", intent.getComponent().getClassName());
        assertEquals("Shake", intent.getStringExtra("name"));
    }

    @Test
    public void webServiceOpensItsPage() throws Exception {
        // The page address is built on the test CMS server's base URL, so the loaded URL can be
        // compared with exactly what was passed in.
        String url = CmsServer.shared().getBaseUrl() + "pages/services";
        // Here from holds the URL itself and local is "false", which leads to a LinkFragment host.
        jump("City services", url, "false", false);
        FragmentActivity host = next(caller);
        assertEquals(PERSONAL_TO, host.getClass().getName());
        assertEquals(url, shadowOf(((LinkFragment) hosted(host)).getWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_indicatorleft).getVisibility());

        // An account's web service opens in NewServiceActivity.
        jump("City services", url, "false", true);
        // Only isService differs from the first call, so that flag alone picks the host.
        assertEquals("com.drabetro.cloud.activities.NewServiceActivity",
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownServiceShowsFailure() throws Exception {
        // An unmatched from starts nothing, leaving the caller's queue empty, and shows the
        // requestfail string as the latest toast.
        jump("Bus times", "bus", "true", false);
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertEquals(caller.getString(R.string.requestfail), ShadowToast.getTextOfLatestToast());
    }
}
