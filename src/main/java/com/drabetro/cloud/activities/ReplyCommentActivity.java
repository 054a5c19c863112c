/*
 * initData reads the extras, and a reply id of 0 means a new comment rather than a reply. initView
 * picks the title and hint from that id. send passes the typed text, the ids and the current
 * member id to CommentHelper.sendComment2. On success it shows a toast, hides the keyboard and
 * finishes with RESULT_OK. On failure it shows a toast and stays open, so the same text can be
 * sent again.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.helper.CommentHelper;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.wondertek.cj_yun.R;

/**
 * Writes a comment on a content, or a reply to one of its comments, through
 * {@link CommentHelper#sendComment2}. Extras: "topic_id" (long), "content_id", "app_id", and for a
 * reply "reply_id" (long) and "reply_nick". Once sent, it closes with RESULT_OK so the list
 * reloads.
 */
public class ReplyCommentActivity extends BaseActivity {

    private long topicId;
    private String contentId;
    private int appId;
    private long replyId;
    private String replyNick;

    private EditText contentEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_reply_comment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        topicId = getIntent().getLongExtra("topic_id", 0);
        contentId = getIntent().getStringExtra("content_id");
        appId = getIntent().getIntExtra("app_id", 0);
        // The default 0 means a new comment, and that 0 is also what sendComment2 receives as the
        // reply id.
        replyId = getIntent().getLongExtra("reply_id", 0);
        replyNick = getIntent().getStringExtra("reply_nick");
    }

    @Override
    protected void initView() {
        TextView backButton = findView(R.id.tx_indicatorright);
        backButton.setOnClickListener(this);
        // The right indicator acts as the back button and gets the back icon.
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48, R.color.color_999999);
        TextView titleText = findView(R.id.tx_indicatorcentra);
        titleText.setText(replyId == 0 ? R.string.comment_write_title : R.string.comment_reply_title);
        contentEdit = findView(R.id.reply_comment_edit);
        // The hint names the person replied to only for a reply with a known nickname.
        if (replyId != 0 && !StringUtils.isEmpty(replyNick)) {
            contentEdit.setHint(getString(R.string.comment_reply_hint, replyNick));
        }
        findView(R.id.reply_comment_send).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_indicatorright:
                // The keyboard is closed before finishing, as on a successful send.
                closeKeyboard();
                finishActi(this, 1);
                break;
            case R.id.reply_comment_send:
                send();
                break;
            default:
                break;
        }
    }

    /**
     * Where a sign-in is needed first, sendComment2 opens it and the listener hears nothing; the
     * comment is then sent again from here.
     */
    private void send() {
        // The member id is read at each send, so a sign-in finished in between is used on the next
        // attempt.
        CommentHelper.sendComment2(this, topicId, contentEdit.getText().toString(), replyId, contentId, appId,
                AccountUtils.getMemberId(this), new CyanRequestListener<SubmitResp>() {
                    @Override
                    public void onRequestSucceeded(SubmitResp response) {
                        showToast(R.string.comment_sent);
                        closeKeyboard();
                        // No data is attached; RESULT_OK alone tells the caller to reload.
                        setResult(RESULT_OK);
                        finishActi(ReplyCommentActivity.this, 1);
                    }

                    @Override
                    public void onRequestFailed(CyanException e) {
                        // The server's own message is shown when it has one; otherwise the generic
                        // failure text is used.
                        showToast(StringUtils.isEmpty(e.error_msg) ? getString(R.string.comment_send_failed) : e.error_msg);
                    }
                });
    }
}
