/* Stand-in for the Changyan comment SDK: one comment. */
package com.sohu.cyan.android.sdk.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;

    public long comment_id;
    public String content;
    public Passport passport;
    /** When it was written, in milliseconds. */
    public long create_time;
    public int support_count;
    /** The title of the article it is on, in a user's own comments. */
    public String topic_title;
    /** The comments it replies to, nearest first. */
    public ArrayList<Comment> parents;
}
