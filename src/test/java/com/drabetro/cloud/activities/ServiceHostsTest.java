/*
 * Tests for the screens that host a menu or service fragment in the personal_new container. Each
 * host is built straight from an Intent, carrying either the MenuEntity extra or
 * NewServiceActivity's local/from/name extras. Checks cover which fragment is hosted, the title
 * text, whether the header is visible, and whether the screen finishes. For web pages, the
 * ShadowWebView of the hosted LinkFragment is inspected and its history faked. Hosts built here
 * are not added to PlatformTestSupport's started list.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.fragments.BrokeTabFragment;
import com.drabetro.cloud.fragments.NewsContainers;
import com.drabetro.cloud.fragments.LinkFragment;
import com.wondertek.cj_yun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.CmsServer;

/**
 * The hosts that open a menu or a service in a screen of their own: ServerActivity and
 * FindNewsContainersActivity with the menu entity their callers hand on, NewServiceActivity with
 * the extras ServiceNavigator gives it. The modules they host come into the build with their own
 * areas; a test of a module's host runs once that module is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHostsTest {

    /**
     * Bounded by ServerActivity because NewServiceActivity and FindNewsContainersActivity are
     * passed as well. setup runs the host through to visible, and idle then runs posted
     * main-thread work such as fragment transactions.
     */
    private static <T extends ServerActivity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        T host = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static Intent menuIntent(MenuEntity menu) {
        return new Intent().putExtra("MenuEntity", menu);
    }

    /** A menu of the seed's start menus, as the client reads it. */
    private static MenuEntity seedMenu(String name) throws Exception {
        // Turns each seed menu into JSON text and back into a MenuEntity, so fields map the same
        // way as in the client. Throws when no menu has that name.
        for (Object menu : CmsServer.shared().getStore().object("menus").getJSONArray("menu")) {
            MenuEntity entity = JSON.parseObject(JSON.toJSONString(menu), MenuEntity.class);
            if (name.equals(entity.getName())) {
                return entity;
            }
        }
        throw new AssertionError("no seed menu " + name);
    }

    /**
     * Null when the host put no fragment in that container.
     */
    private static Object hosted(ServerActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.personal_new);
    }

    private static String text(ServerActivity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void linkMenuShowsItsPageWithBackThroughItsHistory() throws Exception {
        String url = CmsServer.shared().getBaseUrl() + "pages/services";
        MenuEntity menu = new MenuEntity(4, "Services", "link");
        menu.setUrl(url);
        ServerActivity host = start(ServerActivity.class, menuIntent(menu));

        ShadowWebView page = shadowOf(((LinkFragment) hosted(host)).getWebView());
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals("Services", text(host, R.id.tv_title));
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_indicatorleft).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.close_text).getVisibility());

        // A link followed in the page: close shows, back walks the history and the screen stays.
        page.setCanGoBack(true);
        // The page reports history and fires its load callbacks, then a second page loads. That
        // shows the close button, and back calls goBack once instead of finishing.
        page.performSuccessfulPageLoadClientCallbacks();
        ((LinkFragment) hosted(host)).getWebView().loadUrl(CmsServer.shared().getBaseUrl() + "pages/article");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.close_text).getVisibility());
        host.findViewById(R.id.tx_indicatorright).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(host.isFinishing());

        // Close finishes the screen even though the page still has history.
        host.findViewById(R.id.close_text).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void webServiceOpensItsPage() throws Exception {
        String url = CmsServer.shared().getBaseUrl() + "pages/services";
        // local set to "false" with a from URL makes the host load that URL in a LinkFragment
        // titled by name.
        Intent intent = new Intent().putExtra("local", "false").putExtra("from", url).putExtra("name", "City services");
        NewServiceActivity host = start(NewServiceActivity.class, intent);

        assertEquals(url, shadowOf(((LinkFragment) hosted(host)).getWebView()).getLastLoadedUrl());
        assertEquals("City services", text(host, R.id.tv_title));

        // No history: back closes the screen.
        host.findViewById(R.id.tx_indicatorright).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void menuWithoutScreenShowsFailureAndCloses() {
        // An app menu that matches no module gives the request-fail toast, and the host finishes
        // during setup.
        ServerActivity host = start(ServerActivity.class, menuIntent(new MenuEntity(9, "News", "app")));

        assertEquals(host.getString(R.string.requestfail), ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }

    @Test
    public void seedAppMenuOpensItsModule() throws Exception {
        // The seed's Tips menu hosts a BrokeTabFragment with the host's header hidden.
        ServerActivity host = start(ServerActivity.class, menuIntent(seedMenu("Tips")));

        assertTrue(hosted(host) instanceof BrokeTabFragment);
        // The module draws its own header.
        assertEquals(View.GONE, host.findViewById(R.id.in).getVisibility());
    }

    @Test
    public void findMenuShowsItsChannels() throws Exception {
        // FindNewsContainersActivity hosts NewsContainers under its own visible header, titled
        // with the menu name.
        ServerActivity host = start(FindNewsContainersActivity.class, menuIntent(seedMenu("News")));

        assertTrue(hosted(host) instanceof NewsContainers);
        assertEquals("News", text(host, R.id.tv_title));
        assertEquals(View.VISIBLE, host.findViewById(R.id.in).getVisibility());
    }
}
