/*
 * Hosts the public-account hub by class name in a plain FragmentActivity, with the arguments its
 * usual host gives, and checks what it lists and which screens its rows open. Each test starts
 * signed out against the stub server; setup waits until the loading view is gone before any test
 * reads the lists, and teardown closes every screen the test opened. Screens are checked by the
 * class name of the next started activity. The sign-in test first meets the sign-in dialog, then
 * signs in through the shared helper for the platform-list login type, after which the same button
 * opens the more-accounts screen directly.
 */
package com.drabetro.cloud.fragments;

import static com.drabetro.cloud.activities.PlatformTestSupport.confirmDialog;
import static com.drabetro.cloud.activities.PlatformTestSupport.dialogMessage;
import static com.drabetro.cloud.activities.PlatformTestSupport.nextStarted;
import static com.drabetro.cloud.activities.PlatformTestSupport.rowTexts;
import static com.drabetro.cloud.activities.PlatformTestSupport.server;
import static com.drabetro.cloud.activities.PlatformTestSupport.signInFrom;
import static com.drabetro.cloud.activities.PlatformTestSupport.signOut;
import static com.drabetro.cloud.activities.PlatformTestSupport.start;
import static com.drabetro.cloud.activities.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.listener.LoginType;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The public-account hub as PersonalToActivity hosts it (argument "entity" with app and menu id
 * 308): articles, recommended accounts, hot Q&A, and "find accounts" behind sign-in. The hub and
 * the screens it opens wait for classes of other areas, so they are reached by name.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicPlatformFragmentTest {
    /**
     * Every screen is named as a string and loaded at run time.
     */
    private static final String HUB = "com.drabetro.cloud.fragments.PublicPlatformFragment";
    private static final String NEWS_DETAIL = "com.drabetro.cloud.activities.PlatformNewsDetailActivity";
    private static final String ACCOUNT_PAGE = "com.drabetro.cloud.activities.PublicPlatformDetailActivity";
    private static final String ASK_BAR = "com.drabetro.cloud.activities.PlatformAskBarActivity";
    private static final String MORE = "com.drabetro.cloud.activities.PlatformMoreActivity";
    private static final String LOGIN = "com.drabetro.cloud.activities.LoginActivity";

    /**
     * Set fresh in setup for each test.
     */
    private FragmentActivity host;
    /**
     * The refreshable list inside the hub's pull-to-refresh view; its first position is a header.
     */
    private ListView list;

    @Before
    public void openHub() throws Exception {
        server();
        // Signed out before the hub opens, so the find-accounts button must first ask for sign-in.
        signOut();
        host = start(FragmentActivity.class.getName(), new Intent());
        Fragment hub = (Fragment) Class.forName(HUB).newInstance();
        MenuChildEntity entity = new MenuChildEntity();
        entity.setTitle("Accounts");
        // App id and menu id 308 are what the hub's requests are made with.
        entity.setAppid(308);
        entity.setMenuid(308);
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        hub.setArguments(bundle);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hub).commitNow();
        // Runs the work the fragment posted to the main looper while attaching.
        shadowOf(Looper.getMainLooper()).idle();
        list = ((PullToRefreshListView) host.findViewById(R.id.publicplatform)).getRefreshableView();
        // Waits for the view listrela to stop being visible before any test reads the lists.
        waitFor(() -> host.findViewById(R.id.listrela).getVisibility() != android.view.View.VISIBLE);
    }

    @After
    public void closeScreens() {
        // Called by its full name because it is the only helper not imported statically.
        com.drabetro.cloud.activities.PlatformTestSupport.closeAll();
    }

    /**
     * Reads one text view from each child in order, so the inline lists can be compared by
     * content.
     */
    private static List<String> childTexts(LinearLayout layout, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listsArticlesRecommendedAccountsAndHotQuestions() {
        List<String> articles = rowTexts(list, R.id.news_item_title);
        assertEquals("Recycling collection days by district", articles.get(0));
        assertEquals("Five noodle shops worth the queue", articles.get(1));
        LinearLayout recommended = (LinearLayout) host.findViewById(R.id.recommend_platform_ll);
        // The hub shows four recommended accounts.
        assertEquals(4, recommended.getChildCount());
        assertTrue(childTexts(recommended, R.id.paltform_name).contains("Riverton City Hall"));
        LinearLayout questions = (LinearLayout) host.findViewById(R.id.qa_list_ll);
        // Answered questions with the longest threads first.
        assertEquals("When will the water supply on the east bank be back?",
                childTexts(questions, R.id.platform_qa_item).get(0));

        // Row 1: the list's row 0 is its header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // nextStarted takes the next started screen, checks it against the given class name and
        // returns its intent, whose content id is read here.
        assertEquals("6008", nextStarted(host, NEWS_DETAIL).getStringExtra("contentid"));
        recommended.getChildAt(0).performClick();
        // The first recommended account opens its page with that account's id.
        assertEquals("101", nextStarted(host, ACCOUNT_PAGE).getStringExtra("accountid"));
        questions.getChildAt(0).performClick();
        // The first hot question opens the ask bar with its question id.
        assertEquals("8001", nextStarted(host, ASK_BAR).getStringExtra("faqid"));
    }

    @Test
    public void findAccountsAsksForSignInAndOpensAfterIt() {
        host.findViewById(R.id.subscribe_more_ll).performClick();
        // Signed out, the button shows a dialog asking for sign-in instead of opening anything.
        assertEquals(host.getString(R.string.please_login), dialogMessage());
        confirmDialog();
        Intent login = nextStarted(host, LOGIN);
        // The login screen is told the platform-list login type, so finishing sign-in leads back
        // to this action.
        assertEquals(LoginType.PLATFORMLIST, login.getSerializableExtra("LoginType"));

        // Completing sign-in with that type makes the hub open the more-accounts screen.
        signInFrom(host, LoginType.PLATFORMLIST);
        nextStarted(host, MORE);
        // Signed in, it opens straight away.
        host.findViewById(R.id.subscribe_more_ll).performClick();
        nextStarted(host, MORE);
    }
}
