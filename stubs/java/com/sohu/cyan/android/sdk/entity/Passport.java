/* Stand-in for the Changyan comment SDK: the author of a comment. */
package com.sohu.cyan.android.sdk.entity;

import java.io.Serializable;

public class Passport implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The app's member id of the author, 0 for a guest. */
    public long user_id;
    public String nickname;
}
