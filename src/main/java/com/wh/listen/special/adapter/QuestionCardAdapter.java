/*
 * Shows every question of a set of topics as a numbered card, colored by whether it is unanswered,
 * answered correctly or answered wrongly. The constructor flattens the topics' question lists once
 * into one list. getView reads each question's stored and right answers each time a card is bound,
 * so answers recorded later on the same question objects show after the adapter is refreshed.
 */
package com.wh.listen.special.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.utils.UIUtils;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import java.util.ArrayList;
import java.util.List;

public class QuestionCardAdapter extends BaseAdapter {

    private final List<ListenSpecialQuestion.TopicListBean> topics;

    /**
     * Flat list of all questions across topics, in topic order and then question order; card
     * positions index straight into it.
     */
    private final List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questions = new ArrayList<>();

    public QuestionCardAdapter(List<ListenSpecialQuestion.TopicListBean> topics) {
        super();
        this.topics = topics;
        loadQuestions();
    }

    /**
     * Runs only from the constructor, so topics or questions added afterwards are not picked up.
     * Example: topics with 3 and 2 questions give 5 cards, and the fourth card is the first
     * question of the second topic.
     */
    private void loadQuestions() {
        for (ListenSpecialQuestion.TopicListBean topicBean : topics) {
            for (ListenSpecialQuestion.TopicListBean.QuestionListBean question : topicBean.getQuestionList()) {
                questions.add(question);
            }
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers share the same question
     * objects the cards read.
     */
    public List<ListenSpecialQuestion.TopicListBean.QuestionListBean> getQuestions() {
        return questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_card, parent, false);
        }
        CardViewHolder holder = getHolder(convertView);
        // Cards are numbered from 1, so position 2 shows "3".
        holder.indicatorView.setText(position + 1 + "");
        ListenSpecialQuestion.TopicListBean.QuestionListBean bean = questions.get(position);
        String rightAnswer = bean.getRightAnswer();
        String userAnswer = bean.getUserAnswer();
        // A null or empty user answer means unanswered. Otherwise only an exact, case-sensitive
        // match with the right answer counts as correct, so "A " against "A" is shown as wrong.
        if (TextUtils.isEmpty(userAnswer)) {
            holder.indicatorView.setTextColor(UIUtils.getColor(R.color.no_answer_question_text_color));
            holder.indicatorView.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.no_answer_question_background_color));
            holder.indicatorView.getDelegate().setStrokeColor(UIUtils.getColor(R.color.no_answer_question_line_color));
        } else {
            if (userAnswer.equals(rightAnswer)) {
                holder.indicatorView.setTextColor(UIUtils.getColor(R.color.answer_question_correct_text_color));
                holder.indicatorView.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.answer_question_correct_background_color));
                holder.indicatorView.getDelegate().setStrokeColor(UIUtils.getColor(R.color.answer_question_correct_line_color));
            } else {
                holder.indicatorView.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.answer_question_error_background_color));
                holder.indicatorView.getDelegate().setStrokeColor(UIUtils.getColor(R.color.answer_question_error_line_color));
                holder.indicatorView.setTextColor(UIUtils.getColor(R.color.answer_question_error_text_color));
            }
        }
        return convertView;
    }

    /**
     * Uses a holder found in the view's tag, or builds a new one by looking up the indicator view.
     */
    private CardViewHolder getHolder(View itemView) {
        CardViewHolder viewHolder = (CardViewHolder) itemView.getTag();
        if (viewHolder == null) {
            viewHolder = new CardViewHolder(itemView);
        }
        return viewHolder;
    }

    static class CardViewHolder {

        RoundTextView indicatorView;

        CardViewHolder(View itemView) {
            super();
            indicatorView = itemView.findViewById(R.id.tvQuestionIndicator);
        }
    }
}
