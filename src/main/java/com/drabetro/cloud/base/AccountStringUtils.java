package com.drabetro.cloud.base;

import android.content.Context;

import com.wondertek.cj_yun.R;

/**
 * Texts of the sign-in screens that name the app's own account.
 */
public class AccountStringUtils {

    /** The string resId with its %s filled with the app's name, as "Sign in with the Riverton account". */
    public static String getCloudAccountOther(Context context, int resId) {
        return context.getString(resId, context.getString(R.string.app_name));
    }
}
