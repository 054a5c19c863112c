/*
 * Covers the public-account ask bar and "my Q&A" in Robolectric against the test server, starting
 * each test signed out. `start` results are assigned straight to the concrete activity classes, so
 * `start` returns whatever type the variable asks for. Rows are found by their text through
 * `positionOf` and checked with `rowTexts`. Deletion is checked twice: the `platform_faqs` row
 * must leave the server's store, and the row must leave the visible list.
 */
package com.drabetro.cloud.activities;

import static com.drabetro.cloud.activities.PlatformTestSupport.READER_ID;
import static com.drabetro.cloud.activities.PlatformTestSupport.confirmDialog;
import static com.drabetro.cloud.activities.PlatformTestSupport.dialogMessage;
import static com.drabetro.cloud.activities.PlatformTestSupport.nextStarted;
import static com.drabetro.cloud.activities.PlatformTestSupport.positionOf;
import static com.drabetro.cloud.activities.PlatformTestSupport.rowTexts;
import static com.drabetro.cloud.activities.PlatformTestSupport.rows;
import static com.drabetro.cloud.activities.PlatformTestSupport.server;
import static com.drabetro.cloud.activities.PlatformTestSupport.signIn;
import static com.drabetro.cloud.activities.PlatformTestSupport.signInFrom;
import static com.drabetro.cloud.activities.PlatformTestSupport.start;
import static com.drabetro.cloud.activities.PlatformTestSupport.swipeLeft;
import static com.drabetro.cloud.activities.PlatformTestSupport.tapMenu;
import static com.drabetro.cloud.activities.PlatformTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.listener.LoginType;
import com.wondertek.cj_yun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Public-account Q&A: the ask bar, "my Q&A" behind sign-in, deleting an unanswered question.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformQaTest {
    private static final String ASK_BAR = "com.drabetro.cloud.activities.PlatformAskBarActivity";
    private static final String MY_QA = "com.drabetro.cloud.activities.PlatformMyQaActivity";
    private static final String QA_DETAIL = "com.drabetro.cloud.activities.PlatformQaDetailActivity";
    private static final String LOGIN = "com.drabetro.cloud.activities.LoginActivity";

    @Before
    public void signedOut() {
        server();
        PlatformTestSupport.signOut();
    }

    @After
    public void closeScreens() {
        PlatformTestSupport.closeAll();
    }

    private static ListView list(android.app.Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    @Test
    public void askBarListsQuestionsAndOpensTheirThread() {
        server();
        PlatformAskBarActivity askBar = start(ASK_BAR, new Intent());
        ListView list = list(askBar, R.id.lv_platform_ask_bar);
        waitFor(() -> rows(list) > 0);
        List<String> questions = rowTexts(list, R.id.platform_qa_item);
        // Newest first; only questions, never their answers.
        assertTrue(questions.indexOf("Can I report a broken street light here?")
                < questions.indexOf("Is the service hall open on public holidays?"));
        // Answer text must never appear as a question row.
        assertFalse(questions.contains("Work ends on Sunday at 18:00; water returns by 20:00."));

        // `positionOf` gives an adapter position, and subtracting the first visible position turns
        // it into a child index; this works only while the row is on screen.
        int row = positionOf(list, R.id.platform_qa_item, "Can I report a broken street light here?");
        list.getChildAt(row - list.getFirstVisiblePosition()).performClick();
        // Tapping that row opens its thread with faqid 8016.
        assertEquals("8016", nextStarted(askBar, QA_DETAIL).getStringExtra("faqid"));
    }

    @Test
    public void myQaAsksForSignInAndOpensAfterIt() {
        server();
        PlatformAskBarActivity askBar = start(ASK_BAR, new Intent());
        // Signed out, "my Q&A" asks for sign-in first.
        askBar.findViewById(R.id.tv_my_qa).performClick();
        assertEquals(askBar.getString(R.string.please_login), dialogMessage());
        confirmDialog();
        Intent login = nextStarted(askBar, LOGIN);
        assertEquals(LoginType.PLATFORMMYQA, login.getSerializableExtra("LoginType"));

        signInFrom(askBar, LoginType.PLATFORMMYQA);
        // After sign-in, the ask bar goes on to "my Q&A" with no second tap.
        nextStarted(askBar, MY_QA);
        // Refreshed after the sign-in, the reader's own answered questions carry their mark.
        ListView list = list(askBar, R.id.lv_platform_ask_bar);
        ((PullToRefreshListView) askBar.findViewById(R.id.lv_platform_ask_bar)).doPullRefreshing(false, 0);
        waitFor(() -> answeredMarks(list) > 0);
    }

    /** How many visible rows carry the "answered" mark. */
    private static int answeredMarks(ListView list) {
        // Lays the list out first, so its children reflect the current adapter before they are
        // counted.
        PlatformTestSupport.layout(list);
        int marks = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the mark view count as unmarked; only rows currently laid out are seen.
            android.view.View mark = list.getChildAt(i).findViewById(R.id.tv_has_answer);
            if (mark != null && mark.getVisibility() == android.view.View.VISIBLE) {
                marks++;
            }
        }
        return marks;
    }

    @Test
    public void myQaShowsAnsweredQuestionsAndDeletesAWaitingOneBySwipe() {
        // Seeds an unanswered question ("answer" 0) for the reader on account 102, published now
        // in epoch seconds, so it shows under waiting questions.
        JSONObject question = new JSONObject();
        question.put("faqid", "8901");
        question.put("accountId", "102");
        question.put("memberId", READER_ID);
        question.put("question", "Is the police station open at night?");
        question.put("answer", 0);
        question.put("published", System.currentTimeMillis() / 1000);
        server().getStore().insert("platform_faqs", question);
        signIn(RuntimeEnvironment.getApplication(), "reader", "reader123");

        PlatformMyQaActivity myQa = start(MY_QA, new Intent());
        ListView answered = list(myQa, R.id.lv_platform_my_answer);
        // The answered list is shown first: it must hold the water-supply question and not the
        // holiday one.
        waitFor(() -> rows(answered) > 0);
        List<String> answeredQuestions = rowTexts(answered, R.id.platform_qa_item);
        assertTrue(answeredQuestions.contains("When will the water supply on the east bank be back?"));
        assertFalse(answeredQuestions.contains("Is the service hall open on public holidays?"));

        myQa.findViewById(R.id.tv_no_answer).performClick();
        waitFor(() -> myQa.findViewById(R.id.no_answer_listview) != null
                && rows((ListView) myQa.findViewById(R.id.no_answer_listview)) > 1);
        ListView waiting = (ListView) myQa.findViewById(R.id.no_answer_listview);
        assertTrue(rowTexts(waiting, R.id.platform_qa_item).contains("Is the police station open at night?"));

        int row = positionOf(waiting, R.id.platform_qa_item, "Is the police station open at night?");
        // A left swipe reveals the row's menu, and the "delete" item is tapped there.
        swipeLeft(waiting, row);
        tapMenu(waiting, row, myQa.getString(R.string.delete));
        waitFor(() -> myQa.getString(R.string.platfom_delete_success).equals(ShadowToast.getTextOfLatestToast()));
        // The seeded faqid 8901 must be gone from the server, and the question gone from the list.
        assertNull(server().getStore().first("platform_faqs", "faqid", "8901"));
        assertFalse(rowTexts(waiting, R.id.platform_qa_item).contains("Is the police station open at night?"));
    }
}
