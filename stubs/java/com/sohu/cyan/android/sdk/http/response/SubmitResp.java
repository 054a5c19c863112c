/* Stand-in for the Changyan comment SDK: a stored comment. */
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
    /** The new comment's id. */
    public long id;
}
