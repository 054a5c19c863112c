package com.drabetro.cloud.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cloud.api.ApiCallbacks;
import com.drabetro.cloud.api.ConsultDataManager;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;
import com.drabetro.cloud.listener.LoginType;
import com.wondertek.cj_yun.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stubs.server.CmsServer;

/**
 * What the public-account tests share: the stub server, signing in as the program does after a
 * login, starting screens by class name (some wait for classes of other areas), waiting for the
 * server's answers and working dialogs and lists.
 */
public final class PlatformTestSupport {
    public static final String READER_ID = "1001";
    /** The screens a test started, closed after it so that none stays registered on EventBus. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private PlatformTestSupport() {
    }

    public static CmsServer server() {
        try {
            return CmsServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (answers arrive on
     * loopj's threads, and the lists start their first load after a delay).
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /**
     * Nobody signed in: the settings store outlives a test (a static singleton), so each test
     * begins by signing out.
     */
    public static void signOut() {
        AccountUtils.setAccountEntity(org.robolectric.RuntimeEnvironment.getApplication(), null);
    }

    /** Logs in at the stub server and keeps the member as LoginCloudActivity does. */
    public static AccountEntity signIn(final Context context, String username, String password) {
        server();
        final AccountEntity[] account = new AccountEntity[1];
        ConsultDataManager.getInstance().login(context, username, password, new ApiCallbacks.AccountLoginCallback() {
            @Override
            public void onSuccess(AccountEntity data) {
                account[0] = data;
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> account[0] != null);
        AccountUtils.setAccountEntity(context, account[0]);
        return account[0];
    }

    /** Signs in and tells the waiting screens, as the sign-in screen does when it closes. */
    public static void signInFrom(Context context, LoginType type) {
        signIn(context, "reader", "reader123");
        EventBus.getDefault().post(new LoginAccountEntity(type, true));
    }

    /** Creates, starts and shows the activity of that class name with the intent's extras. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(String className, Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(className);
            intent.setClassName("com.wondertek.cj_yun", className);
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            STARTED.add(controller);
            T activity = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the screens the test started; call it after each test. */
    public static void closeAll() {
        for (ActivityController<?> controller : STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // Already finished and destroyed by the screen itself.
            }
        }
        STARTED.clear();
    }

    /** The next activity the screen started, which must be of that class name. */
    public static Intent nextStarted(Activity activity, String className) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        org.junit.Assert.assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the positive button of the alert dialog shown last (DialogUtils.createAlertDialog). */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        dialog.findViewById(R.id.alertdialog_certain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.alertdialog_message)).getText().toString();
    }

    /** How many rows a list shows, its header and footer rows left out. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts of a list's rows (the visible ones, laid out), header and footer rows left out. */
    public static List<String> rowTexts(ListView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The list position of the row whose text view shows that text, -1 when none shows it. */
    public static int positionOf(ListView list, int textId, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /** Lays a view out on a phone-sized screen so that a list makes its rows. */
    public static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Swipes a list row to the left, as a finger does to bare its menu. */
    public static void swipeLeft(ListView list, int position) {
        layout(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 80, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 800, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the menu button with that title in a list row that a swipe opened. */
    public static void tapMenu(ListView list, int position, String title) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View button = find((ViewGroup) row, title);
        assertNotNull("no menu button " + title, button);
        assertTrue("the menu is not open", ((View) button.getParent()).getVisibility() == View.VISIBLE);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
