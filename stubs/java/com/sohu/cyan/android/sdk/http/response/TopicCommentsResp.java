/* Stand-in for the Changyan comment SDK: a later page of a topic's comments. */
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;

public class TopicCommentsResp {
    public long topic_id;
    public int cmt_sum;
    public ArrayList<Comment> comments;
}
