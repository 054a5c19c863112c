package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.TextView;

/**
 * Text icons: a TextView shows an icon string resource (the txicon and text_icon strings) in a
 * given colour.
 */
public class BgTool {

    /** Shows the icon string in the TextView's own colour. */
    public static void setTextBgIcon(Context context, TextView textView, int iconRes) {
        textView.setText(iconRes);
    }

    /** Shows the icon string in the colour resource colorRes. */
    public static void setTextBgIcon(Context context, TextView textView, int iconRes, int colorRes) {
        setTextBgIcon(context, textView, iconRes, colorRes, false);
    }

    /**
     * Shows the icon string in color: an ARGB colour value when isColorValue is true (such as a
     * theme colour), else a colour resource id.
     */
    public static void setTextBgIcon(Context context, TextView textView, int iconRes, int color, boolean isColorValue) {
        textView.setText(iconRes);
        if (isColorValue) {
            textView.setTextColor(color);
        } else {
            textView.setTextColor(context.getResources().getColor(color));
        }
    }

    /**
     * Shows the icon string in the theme colour: the colorPrimary of the context's theme, or the
     * TextView's own colour when the theme sets none.
     */
    public static void setTextBgIconTC(Context context, TextView textView, int iconRes) {
        textView.setText(iconRes);
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        try {
            if (attrs.hasValue(0)) {
                textView.setTextColor(attrs.getColor(0, textView.getCurrentTextColor()));
            }
        } finally {
            attrs.recycle();
        }
    }

    /**
     * Shows the icon string in the colour resource colorRes; with withStates the resource is read
     * as a colour state list, so a selector keeps its pressed and selected colours.
     */
    public static void setTextColorAndIcon(Context context, TextView textView, int iconRes, int colorRes, boolean withStates) {
        textView.setText(iconRes);
        if (withStates) {
            textView.setTextColor(context.getResources().getColorStateList(colorRes));
        } else {
            textView.setTextColor(context.getResources().getColor(colorRes));
        }
    }
}
