/*
 * Exercises the consult screens for app 10002 as ServerActivity hosts them, with helpers shared
 * from ConsultScreensTest for starting screens, signing in, clicking dialog buttons, finding rows
 * and reading the stub store. home() opens the host and waits until ConsultTwoTabFragment and the
 * ConsultContainers inside it have views; listPage and rank then search the containers' child
 * fragments for a live page. The tests cover the paged newest list and its carousel, the rank and
 * its drill-down, the sign-in and bound-mobile gates, the order of the asker's detail checks, a
 * full question sent with the code read from the store, the media pickers, speech input, the
 * home's links and the end page. Tests that change seeded rows or start data put them back.
 */
package com.drabetro.cloud.activities;

import static com.drabetro.cloud.activities.AppStart.waitFor;
import static com.drabetro.cloud.activities.ConsultScreensTest.clickDialogButton;
import static com.drabetro.cloud.activities.ConsultScreensTest.count;
import static com.drabetro.cloud.activities.ConsultScreensTest.list;
import static com.drabetro.cloud.activities.ConsultScreensTest.row;
import static com.drabetro.cloud.activities.ConsultScreensTest.rowWith;
import static com.drabetro.cloud.activities.ConsultScreensTest.signIn;
import static com.drabetro.cloud.activities.ConsultScreensTest.start;
import static com.drabetro.cloud.activities.ConsultScreensTest.startData;
import static com.drabetro.cloud.activities.ConsultScreensTest.store;
import static com.drabetro.cloud.activities.ConsultScreensTest.text;
import static com.drabetro.cloud.activities.ConsultScreensTest.textsOf;
import static com.drabetro.cloud.activities.ConsultScreensTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.activities.broken.NewsBrokeAudioActivity;
import com.drabetro.cloud.activities.consult.ConsultCompleteActivity;
import com.drabetro.cloud.activities.consult.ConsultContainers;
import com.drabetro.cloud.activities.consult.ConsultEditActivityTwo;
import com.drabetro.cloud.activities.consult.ConsultListFragment;
import com.drabetro.cloud.activities.consult.ConsultPersonInfoActivity;
import com.drabetro.cloud.activities.consult.ConsultRankActivity;
import com.drabetro.cloud.activities.consult.ConsultRankFragment;
import com.drabetro.cloud.activities.consult.ConsultTwoDetailActivity;
import com.drabetro.cloud.activities.consult.ConsultTwoTabFragment;
import com.drabetro.cloud.activities.consult.MyConsultTwoActivity;
import com.drabetro.cloud.activities.consult.MyQuestionFragment;
import com.drabetro.cloud.activities.consult.SearchConsultActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.entities.NewBrokeItem;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.listener.LoginType;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.wondertek.cj_yun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CmsServer;

/**
 * The consult home as ServerActivity hosts it for app 10002: the lists paged through the seed's
 * questions, the carousel, the first-visit hint, the rank, and asking a question from the Ask
 * button through the editor and the asker's details to the page that ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultAskTest {

    @Before
    public void signOut() throws Exception {
        CmsServer.shared();
        // Clears the account so every test starts signed out and signs in only where needed.
        AccountUtils.setAccountEntity(RuntimeEnvironment.getApplication(), null);
    }

    /** The consult home opened as a service, its pages loaded. */
    private static ServerActivity home() {
        // A menu entry of type "app" with app id 10002 is what makes ServerActivity host the
        // consult home.
        MenuEntity menu = new MenuEntity(3, "Ask", "app");
        menu.setAppid(10002);
        ServerActivity host = start(ServerActivity.class, new Intent().putExtra("MenuEntity", menu));
        // Both fragment levels must exist and have views before any page lookup works.
        waitFor(() -> containers(host) != null && containers(host).getView() != null);
        return host;
    }

    private static <T extends Fragment> T child(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Fragments without a view are skipped, so only created, live fragments are returned;
            // null means none yet, and callers poll with waitFor.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static ConsultContainers containers(ServerActivity host) {
        ConsultTwoTabFragment tab = child(host.getSupportFragmentManager(), ConsultTwoTabFragment.class);
        // Two levels down: the tab in the activity's manager, the containers in the tab's child
        // manager.
        return tab == null ? null : child(tab.getChildFragmentManager(), ConsultContainers.class);
    }

    private static ViewPager pager(ServerActivity host) {
        return containers(host).getView().findViewById(R.id.broke_containerpager);
    }

    /** The list page of the menu of this list type, and its rows once loaded. */
    private static ConsultListFragment listPage(ServerActivity host, int listType) {
        for (Fragment fragment : containers(host).getChildFragmentManager().getFragments()) {
            // A page is picked by the list_type of the menu item in its arguments; type 1 is the
            // one the tests use as the newest list.
            if (fragment instanceof ConsultListFragment && fragment.getView() != null
                    && ((MenuChildEntity) fragment.getArguments().getSerializable("menuItem")).getList_type() == listType) {
                return (ConsultListFragment) fragment;
            }
        }
        return null;
    }

    private static PullToRefreshListView refreshView(Fragment fragment, int id) {
        return (PullToRefreshListView) fragment.getView().findViewById(id);
    }

    @Test
    public void theNewestListPagesThroughTheSeedAndItsCarouselAndRowsOpenTheirScreens() {
        // The first-visit key is saved as true before opening, and the test expects the hint to be
        // shown.
        XmlUtils.getInstance(RuntimeEnvironment.getApplication()).saveKey("isfirstconsult", true);
        ServerActivity host = home();
        // The indicator lists the fixed pages first, then one per area.
        assertEquals(List.of("Newest", "Featured", "Rank", "City", "Lakeside", "Hillford"),
                textsOf(containers(host).getView().findViewById(R.id.indicator)));
        waitFor(() -> listPage(host, 1) != null && count(refreshView(listPage(host, 1), R.id.searchnews_listview).getRefreshableView()) > 0);
        ConsultListFragment newest = listPage(host, 1);
        PullToRefreshListView refresh = refreshView(newest, R.id.searchnews_listview);
        ListView rows = refresh.getRefreshableView();
        // Published questions are those with status 0 or more; the asking test's question at -1 is
        // left out.
        int published = store().find("consult_questions", q -> q.getIntValue("status") >= 0).size();
        // The first page shows 15 rows.
        assertEquals(15, count(rows));
        // The first visit shows the hint over the home; a tap closes it.
        View hint = host.findViewById(R.id.first_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());

        newest.onPullUpToRefresh(refresh);
        // One pull brings in the rest, so all published seed questions fit in the first page and
        // one more.
        waitFor(() -> count(rows) == published);

        // A row opens its question, the id as a string.
        rows.performItemClick(row(rows, 0), rows.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(ConsultTwoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The question id goes into the intent as a string, equal to the first item's cid.
        assertEquals(((NewBrokeItem) ConsultScreensTest.adapter(rows).getItem(0)).getCid(), detail.getStringExtra("contentId"));

        // The carousel: the tips module, a web page, an article.
        newest.onPageSelected(1);
        MenuEntity tips = (MenuEntity) shadowOf(host).getNextStartedActivity().getSerializableExtra("MenuEntity");
        assertEquals(210, tips.getAppid());
        newest.onPageSelected(2);
        MenuEntity link = (MenuEntity) shadowOf(host).getNextStartedActivity().getSerializableExtra("MenuEntity");
        assertEquals("link", link.getType());
        assertTrue(link.getUrl().endsWith("pages/consult/column"));
        newest.onPageSelected(0);
        assertEquals(DetailNewsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRankListsDepartmentsAndGoesOneLevelDownForACounty() {
        ServerActivity host = home();
        // Page 2 is the rank, the third entry of the indicator.
        pager(host).setCurrentItem(2);
        waitFor(() -> rank(host) != null && loaded(rank(host)));
        ConsultRankFragment rank = rank(host);
        ListView rows = rank.getView().findViewById(R.id.rank_list);
        assertTrue(rowWith(rows, "Riverton Transport Bureau") >= 0);
        Spinner period = rank.getView().findViewById(R.id.sp_consult);
        // The period spinner starts at position 1.
        assertEquals(1, period.getSelectedItemPosition());

        // By reply rate the period stays as it was.
        rank.getView().findViewById(R.id.ll_center).performClick();
        assertEquals(1, period.getSelectedItemPosition());
        waitFor(() -> loaded(rank));

        // The counties of the year, and one level down.
        rank.getView().findViewById(R.id.my_attention_consult).performClick();
        waitFor(() -> loaded(rank) && rowWith(rows, "Lakeside County") >= 0);
        // Period 0 is picked once the counties are shown, and the county row is then looked up
        // again since the rows may have changed.
        period.setSelection(0);
        AppStart.settle(rank.getView());
        int lakeside = rowWith(rows, "Lakeside County");
        // Opening a county passes its area id, the next level (2) and category 0.
        rows.performItemClick(row(rows, lakeside), lakeside, lakeside);
        Intent down = shadowOf(host).getNextStartedActivity();
        assertEquals(ConsultRankActivity.class.getName(), down.getComponent().getClassName());
        assertEquals(2, down.getIntExtra("areaid", 0));
        assertEquals(2, down.getIntExtra("level", 0));
        assertEquals(0, down.getIntExtra("category", -1));

        ConsultRankActivity county = start(ConsultRankActivity.class, down);
        ListView towns = county.findViewById(R.id.rank_list);
        waitFor(() -> rowWith(towns, "Old Town") >= 0);
        // One level down, the title reads the unit string.
        assertEquals(county.getString(R.string.unit), text(county, R.id.my_question_consult));
    }

    /** The rank shows its rows, its load cover gone. */
    private static boolean loaded(ConsultRankFragment rank) {
        // Loaded means the cover view is gone and the rank list has rows.
        return rank.getView().findViewById(R.id.news_content_BigImageView).getVisibility() == View.GONE
                && count(rank.getView().findViewById(R.id.rank_list)) > 0;
    }

    private static ConsultRankFragment rank(ServerActivity host) {
        return child(containers(host).getChildFragmentManager(), ConsultRankFragment.class);
    }

    @Test
    public void askingNeedsASignInAndABoundMobile() {
        ServerActivity host = home();
        // tab_icselect is the Ask button of the home.
        View ask = containers(host).getView().findViewById(R.id.tab_icselect);
        ask.performClick();
        // Signed out, Ask first shows a dialog whose confirm starts the login for adding a
        // question.
        clickDialogButton(R.id.alertdialog_certain);
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginType.ADDCONSULT, login.getSerializableExtra("LoginType"));

        // Member 1003 is signed in, yet Ask leads to the mobile binding screen, flagged as coming
        // from consult.
        signIn("1003");
        ask.performClick();
        clickDialogButton(R.id.alertdialog_certain);
        Intent bind = shadowOf(host).getNextStartedActivity();
        assertEquals(BoundMobileActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("isFromConsult", false));
    }

    @Test
    public void theAskersDetailsAreCheckedInOrderAndAWrongCodeIsRefused() {
        signIn("1002");
        ConsultPersonInfoActivity info = start(ConsultPersonInfoActivity.class, personInfoIntent("Bins on Quay Street", "Full every Monday."));
        EditText name = info.findViewById(R.id.name_consult_et);
        EditText phone = info.findViewById(R.id.phone_consult_et);
        EditText code = info.findViewById(R.id.code_consult_et);
        View confirm = info.findViewById(R.id.confirm_consult);
        // The phone field is filled in from the signed-in member 1002 and then cleared to test the
        // checks.
        assertEquals("13800000002", phone.getText().toString());
        phone.setText("");

        // Checks run in a fixed order and stop at the first failing one: name, phone present, code
        // present, phone valid, then the agreement box.
        confirm.performClick();
        assertEquals(info.getString(R.string.null_name), toast());
        name.setText("Ann Lee");
        confirm.performClick();
        assertEquals(info.getString(R.string.input_phonenum), toast());
        // A short phone number is only reported as invalid after a code has been entered.
        phone.setText("12345");
        confirm.performClick();
        assertEquals(info.getString(R.string.input_verificationcode), toast());
        code.setText("123456");
        confirm.performClick();
        assertEquals(info.getString(R.string.input_valid_phonenum), toast());
        phone.setText("13900000021");
        confirm.performClick();
        assertEquals(info.getString(R.string.null_consult_note), toast());

        ((android.widget.CheckBox) info.findViewById(R.id.cb_consult)).setChecked(true);
        int questions = store().list("consult_questions").size();
        confirm.performClick();
        waitFor(() -> info.getString(R.string.verificationcode_error).equals(toast()));
        // A refused code stores no question.
        assertEquals(questions, store().list("consult_questions").size());
    }

    private static Intent personInfoIntent(String title, String content) {
        // The extras the editor passes on: empty upload lists, public, title and text.
        return new Intent().putParcelableArrayListExtra("uploadFiles", new java.util.ArrayList<android.os.Parcelable>())
                .putStringArrayListExtra("uploadPaths", new java.util.ArrayList<String>())
                .putParcelableArrayListExtra("uploadSuccessFiles", new java.util.ArrayList<android.os.Parcelable>())
                .putExtra("isPublic", true).putExtra("title", title).putExtra("content", content);
    }

    @Test
    public void aQuestionAskedWithTheRightCodeIsStoredAndShowsInMineAndTheList() {
        signIn("1001");
        ServerActivity host = home();
        containers(host).getView().findViewById(R.id.tab_icselect).performClick();
        // Member 1001 passes both gates, so Ask opens the editor directly.
        Intent editIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(ConsultEditActivityTwo.class.getName(), editIntent.getComponent().getClassName());

        ConsultEditActivityTwo edit = start(ConsultEditActivityTwo.class, editIntent);
        EditText title = edit.findViewById(R.id.consultedit_title);
        View next = edit.findViewById(R.id.consultedit_next);
        // A title over 25 characters is refused with a toast when Next is tapped.
        title.setText("A title that is more than twenty-five long");
        ((EditText) edit.findViewById(R.id.consultedit_content)).setText("The lights on Mill Road are out every night.");
        next.performClick();
        assertEquals(edit.getString(R.string.title_not_gt_25), toast());
        title.setText("Mill Road lights are out");
        assertTrue(next.isEnabled());

        // A picture from the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        edit.findViewById(R.id.consultedit_image).performClick();
        ((ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_list))
                .getChildAt(1).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(PicGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>(List.of(picture()));
        // The gallery's result lists the chosen photo paths under selectPhotos; one path gives one
        // thumbnail.
        shadowOf(edit).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectPhotos", photos));
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.consultedit_image_layout1)).getChildCount());
        next.performClick();
        Intent infoIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(ConsultPersonInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        assertEquals("Mill Road lights are out", infoIntent.getStringExtra("title"));

        ConsultPersonInfoActivity info = start(ConsultPersonInfoActivity.class, infoIntent);
        ((EditText) info.findViewById(R.id.name_consult_et)).setText("Rita Reader");
        ((EditText) info.findViewById(R.id.phone_consult_et)).setText("13900000031");
        // Requesting a code writes an smscodes row for the phone; the button then disables while
        // it counts down.
        info.findViewById(R.id.get_code).performClick();
        waitFor(() -> !store().find("smscodes", row -> "13900000031".equals(row.getString("phone"))).isEmpty());
        waitFor(() -> !info.findViewById(R.id.get_code).isEnabled());
        // The code the server sent is read back from the store, so the right code is entered.
        String sent = store().find("smscodes", row -> "13900000031".equals(row.getString("phone"))).get(0).getString("code");
        ((EditText) info.findViewById(R.id.code_consult_et)).setText(sent);
        ((android.widget.CheckBox) info.findViewById(R.id.cb_consult)).setChecked(true);
        info.findViewById(R.id.confirm_consult).performClick();
        // Waits until the confirm dialog is up before clicking it.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_certain) != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(R.id.alertdialog_certain);
        // Off Wi-Fi the upload asks first.
        clickDialogButton(R.id.alertdialog_certain);
        waitFor(() -> info.isFinishing());
        assertEquals(info.getString(R.string.send_success), toast());
        assertEquals(ConsultCompleteActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // The stored question keeps the member, the real name given, status -1 (in review) and one
        // image.
        JSONObject question = store().first("consult_questions", "title", "Mill Road lights are out");
        assertNotNull(question);
        assertEquals("1001", question.getString("memberid"));
        assertEquals("Rita Reader", question.getString("realname"));
        assertEquals(-1, question.getIntValue("status"));
        assertEquals(1, question.getJSONArray("images").size());

        // The asker sees it in review among their questions.
        MyConsultTwoActivity mine = start(MyConsultTwoActivity.class, new Intent().putExtra("startData", startData()));
        // The asker's own list shows the question while it is still in review.
        ListView myRows = list(mine, MyQuestionFragment.class, R.id.my_question_ptrlv);
        waitFor(() -> rowWith(myRows, "Mill Road lights are out") >= 0);

        // Passed on by the review, it leads the newest list.
        question.put("status", 0);
        ServerActivity again = home();
        waitFor(() -> listPage(again, 1) != null && count(refreshView(listPage(again, 1), R.id.searchnews_listview).getRefreshableView()) > 0);
        assertEquals(0, rowWith(refreshView(listPage(again, 1), R.id.searchnews_listview).getRefreshableView(), "Mill Road lights are out"));
        // Back to -1 so later tests that count published questions see the seed unchanged.
        question.put("status", -1);
    }

    @Test
    public void recordingsAndVideosComeFromTheirOwnScreens() {
        signIn("1001");
        ConsultEditActivityTwo edit = start(ConsultEditActivityTwo.class, new Intent());
        edit.findViewById(R.id.consultedit_audio).performClick();
        Intent recorder = shadowOf(edit).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), recorder.getComponent().getClassName());
        // The recorder returns a path and a length in seconds; 7 shows as the clip label 7".
        shadowOf(edit).receiveResult(recorder, android.app.Activity.RESULT_OK,
                new Intent().putExtra("path", "/sdcard/clip.amr").putExtra("time", 7));
        ViewGroup clips = edit.findViewById(R.id.consultedit_audio_layout1);
        assertEquals(List.of("7\""), textsOf(clips));

        // A clip plays in its own screen, which may delete it.
        clips.getChildAt(0).performClick();
        Intent player = shadowOf(edit).getNextStartedActivity();
        assertEquals(NewsBrokeAudioActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("/sdcard/clip.amr", player.getStringExtra("path"));
        // The player's result with a position removes that clip from the editor.
        shadowOf(edit).receiveResult(player, android.app.Activity.RESULT_OK, new Intent().putExtra("position", 0));
        assertEquals(0, clips.getChildCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        edit.findViewById(R.id.consultedit_video).performClick();
        ((ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_list))
                .getChildAt(1).performClick();
        Intent videos = shadowOf(edit).getNextStartedActivity();
        assertEquals(VideoUploadActivity.class.getName(), videos.getComponent().getClassName());
        // The video gallery option passes videoCount 3 and isRecord false.
        assertEquals(3, videos.getIntExtra("videoCount", 0));
        assertFalse(videos.getBooleanExtra("isRecord", true));
    }

    @Test
    public void speechInputWithTheSpeechKeyKeepsWhatWasWritten() {
        AppData data = AppData.getInstance();
        SplashStartEntity before = data.getSplashStartEntity(RuntimeEnvironment.getApplication());
        // Start data holding only this appkey entry, kept in place of the loaded one.
        SplashStartEntity.Config.Appkey speech = new SplashStartEntity.Config.Appkey();
        speech.setName("iflytek");
        speech.setAppid("demo-speech-key");
        speech.setIndex(99);
        SplashStartEntity.Config config = new SplashStartEntity.Config();
        config.setAppkey(List.of(speech));
        SplashStartEntity withSpeech = new SplashStartEntity();
        withSpeech.setConfig(config);
        data.setSplashStartEntity(RuntimeEnvironment.getApplication(), withSpeech);
        // The earlier start data is restored in finally so later tests see it whatever happens
        // here.
        try {
            ConsultEditActivityTwo edit = start(ConsultEditActivityTwo.class, new Intent());
            EditText content = edit.findViewById(R.id.consultedit_content);
            content.setText("Potholes");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            edit.findViewById(R.id.video_asr).performClick();
            // While listening, the bottom bar hides and the audio panel shows.
            waitFor(() -> edit.findViewById(R.id.ll_edit_bottom).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, edit.findViewById(R.id.consult_audio_about).getVisibility());
            // The stand-in hears no words and ends.
            waitFor(() -> edit.findViewById(R.id.ll_edit_bottom).getVisibility() == View.VISIBLE);
            // The text written before is kept.
            assertEquals("Potholes", content.getText().toString());
        } finally {
            data.setSplashStartEntity(RuntimeEnvironment.getApplication(), before);
        }
    }

    @Test
    public void theHomeOffersTheColumnPageMineAfterSignInAndSearch() throws Exception {
        ServerActivity host = home();
        assertEquals("Ask", text(host, R.id.consult_tv_title));
        // The department title opens the consult column page in a LinkFragment at the server's
        // base URL.
        host.findViewById(R.id.department_tv_title).performClick();
        ConsultTwoTabFragment tab = child(host.getSupportFragmentManager(), ConsultTwoTabFragment.class);
        waitFor(() -> child(tab.getChildFragmentManager(), LinkFragment.class) != null);
        assertEquals(CmsServer.shared().getBaseUrl() + "pages/consult/column",
                shadowOf(child(tab.getChildFragmentManager(), LinkFragment.class).getWebView()).getLastLoadedUrl());
        // The consult title brings the home back, with the buttons for the member's questions.
        host.findViewById(R.id.consult_tv_title).performClick();
        waitFor(() -> host.findViewById(R.id.government_my_consult).isShown());

        host.findViewById(R.id.government_my_consult).performClick();
        // Signed out, the button for the member's questions asks to sign in, with that login type.
        clickDialogButton(R.id.alertdialog_certain);
        assertEquals(LoginType.MYCONSULT, shadowOf(host).getNextStartedActivity().getSerializableExtra("LoginType"));
        signIn("1001");
        host.findViewById(R.id.government_my_consult).performClick();
        Intent mine = shadowOf(host).getNextStartedActivity();
        assertEquals(MyConsultTwoActivity.class.getName(), mine.getComponent().getClassName());
        // Signed in, it opens the member's questions with the start data passed along.
        assertNotNull(mine.getSerializableExtra("startData"));

        host.findViewById(R.id.government_consult_notes).performClick();
        Intent search = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchConsultActivity.class.getName(), search.getComponent().getClassName());
        // Search gets the menu's three child entries.
        assertEquals(3, ((MenuChildEntityListData) search.getSerializableExtra("MenuChildEntityListData")).getList().size());
    }

    /** A picture on the phone. */
    private static String picture() {
        // Writes an 8 by 8 PNG to the cache directory so the gallery result points at a real file.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "mill-road.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file.getPath();
    }

    @Test
    public void theEndPageLeadsToTheRank() {
        // The home is opened first so a pager exists for the end page to switch.
        ServerActivity host = home();
        ConsultCompleteActivity done = start(ConsultCompleteActivity.class, new Intent());
        done.findViewById(R.id.look_ranking).performClick();
        assertTrue(done.isFinishing());
        // Looking at the ranking closes the end page and moves the home's pager to page 2, the
        // rank.
        assertEquals(2, pager(host).getCurrentItem());
    }
}
