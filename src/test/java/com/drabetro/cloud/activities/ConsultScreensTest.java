/*
 * Robolectric tests that open the consult screens against the stub server's shared store and check
 * what they show and what they write back. A @Before step signs out before each test. A test may
 * then sign in a seed member and start a screen with the extras its caller would pass. It waits
 * for the asynchronous load through waitFor and reads views through the text, row and list
 * helpers. It then checks effects in three places: rows of the store, the next started intent, or
 * the latest toast or dialog.
 */
package com.drabetro.cloud.activities;

import static com.drabetro.cloud.activities.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabetro.cloud.activities.consult.ConsultTwoDepartmentActivity;
import com.drabetro.cloud.activities.consult.ConsultTwoDetailActivity;
import com.cmstopcloud.librarys.views.refresh.PullToRefreshListView;
import com.drabetro.cloud.activities.consult.MyAttentionFragment;
import com.drabetro.cloud.activities.consult.MyConsultTwoActivity;
import com.drabetro.cloud.activities.consult.MyQuestionFragment;
import com.drabetro.cloud.activities.consult.SearchConsultActivity;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.MultipleTextViewGroup;
import com.wondertek.cj_yun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CmsServer;
import stubs.server.Store;

/**
 * The consult screens a question is read in, each started with the extras its caller gives, against
 * the stub server's seed questions: a question (like, follow), a department, my questions with the
 * rating of a reply, the questions I follow, and search.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultScreensTest {

    /**
     * Runs before each test, so no account carries over from an earlier one. The follow test
     * depends on this to reach the sign-in prompt. CmsServer.shared() is called first so the stub
     * server exists before any screen starts a request.
     */
    @Before
    public void signOut() throws Exception {
        CmsServer.shared();
        AccountUtils.setAccountEntity(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Turns the IOException into an AssertionError so the lambdas and static helpers here can read
     * the store without throws clauses. A store that can't be reached fails the test.
     */
    static Store store() {
        try {
            return CmsServer.shared().getStore();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Looks up the member row by memberid and round-trips it through JSON into an AccountEntity,
     * which becomes the current account. A screen started before this call was built signed out,
     * so tests start a fresh screen afterwards.
     */
    static void signIn(String memberId) {
        AccountEntity account = JSON.parseObject(store().first("members", "memberid", memberId).toJSONString(),
                AccountEntity.class);
        AccountUtils.setAccountEntity(RuntimeEnvironment.getApplication(), account);
    }

    /**
     * Parses the store's consult_start object into the entity that MyConsultTwoActivity receives
     * as its "startData" extra.
     */
    static ConsultStartDataEntity startData() {
        return JSON.parseObject(store().object("consult_start").toJSONString(), ConsultStartDataEntity.class);
    }

    /**
     * Sets the component on the caller's intent, which changes that intent, and then drives the
     * activity through setup() before returning it.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A list's own adapter, without the header and footer rows. */
    static ListAdapter adapter(ListView list) {
        // ListView wraps its adapter when headers or footers are added. Unwrapping makes position
        // 0 the first data row rather than a header.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The rows of a list as its adapter makes them. */
    static View row(ListView list, int position) {
        // Passes no view to reuse, so each call inflates a new row bound to that position. Two
        // calls for the same position give different view objects.
        return adapter(list).getView(position, null, list);
    }

    static int count(ListView list) {
        // Returns 0 while no adapter is set, so waitFor conditions can poll a list before its
        // first load.
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    /** The position of the row showing text, or -1. */
    static int rowWith(ListView list, String text) {
        // Builds every row in turn and compares whole texts. The query "water" would not match a
        // row reading "Brown tap water on the east bank". An empty list gives -1.
        for (int i = 0; i < count(list); i++) {
            if (textsOf(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the visible text views under view, shown on screen or not. */
    static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        // A view whose flag is INVISIBLE or GONE adds nothing, nor do any of its children. Only
        // each view's own flag is checked, not whether it is attached.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // EditText and Button are TextViews, so their texts count too. Children are visited depth
        // first in index order, which is the order the chip assertions compare against.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The list of the pull-to-refresh list with this id in the fragment of this type. */
    static ListView list(FragmentActivity host, Class<? extends Fragment> type, int id) {
        // The first fragment of the given type wins. Matching by type keeps apart the two tabs,
        // which both use the id my_question_ptrlv. The fragment must already have its view, or
        // this throws a NullPointerException.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((PullToRefreshListView) fragment.getView().findViewById(id)).getRefreshableView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void clickDialogButton(int id) {
        // Takes the most recently shown dialog, so the button must belong to the dialog the last
        // click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    static void idle() {
        // Runs the main looper's queued tasks. It is used where there is no visible change to wait
        // for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Returns the text of the most recent toast, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aQuestionShowsItsReplyAndALikeAddsOne() {
        // Seed question 3001. The title appearing marks the end of the load.
        ConsultTwoDetailActivity detail = start(ConsultTwoDetailActivity.class, new Intent().putExtra("contentId", "3001"));
        waitFor(() -> "When will bus lane 12 open?".equals(text(detail, R.id.consultdetail_title)));
        // Keeps the store's own row object, so reading it again after the like shows whatever the
        // server wrote into it.
        JSONObject question = store().first("consult_questions", "cid", "3001");
        int likes = question.getIntValue("digg");
        assertEquals(String.valueOf(likes), text(detail, R.id.digg_num_detail));
        assertTrue(textsOf(detail.findViewById(R.id.consultdetail_suggest_content)).contains("Riverton Transport Bureau"));

        detail.findViewById(R.id.rl_digg).performClick();
        // With a seeded digg of 5, the label must become "6", and the row must hold 6.
        waitFor(() -> String.valueOf(likes + 1).equals(text(detail, R.id.digg_num_detail)));
        assertEquals(likes + 1, question.getIntValue("digg"));
        assertEquals(detail.getString(R.string.zan_success), toast());
        // One like a reading.
        detail.findViewById(R.id.rl_digg).performClick();
        // The second tap shows no change to wait for, so the test drains the looper and then
        // checks that the count held at likes + 1.
        idle();
        assertEquals(likes + 1, question.getIntValue("digg"));

        // The reply opens its department.
        ((ViewGroup) detail.findViewById(R.id.consultdetail_suggest_content)).getChildAt(0).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConsultTwoDepartmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("groupid"));
    }

    @Test
    public void followingAQuestionNeedsASignInAndTogglesForAMember() {
        // At this point nobody is signed in, so tapping follow raises a dialog. Confirming it goes
        // to LoginActivity, tagged CONSULTDETAIL.
        ConsultTwoDetailActivity detail = start(ConsultTwoDetailActivity.class, new Intent().putExtra("contentId", "3004"));
        waitFor(() -> "Rent subsidy for young workers".equals(text(detail, R.id.consultdetail_title)));
        detail.findViewById(R.id.ll_attention).performClick();
        clickDialogButton(R.id.alertdialog_certain);
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginType.CONSULTDETAIL, login.getSerializableExtra("LoginType"));

        signIn("1003");
        ConsultTwoDetailActivity signedIn = start(ConsultTwoDetailActivity.class, new Intent().putExtra("contentId", "3004"));
        waitFor(() -> "Rent subsidy for young workers".equals(text(signedIn, R.id.consultdetail_title)));
        // For member 1003, the first tap adds a row to consult_follows and the second tap removes
        // it again. The two toasts mark each round trip.
        signedIn.findViewById(R.id.ll_attention).performClick();
        waitFor(() -> signedIn.getString(R.string.attention_success).equals(toast()));
        assertNotNull(follow("1003", "3004"));
        signedIn.findViewById(R.id.ll_attention).performClick();
        waitFor(() -> signedIn.getString(R.string.attention_cancel).equals(toast()));
        assertNull(follow("1003", "3004"));
    }

    private static JSONObject follow(String memberId, String cid) {
        // Both fields are compared with equals on the given strings, so a row missing either field
        // never matches. The first match is returned, or null if there is none.
        List<JSONObject> rows = store().find("consult_follows",
                row -> memberId.equals(row.getString("memberid")) && cid.equals(row.getString("cid")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void aDepartmentShowsItsFiguresAndOpensItsAnswers() {
        // Department 302, whose seed answers include question 3002.
        ConsultTwoDepartmentActivity department = start(ConsultTwoDepartmentActivity.class,
                new Intent().putExtra("groupid", "302"));
        waitFor(() -> "Riverton Water Authority".equals(text(department, R.id.group_name)));
        ListView answers = department.findViewById(R.id.government_detail_consult_lv);
        int row = rowWith(answers, "Brown tap water on the east bank");
        assertTrue(row >= 0);
        // Two questions, one answered.
        assertEquals("2", text(department, R.id.num_question_tv));
        // The answer rate is answered over asked: 1 of 2 gives "50%".
        assertEquals("50%", text(department, R.id.reversion_rate_tv));

        // Clicks with the row's position as both the position and the id. The listener should
        // start the detail screen of that question.
        answers.performItemClick(row(answers, row), row, row);
        Intent next = shadowOf(department).getNextStartedActivity();
        assertEquals(ConsultTwoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3002", next.getStringExtra("contentId"));
    }

    @Test
    public void myQuestionsListMineAndARatingNeedsAllThree() {
        signIn("1001");
        // Member 1001's own questions. The first tab is the question list.
        MyConsultTwoActivity mine = start(MyConsultTwoActivity.class, new Intent().putExtra("startData", startData()));
        ListView questions = list(mine, MyQuestionFragment.class, R.id.my_question_ptrlv);
        waitFor(() -> questions.getAdapter() != null && count(questions) > 0);
        // The question still in review shows to its asker.
        assertTrue(rowWith(questions, "Playground for the new estate") >= 0);

        int answered = rowWith(questions, "Vaccines for adults at the Lakeside clinic");
        // The rate button of the answered question, cid 3017, opens the rating panel inside the
        // activity rather than a dialog.
        row(questions, answered).findViewById(R.id.question_rate).performClick();
        View panel = mine.findViewById(R.id.assetment_dialog_rl);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each confirm with a group still unpicked toasts that group's prompt. The prompts come in
        // a fixed order: satisfaction level, whether the question was solved, then staff attitude.
        mine.findViewById(R.id.confirm).performClick();
        assertEquals(mine.getString(R.string.evaluate_result_satisfaction_level), toast());
        mine.findViewById(R.id.satisfied_consult_3).performClick();
        mine.findViewById(R.id.confirm).performClick();
        assertEquals(mine.getString(R.string.evaluate_solve_question_or_not), toast());
        mine.findViewById(R.id.common_consult_2).performClick();
        mine.findViewById(R.id.confirm).performClick();
        assertEquals(mine.getString(R.string.evaluate_staff_attitude), toast());

        // Closed and opened again, the panel starts over.
        mine.findViewById(R.id.close_dialog).performClick();
        row(questions, answered).findViewById(R.id.question_rate).performClick();
        mine.findViewById(R.id.confirm).performClick();
        assertEquals(mine.getString(R.string.evaluate_result_satisfaction_level), toast());

        // With one choice picked in each of the three groups, confirm sends the rating. The test
        // then waits for the success toast, reads the assessment stored on 3017 and checks that
        // the panel is hidden.
        mine.findViewById(R.id.satisfied_consult_3).performClick();
        mine.findViewById(R.id.common_consult_2).performClick();
        mine.findViewById(R.id.dissatisfied_consult).performClick();
        mine.findViewById(R.id.confirm).performClick();
        waitFor(() -> mine.getString(R.string.evaluate_success).equals(toast()));
        JSONObject assessment = store().first("consult_questions", "cid", "3017").getJSONObject("assessment");
        assertEquals(1, assessment.getIntValue("level"));
        assertEquals(2, assessment.getIntValue("solve"));
        assertEquals(3, assessment.getIntValue("attitude"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void theQuestionsIFollowOpenTheirDetail() {
        signIn("1001");
        MyConsultTwoActivity mine = start(MyConsultTwoActivity.class, new Intent().putExtra("startData", startData()));
        // Switches to the followed tab, whose fragment reuses the list id of the first tab.
        mine.findViewById(R.id.my_attention_consult).performClick();
        ListView followed = list(mine, MyAttentionFragment.class, R.id.my_question_ptrlv);
        // Waits for at least two followed rows so that the test's question is loaded before
        // searching for it.
        waitFor(() -> followed.getAdapter() != null && count(followed) >= 2);
        int row = rowWith(followed, "Brown tap water on the east bank");
        followed.performItemClick(row(followed, row), row, row);
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(ConsultTwoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3002", next.getStringExtra("contentId"));
    }

    @Test
    public void searchOffersTheDepartmentsIgnoresBlanksAndFindsQuestions() {
        // The menus from consult_menus reach the screen as the "MenuChildEntityListData" extra,
        // and its department chips are built from them.
        MenuChildEntityListData menus = new MenuChildEntityListData();
        menus.setList(JSON.parseArray(store().list("consult_menus").toJSONString(), MenuChildEntity.class));
        SearchConsultActivity search = start(SearchConsultActivity.class,
                new Intent().putExtra("MenuChildEntityListData", menus));
        MultipleTextViewGroup chips = search.findViewById(R.id.search_recommend_mtv);
        assertEquals(List.of("City", "Lakeside", "Hillford"), textsOf(chips));

        EditText field = search.findViewById(R.id.search_et);
        // A blank query opens no dialog and adds nothing to the history.
        field.setText("   ");
        search.findViewById(R.id.search).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((MultipleTextViewGroup) search.findViewById(R.id.search_history_mtv)).getChildCount());

        field.setText("water");
        // The keyboard's search action starts a search just as the search button does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.search_listview)).getRefreshableView();
        waitFor(() -> count(results) > 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_listview).getVisibility());
        assertTrue(rowWith(results, "Brown tap water on the east bank") >= 0);
        assertTrue(rowWith(results, "Water pressure on the top floors") >= 0);
        // Only questions whose text contains the query come back, so the bus lane question is left
        // out.
        assertFalse(rowWith(results, "When will bus lane 12 open?") >= 0);
        // Cleared, the field brings back the recent searches.
        field.setText("");
        // With the field empty, the history shows "water" only, confirming that the blank query
        // was never recorded.
        assertEquals(List.of("water"), textsOf(search.findViewById(R.id.search_history_mtv)));
    }
}
