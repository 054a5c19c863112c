package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Showing and hiding bars with a slide, and scrolling titles.
 */
public class ViewUtil {

    private static final long DURATION = 300;

    /** Shows view sliding up from below its place. */
    public static void EntryFromButtom(Context context, View view) {
        slide(view, 1, 0, View.VISIBLE);
    }

    /** Slides view down out of its place, then hides it. */
    public static void LeaveFromButtom(Context context, View view) {
        slide(view, 0, 1, View.GONE);
    }

    /** Shows view sliding down from above its place. */
    public static void EntryFromTop(Context context, View view) {
        slide(view, -1, 0, View.VISIBLE);
    }

    /** Slides view up out of its place, then hides it. */
    public static void LeaveFromTop(Context context, View view) {
        slide(view, 0, -1, View.GONE);
    }

    /**
     * Makes a one-line title scroll sideways when it is too long to show whole.
     */
    public static void setMarqueeText(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.setSelected(true);
    }

    private static void slide(final View view, float fromY, float toY, final int endVisibility) {
        Animation running = view.getAnimation();
        boolean animating = running != null && !running.hasEnded();
        if (view.getVisibility() == endVisibility && !(animating && endVisibility == View.VISIBLE)) {
            return;
        }
        if (animating) {
            running.setAnimationListener(null);
        }
        view.setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(endVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
