/*
 * Flattens a list of sections, each holding its own question list, into one numbered answer sheet
 * whose cells are colored by how the user answered. getCount adds up the sizes of every section's
 * question list, and getView turns a flat position back into a question through getItemObj, which
 * walks the sections in the same order. The section list is kept by reference, so changes to it
 * show on the next redraw.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.QuestionInfo;

import java.util.List;

public class AnswerCardAdapter extends BaseAdapter {

    private final List<QuestionInfo.SectionBean.DataBean> topicListBeans;

    public AnswerCardAdapter(List<QuestionInfo.SectionBean.DataBean> topicListBeans) {
        this.topicListBeans = topicListBeans;
    }

    @Override
    public int getCount() {
        // Total is the sum of every section's question count; sections of 3 and 2 questions give 5
        // cells.
        int index = 0;
        for (QuestionInfo.SectionBean.DataBean dataBean : topicListBeans) {
            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList = dataBean.getQuestionList();
            index += questionList.size();
        }
        return index;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as text rather than the question; callers needing the bean use
        // getItemObj.
        return String.valueOf(position);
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
        ViewHolder viewHolder = getHolder(convertView);
        QuestionInfo.SectionBean.DataBean.QuestionListBean questionListBean = getItemObj(position);
        viewHolder.tvQuestionIndicator.setText(questionListBean.getSortNum());
        String rightAnswer = questionListBean.getRightAnswer();
        String userAnswer = questionListBean.getUserAnswer();
        // Three states: a non-empty user answer equal to the right answer (exact, case-sensitive
        // match), a non-empty answer that differs, or a null or empty answer. Each branch sets
        // text, background and stroke colors, so a reused view keeps no colors from the question
        // it showed before.
        if (!TextUtils.isEmpty(userAnswer)) {
            if (userAnswer.equals(rightAnswer)) {
                viewHolder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.answer_question_correct_text_color));
                viewHolder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.answer_question_correct_background_color));
                viewHolder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.answer_question_correct_line_color));
            } else {
                viewHolder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.answer_question_error_background_color));
                viewHolder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.answer_question_error_line_color));
                viewHolder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.answer_question_error_text_color));
            }
        } else {
            viewHolder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.no_answer_question_text_color));
            viewHolder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.no_answer_question_background_color));
            viewHolder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.no_answer_question_line_color));
        }
        return convertView;
    }

    /**
     * Counts p across sections in order until it reaches the requested flat index; with sections
     * of 3 and 2 questions, position 4 is the second question of the second section. A negative
     * position or one at or past the total returns null.
     */
    public QuestionInfo.SectionBean.DataBean.QuestionListBean getItemObj(int postion) {
        int p = 0;
        for (int i = 0; i < topicListBeans.size(); i++) {
            QuestionInfo.SectionBean.DataBean dataBean = topicListBeans.get(i);
            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList = dataBean.getQuestionList();
            for (int j = 0; j < questionList.size(); j++) {
                QuestionInfo.SectionBean.DataBean.QuestionListBean bean = questionList.get(j);
                if (p == postion) {
                    return bean;
                }
                p++;
            }
        }
        return null;
    }

    /**
     * Takes a ViewHolder from the view's tag if there is one, otherwise builds a new one by
     * looking up the child views.
     */
    private ViewHolder getHolder(View itemView) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (holder == null) {
            holder = new ViewHolder(itemView);
        }
        return holder;
    }

    /**
     * Holds the circle container and the round indicator text of one answer-sheet cell.
     */
    static class ViewHolder {
        ConstraintLayout consCircleContainer;
        RoundTextView tvQuestionIndicator;

        ViewHolder(View view) {
            consCircleContainer = view.findViewById(R.id.consCircleContainer);
            tvQuestionIndicator = view.findViewById(R.id.tvQuestionIndicator);
        }
    }
}
