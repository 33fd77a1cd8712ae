/*
 * Feeds a grid or list of numbered answer-card cells for a listening exercise. The constructor
 * flattens every topic's questions into one list in topic order, and each cell's position indexes
 * that list. Each cell shows its 1-based number and is coloured by comparing the stored user
 * answer with the right answer: unanswered, correct or wrong.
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

public class CardViewAdapter extends BaseAdapter {

    /**
     * Kept only to build the flat list; nothing else reads it after construction.
     */
    private final List<ListenSpecialQuestion.TopicListBean> topicList;

    /**
     * Flattened questions; every adapter position maps to an index here, so it is the single
     * source for count, items and colouring.
     */
    private final List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questionList = new ArrayList<>();

    public CardViewAdapter(List<ListenSpecialQuestion.TopicListBean> topicList) {
        this.topicList = topicList;
        // The flat list is filled once, so topics changed later are not reflected unless the
        // returned list is edited directly.
        addQuestionList();
    }

    /**
     * Appends each topic's questions in order; for topics of 2 and 3 questions, positions 0–1 come
     * from the first and 2–4 from the second. Each topic's question list must be non-null, or the
     * inner loop throws NullPointerException.
     */
    private void addQuestionList() {
        for (ListenSpecialQuestion.TopicListBean topicListBean : topicList) {
            for (ListenSpecialQuestion.TopicListBean.QuestionListBean questionListBean : topicListBean.getQuestionList()) {
                questionList.add(questionListBean);
            }
        }
    }

    public List<ListenSpecialQuestion.TopicListBean.QuestionListBean> getQuestionList() {
        // Returns the live list, not a copy, so callers that mutate it change what the adapter
        // shows after notifyDataSetChanged.
        return questionList;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are stable only while the list order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_card, parent, false);
        }

        ViewHolder holder = getHolder(convertView);
        // Display is 1-based: position 0 shows "1".
        holder.tvQuestionIndicator.setText("" + (position + 1));
        ListenSpecialQuestion.TopicListBean.QuestionListBean questionListBean = questionList.get(position);
        String rightAnswer = questionListBean.getRightAnswer();
        String userAnswer = questionListBean.getUserAnswer();
        // Null or empty user answer counts as unanswered and wins over the other checks, so the
        // equals call below never sees null.
        if (TextUtils.isEmpty(userAnswer)) {
            holder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.no_answer_question_text_color));
            holder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.no_answer_question_background_color));
            holder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.no_answer_question_line_color));
        } else if (userAnswer.equals(rightAnswer)) {
            holder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.answer_question_correct_text_color));
            holder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.answer_question_correct_background_color));
            holder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.answer_question_correct_line_color));
        } else {
            holder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.answer_question_error_background_color));
            holder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.answer_question_error_line_color));
            holder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.answer_question_error_text_color));
        }
        return convertView;
    }

    /**
     * Reads the holder stored in the view's tag and builds a new one, looking up the indicator
     * view again, when no tag is present.
     */
    private ViewHolder getHolder(View itemView) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (holder == null) {
            holder = new ViewHolder(itemView);
        }
        return holder;
    }

    static class ViewHolder {
        RoundTextView tvQuestionIndicator;

        ViewHolder(View view) {
            tvQuestionIndicator = view.findViewById(R.id.tvQuestionIndicator);
        }
    }
}
