/* Stand-in for the Changyan comment SDK: a failed call, with the service's message. */
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {
    /** What the comment service said went wrong. */
    public String error_msg;

    public CyanException() {
    }

    public CyanException(String message) {
        super(message);
        error_msg = message;
    }
}
