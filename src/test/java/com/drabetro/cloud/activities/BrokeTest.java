package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.broken.BrokeDetailActivity;
import com.drabetro.cloud.activities.broken.BrokeMineActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BrokeItem;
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
import java.util.ArrayList;
import java.util.List;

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
        DetailScreensTest.keepStartData();
        AccountUtils.setAccountEntity(app, null);
    }

    /** Keeps a seeded member as the signed-in one, as the sign-in does. */
    private void signIn(String memberId, String mobile) {
        AccountEntity account = new AccountEntity();
        account.setMemberid(memberId);
        account.setNickname("Member " + memberId);
        account.setMobile(mobile);
        AccountUtils.setAccountEntity(app, account);
    }

    private static ListView list(Fragment content) {
        return ((PullToRefreshListView) content.getView().findViewById(R.id.searchnews_listview)).getRefreshableView();
    }

    /** The tips listed (header rows left out). */
    private static int rows(Fragment content) {
        ListView list = list(content);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static BrokeItem tip(Fragment content, int index) {
        ListView list = list(content);
        return (BrokeItem) list.getAdapter().getItem(index + list.getHeaderViewsCount());
    }

    private static List<String> titles(Fragment content) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(content); i++) {
            titles.add(tip(content, i).getTitle());
        }
        return titles;
    }

    /** The text of a view of the row of the tip titled title. */
    private static String rowText(Fragment content, String title, int id) {
        ListView list = list(content);
        int position = titles(content).indexOf(title) + list.getHeaderViewsCount();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Opens the tip of the list's row index as a tap does; its detail, once loaded. */
    private static Activity openTip(Activity host, Fragment content, int index) throws Exception {
        ListView list = list(content);
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(BrokeDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = AppStart.start(open);
        AppStart.waitFor(() -> detail.findViewById(R.id.news_content_BigImageView).getVisibility() == View.GONE);
        return detail;
    }

    /** My tips as the tab's button opens them, once listed. */
    private static BrokeMineActivity openMine(Intent intent) throws Exception {
        BrokeMineActivity mine = (BrokeMineActivity) AppStart.start(intent);
        Fragment list = mine.getSupportFragmentManager().findFragmentById(R.id.broke_mine_content);
        AppStart.waitFor(() -> list.getView() != null && rows(list) > 0);
        return mine;
    }

    private static Fragment mineList(BrokeMineActivity mine) {
        return mine.getSupportFragmentManager().findFragmentById(R.id.broke_mine_content);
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
    public void myTipsListEveryOwnTipAndOpenOneWithItsMediaReplyAndRelatedNews() throws Exception {
        signIn("1001", "13800000001");
        BrokeMineActivity mine = openMine(new Intent(app, BrokeMineActivity.class));
        assertEquals(app.getString(R.string.broke_mine), text(mine, R.id.tx_indicatorcentra));
        Fragment list = mineList(mine);
        List<String> own = new ArrayList<>();
        for (JSONObject row : server.getStore().find("broke_tips", row -> "1001".equals(row.getString("memberid")))) {
            own.add(row.getString("title"));
        }
        assertEquals(own.size(), rows(list));
        assertTrue(titles(list).containsAll(own));
        // One's own list shows the handling state, in review and refused too.
        assertEquals(app.getString(R.string.broke_tag_checking), rowText(list, "Dead fish in the canal", R.id.broke_item_status));
        assertEquals(app.getString(R.string.broke_tag_refused),
                rowText(list, server.getStore().first("broke_tips", "reportid", "4020").getString("title"), R.id.broke_item_status));

        int pv = server.getStore().first("broke_tips", "reportid", "4001").getIntValue("pv");
        Activity detail = openTip(mine, list, titles(list).indexOf("Traffic lights out at Harbour Road and 5th Street"));
        assertEquals("Traffic lights out at Harbour Road and 5th Street", text(detail, R.id.broke_detail_title));
        assertEquals("Traffic", text(detail, R.id.broke_detail_brand));
        assertEquals("Riverton", text(detail, R.id.broke_detail_location));
        // The editors' reply and the related news.
        assertEquals(app.getString(R.string.broke_tag_handled), text(detail, R.id.broke_deal_status));
        assertTrue(text(detail, R.id.broke_deal_message).startsWith("The traffic police sent an officer"));
        assertEquals(server.getStore().first("news", "contentid", "5001").getString("title"),
                text(detail, R.id.broke_reference_name));
        // Its text, two pictures and the video's frame.
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.broke_detail_content)).getChildCount());
        AppStart.waitFor(() -> server.getStore().first("broke_tips", "reportid", "4001").getIntValue("pv") == pv + 1);
    }

    @Test
    public void detailThatFailedLoadsAgainOnRetry() throws Exception {
        String reportId = "4999";
        BrokeItem item = new BrokeItem();
        item.setReportid(reportId);
        Activity detail = AppStart.start(new Intent(app, BrokeDetailActivity.class).putExtra("entity", item));
        View retry = detail.findViewById(R.id.add_load_image);
        AppStart.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.load_fail), text(detail, R.id.add_load_text));

        JSONObject tip = JSON.parseObject(server.getStore().first("broke_tips", "reportid", "4012").toJSONString());
        tip.put("reportid", reportId);
        tip.put("title", "Late bus on the ring road");
        server.getStore().insert("broke_tips", tip);
        retry.performClick();
        AppStart.waitFor(() -> detail.findViewById(R.id.news_content_BigImageView).getVisibility() == View.GONE);
        assertEquals("Late bus on the ring road", text(detail, R.id.broke_detail_title));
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
