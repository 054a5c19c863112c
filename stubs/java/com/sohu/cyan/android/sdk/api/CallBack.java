/* Stand-in for the Changyan comment SDK: the outcome of signing a user in. */
package com.sohu.cyan.android.sdk.api;

import com.sohu.cyan.android.sdk.exception.CyanException;

/** Hears, on the main thread, whether signing in worked. */
public interface CallBack {
    void success();

    void error(CyanException e);
}
