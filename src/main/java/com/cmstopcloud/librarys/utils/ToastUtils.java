package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a new message replaces the one still showing.
 */
public class ToastUtils {

    private static Toast toast;

    public static void show(Context context, String message) {
        if (context == null || StringUtils.isEmpty(message)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
