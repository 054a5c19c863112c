/* Stand-in for the Changyan comment SDK: the first page of a topic, with its hot comments. */
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;

public class TopicLoadResp {
    public long topic_id;
    /** All comments of the topic. */
    public int cmt_sum;
    /** The newest comments of the page. */
    public ArrayList<Comment> comments;
    /** The most liked comments. */
    public ArrayList<Comment> hots;
}
