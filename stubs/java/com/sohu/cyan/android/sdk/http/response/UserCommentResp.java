/* Stand-in for the Changyan comment SDK: a page of the signed-in user's comments. */
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;

public class UserCommentResp {
    public ArrayList<Comment> comments;
}
