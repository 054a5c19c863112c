package com.drabetro.cloud.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.wondertek.cj_yun.R;

/**
 * A department's reply to a question: the department, the reply and its time, and the asker's
 * rating of it (1 satisfied, 2 fair, 3 dissatisfied; none shown before it is rated).
 */
public class MyQuestionAnswerView extends LinearLayout {
    private final TextView groupText;
    private final TextView contentText;
    private final TextView timeText;
    private final TextView rateText;

    public MyQuestionAnswerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_consult_answer, this, true);
        groupText = (TextView) findViewById(R.id.answer_group);
        contentText = (TextView) findViewById(R.id.answer_content);
        timeText = (TextView) findViewById(R.id.answer_time);
        rateText = (TextView) findViewById(R.id.answer_rate);
    }

    /**
     * Shows a reply to the question detail (of contentId, read by the member memberId, null when
     * signed out) with the asker's rating.
     */
    public void setData(ConsultDetailEntity detail, ConsultDetailEntity.ConsultReply reply, float rate,
                        String contentId, String memberId) {
        groupText.setText(reply.getGroup() == null ? "" : reply.getGroup().getGroupname());
        contentText.setText(reply.getContent());
        timeText.setText(reply.getCreated());
        int rating = (int) rate;
        if (rating < 1 || rating > 3) {
            rateText.setVisibility(View.GONE);
        } else {
            rateText.setVisibility(View.VISIBLE);
            int[] names = {R.string.evaluate_satisfied, R.string.evaluate_common, R.string.evaluate_dissatisfied};
            rateText.setText(names[rating - 1]);
        }
    }
}
