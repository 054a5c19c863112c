/* Stand-in for the Changyan comment SDK: the app's user as the comment service signs them in. */
package com.sohu.cyan.android.sdk.entity;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The user's id in the app (its member id). */
    public String isv_refer_id;
    public String nickname;
    public String img_url;
}
