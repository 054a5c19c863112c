/*
 * Binds each of the member's questions to a recycled adp_consult_question_item row, filling the
 * header fields and rebuilding the replies panel on every bind. Each reply becomes a new
 * MyQuestionAnswerView in that panel, which starts hidden and is toggled by taps on the reply
 * count or its icon. While adding replies the row notes whether any of them is rated; that,
 * together with the question's status, decides whether the rate button shows.
 */
package com.drabetro.cloud.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.views.MyQuestionAnswerView;
import com.wondertek.cj_yun.R;

import java.util.List;

/**
 * Rows of the member's own questions: title, time, state stamp and text; the replies open under a
 * tap on their count, and an answered question not yet rated offers its rating.
 */
public class ConsultMyQuestionAdapter extends BaseListAdapter<ConsultDetailEntity> {

    /** Told of a tap on a row's rating (action -1) with the question's id. */
    public interface OnConsultItemClickListener {
        /**
         * This adapter only ever sends action -1, from the rate button.
         */
        void onConsultItemClick(View view, int action, String contId);
    }

    private ConsultStartDataEntity startData;
    private OnConsultItemClickListener listener;

    public ConsultMyQuestionAdapter() {
        // init gets no context, so context stays null until setData supplies one;
        // LayoutInflater.from in getItemView needs it by the time the list draws.
        init(null, null);
    }

    /** The consult area's start data; the rows show nothing of it. */
    public void setStartData(ConsultStartDataEntity startData) {
        this.startData = startData;
    }

    public void setOnConsultItemClickListener(OnConsultItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_consult_question_item, parent, false);
        }
        final ConsultDetailEntity item = items.get(position);
        ((TextView) convertView.findViewById(R.id.question_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.question_time)).setText(item.getCreated());
        ((ImageView) convertView.findViewById(R.id.question_state))
                .setImageResource(ActivityUtils.getConsultTwoTagIcon(item.getStatus() + ""));
        ((TextView) convertView.findViewById(R.id.question_text))
                .setText(item.getContents() == null ? "" : item.getContents().getText());

        final LinearLayout replies = (LinearLayout) convertView.findViewById(R.id.consultdetail_suggest_content);
        // A recycled row still holds the answer views and open state of the question it showed
        // before, so the panel is emptied and closed before this question's replies go in.
        replies.removeAllViews();
        replies.setVisibility(View.GONE);
        TextView expansion = (TextView) convertView.findViewById(R.id.expansion_tv);
        View expansionIcon = convertView.findViewById(R.id.expansion_icon_tv);
        List<ConsultDetailEntity.ConsultReply> replyList = item.getReply();
        boolean rated = false;
        // With no replies the icon becomes INVISIBLE rather than GONE, so it keeps its space in
        // the row.
        if (replyList == null || replyList.isEmpty()) {
            expansion.setVisibility(View.GONE);
            expansionIcon.setVisibility(View.INVISIBLE);
        } else {
            for (ConsultDetailEntity.ConsultReply reply : replyList) {
                MyQuestionAnswerView answerView = new MyQuestionAnswerView(context);
                answerView.setData(item, reply, reply.getRate1(), item.getCid(), null);
                replies.addView(answerView);
                // rated turns true as soon as any reply has a rate1 above 0; for example, rates 0
                // and 4 give true.
                rated |= reply.getRate1() > 0;
            }
            expansion.setVisibility(View.VISIBLE);
            expansionIcon.setVisibility(View.VISIBLE);
            expansion.setText(context.getString(R.string.consult_replies, replyList.size()));
            // One listener serves both the count and the icon, so either one opens or closes the
            // same panel.
            View.OnClickListener toggle = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replies.setVisibility(replies.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            };
            expansion.setOnClickListener(toggle);
            expansionIcon.setOnClickListener(toggle);
        }
        TextView rate = (TextView) convertView.findViewById(R.id.question_rate);
        // A question with no replies counts as unrated, so at status 3 it still shows the rate
        // button.
        rate.setVisibility(item.getStatus() == 3 && !rated ? View.VISIBLE : View.GONE);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still
                // receives it; with none set, the tap does nothing.
                if (listener != null) {
                    listener.onConsultItemClick(v, -1, item.getCid());
                }
            }
        });
        return convertView;
    }
}
