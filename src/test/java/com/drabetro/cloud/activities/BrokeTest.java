/*
 * Runs the citizen-tips screens against CmsServer, whose store holds the seed data that expected
 * values come from and also receives what the client sends. setUp leaves every test signed out,
 * and signIn sets a member by writing an AccountEntity directly instead of going through the login
 * screen. openTab hosts the menu entry with appid 210 in ServerActivity. The page, list, rows and
 * tip helpers then read the current pager page's ListView while skipping its header rows. Screens
 * started by taps are caught as intents through the activity shadows and launched with
 * AppStart.start, and their answers are fed back with receiveResult.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.broken.BrokeBannerDetailActivity;
import com.drabetro.cloud.activities.broken.BrokeDetailActivity;
import com.drabetro.cloud.activities.broken.BrokeEditActivity;
import com.drabetro.cloud.activities.broken.BrokeMineActivity;
import com.drabetro.cloud.activities.broken.BrokeVideoActivity;
import com.drabetro.cloud.activities.broken.NewsBrokeMapActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.BrokeItem;
import com.drabetro.cloud.entities.BrokeMediaIndex;
import com.drabetro.cloud.entities.BrokeMenuEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.fragments.BrokeContent;
import com.drabetro.cloud.fragments.BrokeTabFragment;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.AudioPlayerView;
import com.wondertek.cj_yun.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import stubs.server.CmsServer;

/**
 * Citizen tips against the stub server: the tab with its categories and pages, a tip's detail,
 * my tips, sending a tip with its media, the column page with its hotline and the editor's map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class BrokeTest {

    private Context app;
    /**
     * Shared server; tests read its store for expected titles and counts and check the store for
     * what the editor sent.
     */
    private CmsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CmsServer.shared();
        DetailScreensTest.keepStartData();
        // Clears any account left by an earlier test; tests that need a member call signIn
        // afterwards.
        AccountUtils.setAccountEntity(app, null);
    }

    /** Keeps a seeded member as the signed-in one, as the sign-in does. */
    private void signIn(String memberId, String mobile) {
        // Only the member id, a derived nickname such as "Member 1001" and the mobile are set. An
        // empty mobile is how memberWithoutAMobileIsSentToBindOne gets its member with no bound
        // number.
        AccountEntity account = new AccountEntity();
        account.setMemberid(memberId);
        account.setNickname("Member " + memberId);
        account.setMobile(mobile);
        AccountUtils.setAccountEntity(app, account);
    }

    /** The tips tab as ServerActivity hosts it for the start menu "Tips" (app 210), once its first list has loaded. */
    private ServerActivity openTab() throws Exception {
        // Each stored menu is round-tripped through fastjson into a MenuEntity. The loop keeps the
        // last entry with appid 210; with no match, the intent carries a null MenuEntity.
        MenuEntity tips = null;
        for (Object menu : server.getStore().object("menus").getJSONArray("menu")) {
            MenuEntity entity = JSON.parseObject(JSON.toJSONString(menu), MenuEntity.class);
            if (entity.getAppid() == 210) {
                tips = entity;
            }
        }
        ServerActivity host = (ServerActivity) AppStart.start(new Intent(app, ServerActivity.class).putExtra("MenuEntity", tips));
        // Polls until the tab's current page has a view and at least one tip, because the list
        // fills asynchronously.
        AppStart.waitFor(() -> page(host) != null && rows(page(host)) > 0);
        return host;
    }

    private static BrokeTabFragment tab(ServerActivity host) {
        // The tab fragment sits in the R.id.personal_new container of ServerActivity.
        return (BrokeTabFragment) host.getSupportFragmentManager().findFragmentById(R.id.personal_new);
    }

    /** The category page on screen. */
    private static BrokeContent page(ServerActivity host) {
        BrokeTabFragment tab = tab(host);
        // Returns null instead of throwing while the tab or its view is missing, so waitFor
        // lambdas can call this repeatedly during start-up.
        if (tab == null || tab.getView() == null) {
            return null;
        }
        android.support.v4.view.ViewPager pager = tab.getView().findViewById(R.id.broke_containerpager);
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        // Asks the pager's adapter for the fragment at the current position. The method yields a
        // page only once that fragment has a view, and null until then.
        Fragment page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView() == null ? null : (BrokeContent) page;
    }

    private static ListView list(Fragment content) {
        return ((PullToRefreshListView) content.getView().findViewById(R.id.searchnews_listview)).getRefreshableView();
    }

    /** The tips listed (header rows left out). */
    private static int rows(Fragment content) {
        ListView list = list(content);
        // The adapter count includes header and footer views, so both are subtracted. For example,
        // one column head, 15 tips and one footer give an adapter count of 17 and 15 rows. With no
        // adapter yet, the count is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static BrokeItem tip(Fragment content, int index) {
        ListView list = list(content);
        // Shifts the index past the header rows; with one column head, tip 0 sits at adapter
        // position 1.
        return (BrokeItem) list.getAdapter().getItem(index + list.getHeaderViewsCount());
    }

    private static List<String> titles(Fragment content) {
        List<String> titles = new ArrayList<>();
        // rows is re-read on each pass, so the loop follows the list's size as it is at that
        // moment.
        for (int i = 0; i < rows(content); i++) {
            titles.add(tip(content, i).getTitle());
        }
        return titles;
    }

    /** The text of a view of the row of the tip titled title. */
    private static String rowText(Fragment content, String title, int id) {
        ListView list = list(content);
        // The row's position comes from the title's place in titles, shifted past the headers the
        // same way tip does.
        int position = titles(content).indexOf(title) + list.getHeaderViewsCount();
        // getView with a null convertView inflates a new row, so the text is read from freshly
        // bound views rather than from what is on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Opens the tip of the list's row index as a tap does; its detail, once loaded. */
    private static Activity openTip(Activity host, Fragment content, int index) throws Exception {
        ListView list = list(content);
        int position = index + list.getHeaderViewsCount();
        // Clicks the row through the ListView, so the list's item-click listener runs with the
        // adapter position, including headers.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Under Robolectric a started activity is only recorded, not launched, so the intent is
        // checked here and then started with AppStart.start.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(BrokeDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = AppStart.start(open);
        // The detail counts as loaded once its big image view is gone.
        AppStart.waitFor(() -> detail.findViewById(R.id.news_content_BigImageView).getVisibility() == View.GONE);
        return detail;
    }

    /** My tips as the tab's button opens them, once listed. */
    private static BrokeMineActivity openMine(Intent intent) throws Exception {
        BrokeMineActivity mine = (BrokeMineActivity) AppStart.start(intent);
        Fragment list = mine.getSupportFragmentManager().findFragmentById(R.id.broke_mine_content);
        // The fragment is looked up once, before its list exists; the wait then polls that same
        // instance until it has a view and rows.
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
        // Takes the most recent dialog shown and taps the button with id alertdialog_certain.
        // Calling this twice in a row answers two dialogs in the order they appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alertdialog_certain).performClick();
    }

    /** The seed's category of the given id, as the client reads the menu. */
    private BrokeMenuEntity.BrokeMenuItem seedCategory(String id) {
        // The stored broke_menu rows are wrapped as {"list":[...]} so that fastjson parses them
        // into the same BrokeMenuEntity the client reads.
        BrokeMenuEntity menu = JSON.parseObject("{\"list\":" + server.getStore().list("broke_menu").toJSONString() + "}",
                BrokeMenuEntity.class);
        for (BrokeMenuEntity.BrokeMenuItem item : menu.getList()) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        // Fails the test outright when the seed has no category with that id.
        throw new AssertionError("no category " + id);
    }

    /** The tips the public may see, newest first, as the seed holds them. */
    private List<String> publicSeedTitles() {
        // Keeps only rows whose status is one of the three listed values; tips in any other status
        // do not count as public here.
        List<JSONObject> tips = server.getStore().find("broke_tips",
                row -> java.util.Arrays.asList("2", "3", "4").contains(row.getString("status")));
        // Newest time first, and on equal times the higher reportid first. For example, two tips
        // with the same time and reportids 4005 and 4012 come out as 4012, then 4005.
        tips.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")) != 0
                ? Long.compare(b.getLongValue("time"), a.getLongValue("time"))
                : Long.compare(b.getLongValue("reportid"), a.getLongValue("reportid")));
        List<String> titles = new ArrayList<>();
        for (JSONObject tip : tips) {
            titles.add(tip.getString("title"));
        }
        return titles;
    }

    /** The editor as the tab's send button opens it for the signed-in member. */
    private BrokeEditActivity openEditor() throws Exception {
        // Needs a signed-in member. Signed out, the same tap shows the sign-in dialog instead of
        // starting an editor, and the class-name check below fails.
        ServerActivity host = openTab();
        host.findViewById(R.id.broke_publish_btn).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(BrokeEditActivity.class.getName(), open.getComponent().getClassName());
        BrokeEditActivity edit = (BrokeEditActivity) AppStart.start(open);
        // Runs the main-looper tasks the editor posted while starting, before the caller touches
        // its views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return edit;
    }

    /** Fills in a tip: the category of the spinner's first place (the seed's "Traffic"), a title and a text. */
    private static void write(BrokeEditActivity edit, String title) {
        ((Spinner) edit.findViewById(R.id.broke_spnnier)).setSelection(0);
        ((EditText) edit.findViewById(R.id.newsbrokeedit_title)).setText(title);
        ((EditText) edit.findViewById(R.id.newsbrokeedit_content)).setText("Seen on the way to work this morning.");
        // Runs the tasks posted by the text and spinner changes, so the send button's state is
        // current when the caller checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A small picture file as the camera or the gallery leaves it. */
    private static String pictureFile(String name) throws Exception {
        // A 40 by 30 red PNG written to the cache directory; its absolute path is what a picker
        // would return.
        File file = new File(app().getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Gives the static helpers the application context, since they cannot use the instance field
     * app.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void tabListsTheLatestTipsFifteenAPageToTheEnd() throws Exception {
        ServerActivity host = openTab();
        assertEquals("Tips", text(host, R.id.tx_indicatorcentra));
        List<String> seed = publicSeedTitles();
        BrokeContent latest = page(host);
        // The first page holds exactly the 15 newest public tips of the seed, in the same order
        // publicSeedTitles computes.
        assertEquals(seed.subList(0, 15), titles(latest));
        // "Latest" lists every category and has no column head.
        assertEquals(0, list(latest).getHeaderViewsCount());

        // Loads the next page the way a pull-up does; the null argument stands in for the refresh
        // view the page does not use here.
        latest.onPullUpToRefresh(null);
        AppStart.waitFor(() -> rows(latest) > 15);
        // After one more page the list equals every public tip in the seed, so the seed's public
        // tips number more than 15 and at most 30.
        assertEquals(seed, titles(latest));
        latest.onPullUpToRefresh(null);
        // A third pull finds nothing more: it only shows the data-over toast and leaves the row
        // count as it was.
        assertEquals(app.getString(R.string.dataisover), ShadowToast.getTextOfLatestToast());
        assertEquals(seed.size(), rows(latest));
    }

    @Test
    public void categoryPageShowsItsTipsUnderItsColumn() throws Exception {
        ServerActivity host = openTab();
        android.support.v4.view.ViewPager pager = host.findViewById(R.id.broke_containerpager);
        // The pager has 6 pages, and page 1 is the Traffic category.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Traffic", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        // Waits again because the new page loads its own list after the switch.
        AppStart.waitFor(() -> page(host) != null && rows(page(host)) > 0);
        BrokeContent traffic = page(host);
        // Every tip on the Traffic page carries the brand Traffic.
        for (int i = 0; i < rows(traffic); i++) {
            assertEquals("Traffic", tip(traffic, i).getBrand());
        }
        // The column's head opens its page with the hotline.
        View banner = list(traffic).getAdapter().getView(0, null, list(traffic));
        assertEquals("Traffic", ((TextView) banner.findViewById(R.id.broke_banner_name)).getText().toString());
        banner.performClick();
        Intent column = shadowOf(host).getNextStartedActivity();
        assertEquals(BrokeBannerDetailActivity.class.getName(), column.getComponent().getClassName());
        // The column page receives the category as "menuItem", with its hotline number.
        assertEquals("0710-1234501", ((BrokeMenuEntity.BrokeMenuItem) column.getSerializableExtra("menuItem")).getPhone());
    }

    @Test
    public void tipWithAVideoShowsItsThumbnailOnItsOwnScreen() throws Exception {
        ServerActivity host = openTab();
        BrokeContent latest = page(host);
        ListView list = list(latest);
        int index = -1;
        // Stops at the first listed tip that has a video; an index of -1 after the loop means the
        // first page had none.
        for (int i = 0; i < rows(latest) && index < 0; i++) {
            if (tip(latest, i).getVideo() != null) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        BrokeItem tip = tip(latest, index);
        View row = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
        // The tap goes to the row's video view, not the row, so the video screen opens instead of
        // the detail.
        row.findViewById(R.id.broke_item_video).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(BrokeVideoActivity.class.getName(), open.getComponent().getClassName());
        Activity video = AppStart.start(open);
        assertEquals(tip.getVideo().getUrl(), ((com.drabetro.cloud.entities.BrokeItemMediaData.Video)
                video.getIntent().getSerializableExtra("videoItem")).getUrl());
        // In the seed, the video's url is itself the thumbnail picture.
        assertTrue(tip.getVideo().getUrl().endsWith("-thumb.png"));
    }

    @Test
    public void sendingATipAsksToSignInFirstThenOpensTheEditor() throws Exception {
        ServerActivity host = openTab();
        host.findViewById(R.id.broke_publish_btn).performClick();
        // Signed out, the send button only shows the please_login dialog.
        assertEquals(app.getString(R.string.please_login),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_message)).getText().toString());
        confirm();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told which flow to return to through the "LoginType" extra.
        assertEquals(LoginType.ADDNEWSBROKE, login.getSerializableExtra("LoginType"));

        signIn("1001", "13800000001");
        // Posting the login event by hand, once a member is set, makes the tab go on to start the
        // editor.
        EventBus.getDefault().post(new LoginAccountEntity(LoginType.ADDNEWSBROKE, true));
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(BrokeEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is given the category menu with its 6 entries.
        assertEquals(6, ((BrokeMenuEntity) edit.getSerializableExtra("menuEntity")).getList().size());
    }

    @Test
    public void titleOverThirtySixCharactersIsRefused() throws Exception {
        signIn("1001", "13800000001");
        BrokeEditActivity edit = openEditor();
        View send = edit.findViewById(R.id.newsbrokeedit_send);
        // Send starts disabled and is enabled once the title and the text are filled in.
        assertFalse(send.isEnabled());
        // The title is 37 characters long (three runs of ten digits plus seven), one over the
        // limit of 36.
        write(edit, "0123456789012345678901234567890123456");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(app.getString(R.string.title_not_gt_36), ShadowToast.getTextOfLatestToast());
        // The title is refused before the send confirmation dialog, so no dialog was shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void memberWithoutAMobileIsSentToBindOne() throws Exception {
        signIn("1003", "");
        BrokeEditActivity edit = openEditor();
        write(edit, "Broken bench in the park");
        // With an empty mobile, send asks the member to bind a number first.
        edit.findViewById(R.id.newsbrokeedit_send).performClick();
        assertEquals(app.getString(R.string.please_bound_mobile),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_message)).getText().toString());
        confirm();
        ShadowActivity.IntentForResult bind = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(BoundMobileActivity.class.getName(), bind.intent.getComponent().getClassName());
        // The bind screen is started for a result and receives the signed-in account.
        assertEquals("1003", ((AccountEntity) bind.intent.getSerializableExtra("accountEntity")).getMemberid());

        shadowOf(edit).receiveResult(bind.intent, Activity.RESULT_OK, new Intent().putExtra("mobile", "13800000003"));
        // A RESULT_OK answer carrying "mobile" is saved into the stored account.
        assertEquals("13800000003", AccountUtils.getAccountEntity(app).getMobile());
    }

    @Test
    public void blacklistedMemberMayNotSend() throws Exception {
        signIn("1004", "13800000004");
        BrokeEditActivity edit = openEditor();
        write(edit, "Noise at night");
        // Waits for the blacklist answer to arrive before tapping send; without it, send would not
        // yet know the member is blocked.
        AppStart.settle(edit.getWindow().getDecorView()); // the blacklist's answer
        edit.findViewById(R.id.newsbrokeedit_send).performClick();
        assertEquals(app.getString(R.string.broke_in_black_list), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing reached the server store under that title.
        assertNull(server.getStore().first("broke_tips", "title", "Noise at night"));
    }

    @Test
    public void tipWithAPhotoAndARecordingIsSentAndReadBack() throws Exception {
        signIn("1001", "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ServerActivity host = openTab();
        host.findViewById(R.id.broke_publish_btn).performClick();
        BrokeEditActivity edit = (BrokeEditActivity) AppStart.start(shadowOf(host).getNextStartedActivity());
        // The title gets a number from the clock so that it is unlikely to match a tip already in
        // the shared store.
        String title = "Flooded underpass " + System.nanoTime() % 10000;
        write(edit, title);

        // A photo from the gallery.
        String photo = pictureFile("underpass.png");
        edit.findViewById(R.id.newsbrokeedit_image).performClick();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_list)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PicGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo);
        ArrayList<BrokeMediaIndex> order = new ArrayList<>();
        order.add(new BrokeMediaIndex(2, photo));
        // The gallery's answer carries the chosen paths in "selectPhotos" and the media order in
        // "mediaList".
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectPhotos", photos).putParcelableArrayListExtra("mediaList", order));

        // A recording.
        File sound = new File(app.getCacheDir(), "underpass.amr");
        try (FileOutputStream out = new FileOutputStream(sound)) {
            // The file only needs to exist and begin with the AMR header line; its body is not
            // real audio.
            out.write("#!AMR\nrecorded".getBytes(StandardCharsets.UTF_8));
        }
        edit.findViewById(R.id.newsbrokeedit_audio).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(BrokeAudioRecordActivity.class.getName(), recorder.intent.getComponent().getClassName());
        shadowOf(edit).receiveResult(recorder.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", sound.getAbsolutePath()).putExtra("time", 7));
        // The 7 seconds passed as "time" appear as the label 7".
        assertEquals("7\"", text(edit, R.id.audio_player_time));

        // The upload count is taken before sending, so the check below only counts this tip's
        // files.
        int uploads = server.getStore().list("uploads").size();
        edit.findViewById(R.id.newsbrokeedit_send).performClick();
        confirm(); // send it now?
        confirm(); // not on Wi-Fi
        AppStart.waitFor(() -> app.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));

        // Two new uploads, one for the photo and one for the recording.
        assertEquals(uploads + 2, server.getStore().list("uploads").size());
        JSONObject sent = server.getStore().first("broke_tips", "title", title);
        assertEquals("1001", sent.getString("memberid"));
        // Menu id 1 is the spinner's first category, the same one seedCategory("1") returns as
        // Traffic.
        assertEquals("1", sent.getString("menuid"));
        assertEquals("0", sent.getString("ispublic"));
        // Media are stored in the order added: the image first, then the audio.
        assertEquals(2, sent.getJSONArray("media").size());
        assertEquals("image", sent.getJSONArray("media").getJSONObject(0).getString("type"));
        assertEquals("audio", sent.getJSONArray("media").getJSONObject(1).getString("type"));
        assertTrue(edit.isFinishing());

        // The tab's list is loaded again and shows the new tip first.
        AppStart.waitFor(() -> title.equals(tip(page(host), 0).getTitle()));

        // The new tip opens in its detail, with its picture and its recording.
        Intent open = shadowOf(edit).getNextStartedActivity();
        assertEquals(BrokeDetailActivity.class.getName(), open.getComponent().getClassName());
        // "isFromEdit" is what makes Back on this detail lead to my tips below.
        assertTrue(open.getBooleanExtra("isFromEdit", false));
        Activity detail = AppStart.start(open);
        AppStart.waitFor(() -> detail.findViewById(R.id.news_content_BigImageView).getVisibility() == View.GONE);
        assertEquals(title, text(detail, R.id.broke_detail_title));
        android.view.ViewGroup content = detail.findViewById(R.id.broke_detail_content);
        // The recording's player is the third child of the content area, at index 2.
        assertEquals(3, content.getChildCount());
        assertTrue(content.getChildAt(2) instanceof AudioPlayerView);

        // Back leads to my tips, which list it.
        detail.findViewById(R.id.tx_indicatorleft).performClick();
        Intent mine = shadowOf(detail).getNextStartedActivity();
        assertEquals(BrokeMineActivity.class.getName(), mine.getComponent().getClassName());
        BrokeMineActivity mineScreen = (BrokeMineActivity) AppStart.start(mine);
        Fragment myList = mineScreen.getSupportFragmentManager().findFragmentById(R.id.broke_mine_content);
        AppStart.waitFor(() -> myList.getView() != null && rows(myList) > 0);
        assertEquals(title, tip(myList, 0).getTitle());
        for (int i = 0; i < rows(myList); i++) {
            // Every tip listed under my tips belongs to member 1001 in the store.
            assertEquals("1001", server.getStore().first("broke_tips", "reportid", tip(myList, i).getReportid()).getString("memberid"));
        }
    }

    @Test
    public void recordingPlaysBackAndIsDeletedFromTheTip() throws Exception {
        signIn("1001", "13800000001");
        BrokeEditActivity edit = openEditor();
        File sound = new File(app.getCacheDir(), "bell.amr");
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write("#!AMR\nrecorded".getBytes(StandardCharsets.UTF_8));
        }
        edit.findViewById(R.id.newsbrokeedit_audio).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(recorder.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", sound.getAbsolutePath()).putExtra("time", 3));
        android.view.ViewGroup clips = edit.findViewById(R.id.newsbrokeedit_audio_layout1);
        // One clip row after one recording.
        assertEquals(1, clips.getChildCount());

        clips.getChildAt(0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(sound.getAbsolutePath(), preview.intent.getStringExtra("path"));
        Activity audio = AppStart.start(preview.intent);
        // The preview shows the length through the string resource s, formatted with 3 seconds.
        assertEquals(String.format(app.getString(R.string.s), 3), text(audio, R.id.broke_audio_text));
        audio.findViewById(R.id.newsbrokeaudio_delete).performClick();
        assertTrue(audio.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());
        // Feeding the preview's own result back into the editor removes the clip.
        shadowOf(edit).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(audio).getResultIntent());
        assertEquals(0, clips.getChildCount());
        // With no clip left, the clip row is hidden as well as empty.
        assertEquals(View.GONE, clips.getVisibility());
    }

    @Test
    public void myTipsListEveryOwnTipAndOpenOneWithItsMediaReplyAndRelatedNews() throws Exception {
        signIn("1001", "13800000001");
        BrokeMineActivity mine = openMine(new Intent(app, BrokeMineActivity.class));
        assertEquals(app.getString(R.string.broke_mine), text(mine, R.id.tx_indicatorcentra));
        Fragment list = mineList(mine);
        List<String> own = new ArrayList<>();
        // Every tip of member 1001 in the store, whatever its status, because one's own list also
        // shows tips in review and refused ones.
        for (JSONObject row : server.getStore().find("broke_tips", row -> "1001".equals(row.getString("memberid")))) {
            own.add(row.getString("title"));
        }
        assertEquals(own.size(), rows(list));
        assertTrue(titles(list).containsAll(own));
        // One's own list shows the handling state, in review and refused too.
        assertEquals(app.getString(R.string.broke_tag_checking), rowText(list, "Dead fish in the canal", R.id.broke_item_status));
        assertEquals(app.getString(R.string.broke_tag_refused),
                rowText(list, server.getStore().first("broke_tips", "reportid", "4020").getString("title"), R.id.broke_item_status));

        // The view count is read before opening, so the check at the end can expect exactly one
        // more.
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
        // The view count rises on the server after the detail opens, so the check polls for it.
        AppStart.waitFor(() -> server.getStore().first("broke_tips", "reportid", "4001").getIntValue("pv") == pv + 1);
    }

    @Test
    public void detailThatFailedLoadsAgainOnRetry() throws Exception {
        String reportId = "4999";
        BrokeItem item = new BrokeItem();
        item.setReportid(reportId);
        // No tip with id 4999 is in the store yet, so this first load fails and shows the retry
        // view.
        Activity detail = AppStart.start(new Intent(app, BrokeDetailActivity.class).putExtra("entity", item));
        View retry = detail.findViewById(R.id.add_load_image);
        AppStart.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.load_fail), text(detail, R.id.add_load_text));

        // Copied through a JSON string, so changing reportid and title leaves the seeded row 4012
        // untouched.
        JSONObject tip = JSON.parseObject(server.getStore().first("broke_tips", "reportid", "4012").toJSONString());
        tip.put("reportid", reportId);
        tip.put("title", "Late bus on the ring road");
        server.getStore().insert("broke_tips", tip);
        // Retry fetches the tip again and now finds the row that was just inserted.
        retry.performClick();
        AppStart.waitFor(() -> detail.findViewById(R.id.news_content_BigImageView).getVisibility() == View.GONE);
        assertEquals("Late bus on the ring road", text(detail, R.id.broke_detail_title));
    }

    @Test
    public void videoIsPreviewedAndDeletedFromTheTip() throws Exception {
        signIn("1001", "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BrokeEditActivity edit = openEditor();
        edit.findViewById(R.id.newsbrokeedit_video).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_list)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(VideoUploadActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The video picker is told that 3 videos may be chosen.
        assertEquals(3, picker.intent.getIntExtra("videoCount", 0));
        String path = new File(app.getCacheDir(), "river.mp4").getAbsolutePath();
        ArrayList<VideoUploadActivity.VideoEntity> videos = new ArrayList<>();
        videos.add(new VideoUploadActivity.VideoEntity(path, 5000));
        ArrayList<BrokeMediaIndex> order = new ArrayList<>();
        order.add(new BrokeMediaIndex(4, path));
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("list", videos).putParcelableArrayListExtra("mediaList", order));
        ViewGroup row = edit.findViewById(R.id.newsbrokeedit_video_layout);
        assertEquals(1, row.getChildCount());

        row.getChildAt(0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(path, preview.intent.getStringExtra("path"));
        Activity video = AppStart.start(preview.intent);
        video.findViewById(R.id.viewzoom).performClick();
        // The zoom button turns the preview to landscape.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        video.findViewById(R.id.newsbrokevideo_delete).performClick();
        assertTrue(video.isFinishing());
        // The result code and intent are passed back exactly as the preview set them when it
        // finished.
        shadowOf(edit).receiveResult(preview.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        assertEquals(0, row.getChildCount());
    }

    @Test
    public void fifthRecordingIsTheLast() throws Exception {
        signIn("1001", "13800000001");
        BrokeEditActivity edit = openEditor();
        // Five recordings, 1 to 5 seconds long, each answered as the recorder would.
        for (int i = 0; i < 5; i++) {
            edit.findViewById(R.id.newsbrokeedit_audio).performClick();
            ShadowActivity.IntentForResult recorder = shadowOf(edit).getNextStartedActivityForResult();
            shadowOf(edit).receiveResult(recorder.intent, Activity.RESULT_OK,
                    new Intent().putExtra("path", new File(app.getCacheDir(), i + ".amr").getAbsolutePath()).putExtra("time", i + 1));
        }
        edit.findViewById(R.id.newsbrokeedit_audio).performClick();
        // The sixth tap only shows the limit toast.
        assertEquals(app.getString(R.string.audio_not_gt_five), ShadowToast.getTextOfLatestToast());
        // Drains every start still recorded and checks that none of them is a recorder. The five
        // earlier starts were already taken inside the loop above.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(edit).getNextStartedActivityForResult()) != null; ) {
            assertFalse(BrokeAudioRecordActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        }
        // The five clips are still there after the refused tap.
        assertEquals(5, ((ViewGroup) edit.findViewById(R.id.newsbrokeedit_audio_layout1)).getChildCount());
    }

    @Test
    public void recorderStopsAtTenMinutes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity recorder = AppStart.start(new Intent(app, BrokeAudioRecordActivity.class).putExtra("isFromNewsBrokeEdit", true));
        recorder.findViewById(R.id.audio_record_btn).performClick();
        // The recorder counts 100 ms a tick, whatever the clock says.
        for (int second = 0; second < 900 && !"10:00".equals(text(recorder, R.id.audio_centerText)); second++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        assertEquals("10:00", text(recorder, R.id.audio_centerText));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Five more seconds leave the label at 10:00, so counting stopped at the limit.
        assertEquals("10:00", text(recorder, R.id.audio_centerText));
        // Real time has to pass here: the guard against double taps goes by the wall clock, not
        // the looper clock.
        Thread.sleep(300); // taps closer than that are taken for one
        recorder.findViewById(R.id.audio_record_btn).performClick();
        // The limit message is formatted with 600, the ten minutes in seconds.
        assertEquals(String.format(app.getString(R.string.broke_record_max), 600), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void columnPageCallsItsHotlineOnceCallsAreAllowed() throws Exception {
        BrokeMenuEntity.BrokeMenuItem traffic = seedCategory("1");
        Activity column = AppStart.start(new Intent(app, BrokeBannerDetailActivity.class).putExtra("menuItem", traffic));
        assertEquals("Traffic", text(column, R.id.broke_banner_title));
        assertEquals(traffic.getDesc(), text(column, R.id.broke_banner_description));
        // The column page shows the category's title, description and hotline as the menu item
        // carries them.
        assertEquals("0710-1234501", text(column, R.id.broke_banner_phone));

        // Refused: the call is not placed and the settings hint shows.
        column.findViewById(R.id.broke_banner_call).performClick();
        confirm();
        // Without the permission, confirming the call asks for CALL_PHONE, which the activity
        // shadow records as a started intent with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(column).getNextStartedActivity().getAction());
        // A denial is answered by hand with request code 100. No call intent follows, and the
        // dialog pointing to the settings shows instead.
        column.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(column).getNextStartedActivity());
        assertEquals(app.getString(R.string.callphone_perm_dialog_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_message)).getText().toString());

        // Once the permission is granted, the same tap and confirm place the call straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        column.findViewById(R.id.broke_banner_call).performClick();
        confirm();
        Intent call = shadowOf(column).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses a tel: URI with the hotline exactly as stored, dash included.
        assertEquals("tel:0710-1234501", call.getDataString());
    }

    @Test
    public void mapPageAnswersThePlacePicked() throws Exception {
        Activity map = AppStart.start(new Intent(app, NewsBrokeMapActivity.class));
        WebView page = map.findViewById(R.id.newsbrokemap_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The map loads the server's map page with a title parameter added.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "pages/broke/map?title="));

        // The served page offers the seed's places as the app's answer addresses.
        String html;
        try (InputStream in = new URL(server.getBaseUrl() + "pages/broke/map").openStream()) {
            // The page is fetched over HTTP from the server directly, not through the WebView.
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Inside HTML attributes the ampersands are escaped as &amp;, so the check looks for them
        // in that form.
        assertTrue(html, html.contains("href=\"drabetro://?lat=30.33&amp;lng=112.24&amp;address=Riverton\""));

        // Calls the WebViewClient as if the page had followed a link in the app's own scheme. The
        // activity reads lat, lng and address from it; address is decoded, so %20 becomes a space.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "drabetro://?lat=30.1&lng=112.9&address=Lakeside%20Road");
        assertTrue(map.isFinishing());
        Intent answer = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("Lakeside Road", answer.getStringExtra("address"));
        assertEquals("30.1", answer.getStringExtra("lat"));
        // lat and lng come back as the strings from the link, not as numbers.
        assertEquals("112.9", answer.getStringExtra("lng"));
    }
}
