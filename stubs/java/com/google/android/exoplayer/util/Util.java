/*
 * Stand-in for ExoPlayer v1's util.Util: the SDK level, a user agent built from the app's version,
 * and locale-independent lower case.
 */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /**
     * Returns "applicationName/versionName (Linux;Android release)".
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    public static String toLowerInvariant(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }
}
