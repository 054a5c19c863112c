package com.drabetro.cloud.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size of the screen in pixels, as the window sees it in the current orientation.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
