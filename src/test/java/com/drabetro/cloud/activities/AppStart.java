package com.drabetro.cloud.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.CmsServer;

/**
 * Starts the program as a phone does, against the stub server: the launcher intent of the
 * manifest, then each screen the one before starts, until one stays.
 */
final class AppStart {

    /** A phone's screen. */
    static final String PHONE = "w411dp-h891dp";

    private AppStart() {
    }

    /**
     * Runs the main looper until the condition holds (answers of the server come on it), its
     * clock going on with the real one.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the screen under view has stayed the same for half a second. */
    static void settle(View view) {
        List<String>[] last = new List[]{null};
        long[] since = {0};
        waitFor(() -> {
            List<String> now = screen(view);
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 500;
        });
    }

    /** The launcher's activity, created and shown. */
    static Activity launch() throws Exception {
        CmsServer.shared();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    /** The screen the launcher's activity starts, or the launcher's own if it starts none in time. */
    static Activity launchToHome() throws Exception {
        Activity splash = launch();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The views on screen with an id or a text, one a line: indented by depth, id name then text.
     */
    static List<String> screen(View view) {
        List<String> lines = new ArrayList<>();
        addLines(view, 0, lines);
        return lines;
    }

    private static void addLines(View view, int depth, List<String> lines) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            lines.add("  ".repeat(depth) + id + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addLines(((ViewGroup) view).getChildAt(i), depth + 1, lines);
            }
        }
    }

    /** The texts of the shown text views under view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (String line : screen(view)) {
            int quote = line.indexOf('"');
            if (quote >= 0) {
                texts.add(line.substring(quote + 1, line.length() - 1));
            }
        }
        return texts;
    }
}
