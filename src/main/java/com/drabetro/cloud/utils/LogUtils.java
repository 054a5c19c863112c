/*
 * Wraps android.util.Log so that every call does nothing unless CmsCloudApplication.DEBUG_LOG is
 * true. The two-argument String methods log under the fixed tag DRABETRO and fold the caller's tag
 * into the message. The three-argument methods pass the caller's tag, message and throwable
 * straight to Log. The Throwable-only warn and wtf log the throwable under DRABETRO.
 */
package com.drabetro.cloud.utils;

import android.util.Log;

import com.drabetro.cloud.base.CmsCloudApplication;

/**
 * 调试日志工具类
 *
 */
public class LogUtils
{

    //=====================================
    // Log
    //=====================================

    private static final String TAG = "DRABETRO";

    /**
     * Joins tag and content with a colon, so debug("Net", "ok") logs "Net:ok" at debug level under
     * DRABETRO, and a logcat filter on DRABETRO shows all of these messages together.
     */
    public static void debug(final String tag, final String content)
    {
        // The string concatenation below only runs when the flag is true, so with logging off the
        // combined message is never built.
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.d(TAG, tag + ":" + content);
        }
    }

    public static void info(final String tag, final String content)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.i(TAG, tag + ":" + content);
        }
    }

    public static void error(final String tag, final String content)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.e(TAG, tag + ":" + content);
        }
    }

    public static void verbose(final String tag, final String content)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.v(TAG, tag + ":" + content);
        }
    }

    public static void warn(final String tag, final String content)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.w(TAG, tag + ":" + content);
        }
    }

    public static void wtf(final String tag, final String content)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.wtf(TAG, tag + ":" + content);
        }
    }

    /**
     * Logs only the throwable and its stack trace under DRABETRO, at warning level.
     */
    public static void warn(final String tag, final Throwable tr)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.w(TAG, tr);
        }
    }

    public static void wtf(final String tag, final Throwable tr)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.wtf(TAG, tr);
        }
    }

    /**
     * Unlike the two-argument forms, these use the caller's tag as the Log tag itself, with no
     * DRABETRO, so their output does not show up under a DRABETRO filter.
     */
    public static void warn(final String tag, final String msg,
                            final Throwable tr)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.w(tag, msg, tr);
        }
    }

    public static void error(final String tag, final String msg,
                             final Throwable tr)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.e(tag, msg, tr);
        }
    }

    public static void debug(final String tag, final String msg,
                             final Throwable tr)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.d(tag, msg, tr);
        }
    }

    public static void info(final String tag, final String msg,
                            final Throwable tr)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.i(tag, msg, tr);
        }
    }

    public static void verbose(final String tag, final String msg,
                               final Throwable tr)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.v(tag, msg, tr);
        }
    }

    public static void wtf(final String tag, final String msg,
                           final Throwable tr)
    {
        if (CmsCloudApplication.DEBUG_LOG)
        {
            Log.wtf(tag, msg, tr);
        }
    }
}
