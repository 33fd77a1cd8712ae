/*
 * Shows one numbered cell per question in a flat list and colors it in one of two modes picked by
 * showStatus. In mode 1 a cell is graded as correct, answered but wrong, or unanswered. Any other
 * value only tells answered from unanswered, using the selected answer. Cell labels come from the
 * position, not from the question data. setShowStatus only stores the mode, and the adapter does
 * not redraw on its own, so the change appears on the next getView call.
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
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

public class CardViewAdapter extends BaseAdapter {


    //那个要显示
    //1 显示算对还是算错的答案 其他 显示选择项的答案
    private int showStatus = 1;

    /**
     * Questions in display order; position n in the grid is element n of this list.
     */
    private final List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans;

    public CardViewAdapter(List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans) {
        this.questionListBeans = questionListBeans;
    }

    /**
     * Only the value 1 is tested, so 0, 2 or any other value all select the answered-or-not mode.
     */
    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    @Override
    public int getCount() {
        return questionListBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return questionListBeans.get(position);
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
        // Labels are 1-based, so position 0 shows "1".
        viewHolder.tvQuestionIndicator.setText((position + 1) + "");

        SampleQuestionInfo.TableBean.QuestionListBean questionListBean = questionListBeans.get(position);
        if (showStatus == 1) {
            // In grading mode isCorrect decides first, so a question flagged correct gets correct
            // colors even when its selected answer is empty.
            if (questionListBean.isCorrect()) {
                viewHolder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.answer_question_correct_text_color));
                viewHolder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.answer_question_correct_background_color));
                viewHolder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.answer_question_correct_line_color));
            } else {
                //用户做题了而且错了
                if (!questionListBean.isCorrect() && !TextUtils.isEmpty(questionListBean.getSelectorAnswer())) {
                    viewHolder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.answer_question_error_background_color));
                    viewHolder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.answer_question_error_line_color));
                    viewHolder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.answer_question_error_text_color));
                } else {
                    viewHolder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.no_answer_question_text_color));
                    viewHolder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.no_answer_question_background_color));
                    viewHolder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.no_answer_question_line_color));
                }
            }
        } else {
            //显示选择项的答案
            String selectorAnswer = questionListBean.getSelectorAnswer();
            // This mode ignores correctness: any non-empty selected answer gets the answered
            // colors.
            if (!TextUtils.isEmpty(selectorAnswer)) {
                viewHolder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.answer_question_text_color));
                viewHolder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.answer_question_background_color));
                viewHolder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.answer_question_line_color));
            } else {
                // Unanswered cells here use the gray daylight palette, not the no_answer colors
                // used in grading mode.
                viewHolder.tvQuestionIndicator.setTextColor(UIUtils.getColor(R.color.item_gray_text_color_daylight));
                viewHolder.tvQuestionIndicator.getDelegate().setBackgroundColor(UIUtils.getColor(R.color.windowBackground_daylight));
                viewHolder.tvQuestionIndicator.getDelegate().setStrokeColor(UIUtils.getColor(R.color.line_border_gray_color));
            }

        }

        return convertView;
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
     * Holds the circle container and the round indicator text of one question cell.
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
