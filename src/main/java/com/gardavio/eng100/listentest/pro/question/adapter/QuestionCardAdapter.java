/*
 * Shows every question of every section as one flat grid of numbered cells, each coloured by
 * whether the user's answer matches the right one. getCount sums the sections' question lists, and
 * getQuestionAt walks them in the same order, so position n is the n-th question counted across
 * sections. getView inflates or reuses a cell, looks up its question and picks one of three colour
 * sets: correct, wrong or unanswered.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.QuestionInfo;

import java.util.List;

public class QuestionCardAdapter extends BaseAdapter {
    private final List<QuestionInfo.SectionBean.DataBean> questions;

    public QuestionCardAdapter(List<QuestionInfo.SectionBean.DataBean> questionList) {
        questions = questionList;
    }

    /**
     * Recounted on every call from the nested lists, so changes to the sections show up without
     * separate bookkeeping. Example: sections holding 2 and 3 questions give 5 cells.
     */
    @Override
    public int getCount() {
        int number = 0;
        for (QuestionInfo.SectionBean.DataBean dataBean : questions) {
            number += dataBean.getQuestionList().size();
        }
        return number;
    }

    /**
     * Returns the position as text rather than the question; callers that need the question use
     * getQuestionAt.
     */
    @Override
    public Object getItem(int position) {
        return String.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        // Reuses the recycled cell when the grid supplies one and inflates a new one only when it
        // does not.
        if (contentView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_card, parent, false);
        }
        CardViewHolder holder = obtainHolder(contentView);
        // Each call walks the sections from the start, so binding a cell costs time linear in its
        // position.
        QuestionInfo.SectionBean.DataBean.QuestionListBean questionBean = getQuestionAt(position);
        holder.indicator.setText(questionBean.getSortNum());
        String rightAnswer = questionBean.getRightAnswer();
        String userAnswer = questionBean.getUserAnswer();
        // An empty or null user answer counts as unanswered. Otherwise the comparison with the
        // right answer is an exact, case-sensitive string match, so "A" and "a" count as
        // different.
        if (!TextUtils.isEmpty(userAnswer)) {
            if (userAnswer.equals(rightAnswer)) {
                holder.indicator.setTextColor(AndroidUtils.getColor(R.color.answer_question_correct_text_color));
                holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.answer_question_correct_background_color));
                holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.answer_question_correct_line_color));
            } else {
                holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.answer_question_error_background_color));
                holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.answer_question_error_line_color));
                holder.indicator.setTextColor(AndroidUtils.getColor(R.color.answer_question_error_text_color));
            }
        } else {
            holder.indicator.setTextColor(AndroidUtils.getColor(R.color.no_answer_question_text_color));
            holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.no_answer_question_background_color));
            holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.no_answer_question_line_color));
        }
        return contentView;
    }

    /**
     * Counts questions across sections in list order and returns the one whose running index
     * equals position. Example: with sections of 2 and 3 questions, position 3 skips the first
     * section's indices 0 and 1 and returns the second question of the second section.
     */
    public QuestionInfo.SectionBean.DataBean.QuestionListBean getQuestionAt(int position) {
        QuestionInfo.SectionBean.DataBean.QuestionListBean questionBean = null;
        QuestionInfo.SectionBean.DataBean sectionBean;
        List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionBeans;
        int data = 0;
        for (int i = 0; i < questions.size(); i++) {
            sectionBean = questions.get(i);
            questionBeans = sectionBean.getQuestionList();
            for (int k = 0; k < questionBeans.size(); k++) {
                questionBean = questionBeans.get(k);
                if (data == position) {
                    return questionBean;
                }
                data++;
            }
        }
        // Reached when position is negative or not below getCount(), so callers get null for such
        // positions.
        return null;
    }

    /**
     * Uses the holder stored as the view's tag when there is one, and otherwise builds a new
     * holder by looking up the cell's views.
     */
    private CardViewHolder obtainHolder(View view) {
        CardViewHolder holder = (CardViewHolder) view.getTag();
        if (holder == null) {
            holder = new CardViewHolder(view);
        }
        return holder;
    }

    static class CardViewHolder {
        ConstraintLayout container;
        RoundTextView indicator;

        CardViewHolder(View view) {
            container = view.findViewById(R.id.consCircleContainer);
            indicator = view.findViewById(R.id.tvQuestionIndicator);
        }
    }
}
