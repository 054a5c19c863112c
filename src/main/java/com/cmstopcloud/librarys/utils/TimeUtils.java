package com.cmstopcloud.librarys.utils;

import java.util.Locale;

/**
 * Durations for recording and playback labels.
 */
public class TimeUtils {

    /**
     * Milliseconds as minutes and seconds, "mm:ss"; 65400 gives "01:05".
     */
    public static String convertMilliSecondToMinute2(int milliSeconds) {
        int seconds = Math.max(0, milliSeconds) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
