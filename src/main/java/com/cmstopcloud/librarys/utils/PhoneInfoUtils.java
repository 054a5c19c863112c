package com.cmstopcloud.librarys.utils;

import android.os.Build;

/**
 * Facts about the device.
 */
public class PhoneInfoUtils {

    /** The device model, for example "Pixel 7". */
    public static String getModel() {
        return Build.MODEL;
    }

    /** The Android release, for example "14". */
    public static String getSystemVerison() {
        return Build.VERSION.RELEASE;
    }
}
