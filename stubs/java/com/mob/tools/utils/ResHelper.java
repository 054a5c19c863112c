/*
 * Stand-in for the share SDK's tool library (MobTools): looks up the app's resources by name.
 */
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {

    /** The id of the app's string resource called name, or 0 when there is none. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
