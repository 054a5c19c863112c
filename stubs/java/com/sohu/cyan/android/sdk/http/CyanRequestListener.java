/* Stand-in for the Changyan comment SDK: the listener of one request. */
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

/** Hears exactly one of the two outcomes of a request, on the main thread. */
public interface CyanRequestListener<T> {
    void onRequestSucceeded(T response);

    void onRequestFailed(CyanException e);
}
