package com.cmstopcloud.librarys.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.wondertek.cj_yun.R;

/**
 * Screen transitions and view entrances.
 */
public class AnimationUtil {

    /**
     * Runs the transition for the screen change just started or finished on activity:
     * 0 the new screen slides in from the right (forward), 1 it slides in from the left while
     * the old one leaves to the right (back, or a page that lies to the left), 5 it rises from the
     * bottom. Other types keep the system transition.
     */
    public static void setAcitiityAnimation(Activity activity, int type) {
        switch (type) {
            case 0:
                activity.overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
                break;
            case 1:
                activity.overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
                break;
            case 5:
                activity.overridePendingTransition(R.anim.anim_in_from_bottom, R.anim.anim_stay);
                break;
            default:
                break;
        }
    }

    /**
     * Shows view by dropping it in quickly from above its place; listener (may be null) hears the
     * animation.
     */
    public static void entryFromTopSpeed(Context context, View view, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
