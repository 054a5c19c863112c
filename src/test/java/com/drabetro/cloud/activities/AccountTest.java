/*
 * Drives the account screens end to end under Robolectric. Each test reaches the home through
 * AppStart, opens the "me" tab and taps through the screens it starts. It then checks toasts,
 * activity results, the local account held by AccountUtils and the rows in the shared server's
 * Store. Robolectric starts no activity by itself, so each next screen is started by hand from the
 * intent its predecessor recorded, and results go back through receiveResult. Server answers
 * arrive on the main looper, so every wait goes through AppStart.waitFor.
 */
package com.drabetro.cloud.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.listener.LoginType;
import com.wondertek.cj_yun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiException;
import stubs.server.CmsServer;
import stubs.server.CommentArea;
import stubs.server.Store;

/**
 * The account area from the home's "me" tab against the stub server: signing in with a password or
 * a social account, binding a mobile number with an SMS code, the gender, the disclaimer, the
 * avatar and my comments.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Nobody signed in: the settings store outlives one test's application. */
    @Before
    public void signOut() {
        // Passing null clears the stored account, and tests that need a member set one again
        // through meTabSignedInAs.
        AccountUtils.setAccountEntity(RuntimeEnvironment.getApplication(), null);
    }

    /** The home with the "me" tab shown. */
    private static Activity meTab() throws Exception {
        Activity home = AppStart.launchToHome();
        ViewGroup tabs = home.findViewById(R.id.hometab_itemgroup);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tabs are matched by the text they show, and the loop clicks every tab whose texts
            // contain "Me" without stopping at the first.
            if (AppStart.texts(tabs.getChildAt(i)).contains("Me")) {
                tabs.getChildAt(i).performClick();
            }
        }
        // The tab's content can appear after the click, so the test waits until the account name
        // view exists and is shown.
        AppStart.waitFor(() -> home.findViewById(R.id.my_account_name) != null
                && home.findViewById(R.id.my_account_name).isShown());
        return home;
    }

    /** The home's "me" tab with a member of the seed signed in. */
    private static Activity meTabSignedInAs(String memberId) throws Exception {
        // The seed's member row becomes an AccountEntity through its JSON text, so fields are
        // matched by name.
        JSONObject member = store().first("members", "memberid", memberId);
        AccountEntity account = JSONObject.parseObject(member.toJSONString(), AccountEntity.class);
        // The account is stored before meTab() runs, so the home is built already signed in.
        AccountUtils.setAccountEntity(RuntimeEnvironment.getApplication(), account);
        return meTab();
    }

    /** Taps the view of id and starts the screen it asks for. */
    private static Activity tapAndStart(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // peek leaves the intent queued, so the get below can still take it, and the test fails
        // here if the tap started nothing.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertNotNull(next);
        return AppStart.start(shadowOf(from).getNextStartedActivity());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Store store() {
        try {
            return CmsServer.shared().getStore();
        } catch (IOException e) {
            // An IOException from the shared server is turned into an unchecked AssertionError, so
            // callers, including lambdas passed to waitFor, need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Signs the seed's reader in with the password from the sign-in screen, which gets the answer; the password screen. */
    private static Activity signInAsReader(Activity login) throws Exception {
        login.findViewById(R.id.login_cloudaccount).performClick();
        // The intent is kept so the result can be delivered to the sign-in screen under that same
        // intent.
        Intent cloudIntent = shadowOf(login).getNextStartedActivity();
        Activity cloud = AppStart.start(cloudIntent);
        type(cloud, R.id.login_account, "reader");
        type(cloud, R.id.login_password, "reader123");
        cloud.findViewById(R.id.login_submit).performClick();
        // The password screen finishes itself once the server accepts the sign-in.
        AppStart.waitFor(cloud::isFinishing);
        // The OK result is handed back by hand, and the tests then see the sign-in screen finish
        // in turn.
        shadowOf(login).receiveResult(cloudIntent, Activity.RESULT_OK, null);
        return cloud;
    }

    private static List<JSONObject> codesTo(String phone) {
        // Each smscodes row for the phone is one code sent, so the list's size counts the
        // requests.
        return store().find("smscodes", row -> phone.equals(row.getString("phone")));
    }

    @Test
    public void signInWithPasswordResumesTheMeTab() throws Exception {
        Activity home = meTab();
        // Signed out, the name row shows the sign-in prompt and leads to the sign-in screen.
        assertEquals(home.getString(R.string.my_login_prompt), text(home, R.id.my_account_name));
        Activity login = tapAndStart(home, R.id.my_account_name);
        // The LoginType extra carries why the sign-in was opened: LOGIN from the name row,
        // MYCOMMENT from my comments.
        assertEquals(LoginType.LOGIN, login.getIntent().getSerializableExtra("LoginType"));

        Activity cloud = signInAsReader(login);
        assertEquals(cloud.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // 1001 is the member id of the seed's reader account.
        assertEquals("1001", AccountUtils.getMemberId(cloud));
        assertEquals(Activity.RESULT_OK, shadowOf(cloud).getResultCode());
        assertTrue(login.isFinishing());
        AppStart.waitFor(() -> "Reader".equals(text(home, R.id.my_account_name)));
        // A SYS_LOGIN points row for the reader appears in the store after the sign-in, and the
        // test waits for it rather than checking once.
        AppStart.waitFor(() -> !store().find("integrals",
                row -> "1001".equals(row.getString("memberid")) && "SYS_LOGIN".equals(row.getString("type"))).isEmpty());
    }

    @Test
    public void myCommentsAsksForTheSignInThenListsTheMembersComments() throws Exception {
        Activity home = meTab();
        Activity login = tapAndStart(home, R.id.my_comments);
        assertEquals(LoginType.MYCOMMENT, login.getIntent().getSerializableExtra("LoginType"));
        signInAsReader(login);
        // Signed in from the comments entry, the home goes on to start the comments screen, and
        // its intent is kept so it can be started twice below.
        Intent mine = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCommentActivity.class.getName(), mine.getComponent().getClassName());

        // A comment written on an article's comment screen is the first of my comments.
        Activity reply = AppStart.start(new Intent(home, ReplyCommentActivity.class)
                .putExtra("content_id", "5001").putExtra("app_id", 1));
        type(reply, R.id.reply_comment_edit, "Worth the wait");
        reply.findViewById(R.id.reply_comment_send).performClick();
        // The reply screen finishes once the comment on article 5001 is sent.
        AppStart.waitFor(reply::isFinishing);
        Activity comments = AppStart.start(mine);
        // Rows come from the server, so the test waits until at least three texts show: the newest
        // comment's content, its article's title and its time.
        AppStart.waitFor(() -> AppStart.texts(comments.findViewById(R.id.newslistview)).size() >= 3);
        assertEquals(List.of("Worth the wait", DetailScreensTest.seedTitle("5001"), "Just now"),
                AppStart.texts(comments.findViewById(R.id.newslistview)).subList(0, 3));

        // A failed load shows the failed state; a tap on it loads again.
        CmsServer.shared().route("comment/mine", request -> {
            // While this route is in place, every my-comments request fails with this error.
            throw new ApiException("server down");
        });
        Activity failed;
        try {
            failed = AppStart.start(mine);
            AppStart.waitFor(() -> AppStart.texts(failed.findViewById(R.id.news_fragment_loadingview))
                    .contains(failed.getString(R.string.loading_view_failed)));
        } finally {
            // Registering the comment area again restores the normal routes even if the wait above
            // fails, so later tests against the shared server see them.
            new CommentArea().register(CmsServer.shared());
        }
        // A tap on the failed state loads again, now through the restored route, and the comment
        // appears.
        failed.findViewById(R.id.news_fragment_loadingview).performClick();
        AppStart.waitFor(() -> AppStart.texts(failed.findViewById(R.id.newslistview)).contains("Worth the wait"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordKeepTheSignInOpen() throws Exception {
        // The shared server is created before the screen starts, so its requests have somewhere to
        // go.
        CmsServer.shared();
        Activity cloud = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), LoginCloudActivity.class));
        // With both fields empty the account is asked for first; with only the account typed, the
        // password is asked for next.
        cloud.findViewById(R.id.login_submit).performClick();
        assertEquals(cloud.getString(R.string.login_input_account), ShadowToast.getTextOfLatestToast());
        type(cloud, R.id.login_account, "reader");
        cloud.findViewById(R.id.login_submit).performClick();
        assertEquals(cloud.getString(R.string.login_input_password), ShadowToast.getTextOfLatestToast());

        type(cloud, R.id.login_password, "wrong");
        cloud.findViewById(R.id.login_submit).performClick();
        // The server's refusal is shown as the toast, the screen stays open, and no account is
        // stored.
        AppStart.waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cloud.isFinishing());
        assertNull(AccountUtils.getAccountEntity(cloud));
    }

    @Test
    public void socialSignInWithoutTheClientAppOrCancelledSignsNobodyIn() throws Exception {
        Activity login = tapAndStart(meTab(), R.id.my_account_name);
        // The WeChat button shows even though the tap finds no WeChat client and answers with the
        // no-client toast.
        assertTrue(login.findViewById(R.id.login_wechat).isShown());
        login.findViewById(R.id.login_wechat).performClick();
        AppStart.waitFor(() -> login.getString(R.string.nowechat_client).equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.login_sinaweibo).performClick();
        // The Weibo sign-in comes back cancelled here and shows the auth_cancel toast, so nobody
        // is signed in.
        AppStart.waitFor(() -> login.getString(R.string.auth_cancel).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(AccountUtils.getAccountEntity(login));
    }

    @Test
    public void bindingAMobileTakesTheRightCodeOnly() throws Exception {
        // Member 1002 is signed in; its seed mobile 13800000002 must survive the wrong code below.
        Activity home = meTabSignedInAs("1002");
        Activity bind = tapAndStart(home, R.id.my_mobile);
        String phone = "13911112222";
        type(bind, R.id.bound_mobile_number, phone);
        bind.findViewById(R.id.bound_mobile_getcode).performClick();
        // Asking for a code adds exactly one smscodes row for the phone, then the button is
        // disabled and counts down with a text ending in "s".
        AppStart.waitFor(() -> codesTo(phone).size() == 1);
        AppStart.waitFor(() -> !bind.findViewById(R.id.bound_mobile_getcode).isEnabled()
                && text(bind, R.id.bound_mobile_getcode).endsWith("s"));

        // Prefixing "x" gives a code that cannot equal the sent one, so the bind is refused and
        // the stored mobile does not change.
        type(bind, R.id.bound_mobile_code, "x" + codesTo(phone).get(0).getString("code"));
        bind.findViewById(R.id.bound_mobile_submit).performClick();
        AppStart.waitFor(() -> "wrong or expired code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertEquals("13800000002", store().first("members", "memberid", "1002").getString("mobile"));

        type(bind, R.id.bound_mobile_code, codesTo(phone).get(0).getString("code"));
        bind.findViewById(R.id.bound_mobile_submit).performClick();
        // With the right code the screen finishes with RESULT_OK and the number in its "mobile"
        // extra, and both the server row and the local account hold it.
        AppStart.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(phone, shadowOf(bind).getResultIntent().getStringExtra("mobile"));
        assertEquals(phone, store().first("members", "memberid", "1002").getString("mobile"));
        assertEquals(phone, AccountUtils.getAccountEntity(bind).getMobile());
    }

    @Test
    public void afterThreeCodesAPictureCodeIsAskedFirst() throws Exception {
        Activity home = meTabSignedInAs("1002");
        String phone = "13922223333";
        // Three codes written straight into the store for this phone make the next request ask for
        // a picture code first.
        for (int i = 0; i < 3; i++) {
            JSONObject code = new JSONObject();
            code.put("phone", phone);
            code.put("code", "12345" + i);
            code.put("time", System.currentTimeMillis());
            store().insert("smscodes", code);
        }
        Activity bind = tapAndStart(home, R.id.my_mobile);
        type(bind, R.id.bound_mobile_number, phone);
        bind.findViewById(R.id.bound_mobile_getcode).performClick();
        // The captcha dialog is recognised as the latest dialog that has a captcha input and is
        // showing.
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.captcha_input) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog captcha = ShadowDialog.getLatestDialog();
        // The right digits are read back from the store's captchas row for this phone.
        String digits = store().first("captchas", "phone", phone).getString("captcha");
        ((EditText) captcha.findViewById(R.id.captcha_input)).setText(digits);
        captcha.findViewById(R.id.captcha_ok).performClick();
        // Four rows means the three seeded ones plus the code sent after the right picture code,
        // and by then the dialog is closed.
        AppStart.waitFor(() -> codesTo(phone).size() == 4);
        assertFalse(captcha.isShowing());
    }

    @Test
    public void genderAndDisclaimerOpenFromTheMeTab() throws Exception {
        Activity home = meTabSignedInAs("1001");
        // The seed's reader is male, so the sex screen opens with the man icon shown.
        assertEquals("Male", text(home, R.id.my_sex_value));
        home.findViewById(R.id.my_sex).performClick();
        Intent sexIntent = shadowOf(home).getNextStartedActivity();
        Activity sex = AppStart.start(sexIntent);
        assertTrue(sex.findViewById(R.id.editsex_man_icon).isShown());
        sex.findViewById(R.id.editsex_woman).performClick();
        // The choice is returned when the screen is left with back, as RESULT_OK with "Female" in
        // the "sex" extra.
        sex.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(sex).getResultCode());
        assertEquals("Female", shadowOf(sex).getResultIntent().getStringExtra("sex"));
        // Handing that result to the home updates both the shown value and the stored account's
        // gender.
        shadowOf(home).receiveResult(sexIntent, Activity.RESULT_OK, shadowOf(sex).getResultIntent());
        assertEquals("Female", text(home, R.id.my_sex_value));
        assertEquals("Female", AccountUtils.getAccountEntity(home).getGender());

        Activity disclaimer = tapAndStart(home, R.id.my_disclaimer);
        WebView page = disclaimer.findViewById(R.id.disclaimer_webview);
        // The disclaimer is the server's pages/disclaimer address, loaded into the screen's web
        // view.
        assertEquals(CmsServer.shared().getBaseUrl() + "pages/disclaimer", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aNewAvatarIsUploadedAndShown() throws Exception {
        Activity home = meTabSignedInAs("1001");
        home.findViewById(R.id.my_avatar).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The avatar opens the photo picker, and its answer is faked below with a real 8x8 PNG in
        // the cache dir, so the upload has a file to send.
        assertEquals("com.drabetro.cloud.activities.PicGalleryActivity", pick.getComponent().getClassName());

        File photo = new File(home.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        // The picker's answer is the list of chosen paths under "selectPhotos".
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectPhotos", photos));

        // The upload is done once the local account has a thumb, which must equal the server's
        // member row, and the image view must end up holding a decoded bitmap.
        AppStart.waitFor(() -> !AccountUtils.getAccountEntity(home).getThumb().isEmpty());
        String thumb = store().first("members", "memberid", "1001").getString("thumb");
        assertEquals(thumb, AccountUtils.getAccountEntity(home).getThumb());
        ImageView avatar = home.findViewById(R.id.my_avatar);
        AppStart.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }
}
