/* Stand-in for the Changyan comment SDK: one comment. */
package com.sohu.cyan.android.sdk.entity;

import java.io.Serializable;

public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;

    public long comment_id;
    public String content;
    public Passport passport;
}
