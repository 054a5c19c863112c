package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drabetro.cloud.activities.broken.BrokeBannerDetailActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeMapActivity;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.wondertek.cj_yun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.CmsServer;

/**
 * Citizen tips against the stub server: the tab with its categories and pages, a tip's detail,
 * my tips, sending a tip with its media, the column page with its hotline and the editor's map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class BrokeTest {

    private Context app;
    private CmsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CmsServer.shared();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the positive button of the dialog on screen. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alertdialog_certain).performClick();
    }

    /** The seed's category of the given id, as the client reads the menu. */
    private BrokeMenuEntity.BrokeMenuItem seedCategory(String id) {
        BrokeMenuEntity menu = JSON.parseObject("{\"list\":" + server.getStore().list("broke_menu").toJSONString() + "}",
                BrokeMenuEntity.class);
        for (BrokeMenuEntity.BrokeMenuItem item : menu.getList()) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        throw new AssertionError("no category " + id);
    }

    @Test
    public void columnPageCallsItsHotlineOnceCallsAreAllowed() throws Exception {
        BrokeMenuEntity.BrokeMenuItem traffic = seedCategory("1");
        Activity column = AppStart.start(new Intent(app, BrokeBannerDetailActivity.class).putExtra("menuItem", traffic));
        assertEquals("Traffic", text(column, R.id.broke_banner_title));
        assertEquals(traffic.getDesc(), text(column, R.id.broke_banner_description));
        assertEquals("0710-1234501", text(column, R.id.broke_banner_phone));

        // Refused: the call is not placed and the settings hint shows.
        column.findViewById(R.id.broke_banner_call).performClick();
        confirm();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(column).getNextStartedActivity().getAction());
        column.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(column).getNextStartedActivity());
        assertEquals(app.getString(R.string.callphone_perm_dialog_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_message)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        column.findViewById(R.id.broke_banner_call).performClick();
        confirm();
        Intent call = shadowOf(column).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0710-1234501", call.getDataString());
    }

    @Test
    public void mapPageAnswersThePlacePicked() throws Exception {
        Activity map = AppStart.start(new Intent(app, NewsBrokeMapActivity.class));
        WebView page = map.findViewById(R.id.newsbrokemap_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "pages/broke/map?title="));

        // The served page offers the seed's places as the app's answer addresses.
        String html;
        try (InputStream in = new URL(server.getBaseUrl() + "pages/broke/map").openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("href=\"drabetro://?lat=30.33&amp;lng=112.24&amp;address=Riverton\""));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "drabetro://?lat=30.1&lng=112.9&address=Lakeside%20Road");
        assertTrue(map.isFinishing());
        Intent answer = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("Lakeside Road", answer.getStringExtra("address"));
        assertEquals("30.1", answer.getStringExtra("lat"));
        assertEquals("112.9", answer.getStringExtra("lng"));
    }
}
