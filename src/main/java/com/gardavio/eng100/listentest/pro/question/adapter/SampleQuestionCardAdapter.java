/*
 * Feeds an answer-sheet grid from a list of questions. getView reuses or inflates a card and
 * writes its 1-based number. It then picks colours from the question's correctness and selected
 * answer: one of three sets in review mode, one of two in live mode. displayMode is the only state
 * besides the list; setDisplayMode changes it, and each card reads it when getView next binds that
 * card.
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
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

/**
 * Answer-sheet grid with one numbered card per question, coloured by answer state.
 */
public class SampleQuestionCardAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the count, the items and the card colours follow the
     * caller's list as it stands at each bind.
     */
    private final List<SampleQuestionInfo.TableBean.QuestionListBean> questions;
    /**
     * 1 is the review mode showing right or wrong. Any other value is live answering, which only
     * tells answered from unanswered.
     */
    private int displayMode = 1;

    /**
     * The mode keeps its default of 1, so a new adapter shows review colours until setDisplayMode
     * is called.
     */
    public SampleQuestionCardAdapter(List<SampleQuestionInfo.TableBean.QuestionListBean> list) {
        questions = list;
    }

    /**
     * Nothing is redrawn here; cards already on screen keep their old colours until the grid binds
     * them again.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int i) {
        return questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular question.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a fresh card is inflated, with attachToRoot false so the grid itself adds it; a
        // recycled card is rebound in place.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_question_card,
                    viewGroup, false);
        }
        CardHolder holder = getHolder(view);
        // Cards are numbered from 1, so position 0 reads "1".
        holder.indicator.setText(i + 1 + "");
        SampleQuestionInfo.TableBean.QuestionListBean bean = questions.get(i);
        // Every branch sets the text colour and both delegate colours, so a reused card keeps
        // nothing from the question it showed before.
        if (displayMode == 1) { //答案解析模式
            // Correctness is checked first, so a correct question takes the correct style whatever
            // its answer string. Example: not correct with answer "B" takes the error style, while
            // not correct with an empty or null answer falls to the unanswered style.
            if (bean.isCorrect()) {
                holder.indicator.setTextColor(AndroidUtils.getColor(R.color.answer_question_correct_text_color));
                holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.answer_question_correct_background_color)); //正确的答题卡样式
                holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.answer_question_correct_line_color));
            } else if (!bean.isCorrect() && !TextUtils.isEmpty(bean.getSelectorAnswer())) {
                holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.answer_question_error_background_color)); //错误的答题卡样式
                holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.answer_question_error_line_color));
                holder.indicator.setTextColor(AndroidUtils.getColor(R.color.answer_question_error_text_color));
            } else {
                holder.indicator.setTextColor(AndroidUtils.getColor(R.color.no_answer_question_text_color));
                holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.no_answer_question_background_color)); //未答的答题卡样式
                holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.no_answer_question_line_color));
            }
        } else { //真实做题模式
            // Correctness is ignored here: any non-empty selected answer counts as answered.
            if (!TextUtils.isEmpty(bean.getSelectorAnswer())) { //已作答
                holder.indicator.setTextColor(AndroidUtils.getColor(R.color.answer_question_text_color));
                holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.answer_question_background_color));
                holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.answer_question_line_color));
            } else { //未回答灰色
                holder.indicator.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.windowBackground_daylight));
                holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.line_border_gray_color));
            }
        }
        return view;
    }

    /**
     * Returns the holder kept in the view's tag, or, when the tag holds none, builds one that
     * looks up both child views by id.
     */
    private CardHolder getHolder(View view) {
        CardHolder holder = (CardHolder) view.getTag();
        if (holder == null) {
            holder = new CardHolder(view);
        }
        return holder;
    }

    /**
     * Holds the card's container and its numbered RoundTextView, whose delegate carries the
     * background and stroke colours that getView sets.
     */
    static class CardHolder {
        ConstraintLayout circleContainer;
        RoundTextView indicator;

        CardHolder(View view) {
            circleContainer = view.findViewById(R.id.consCircleContainer);
            indicator = view.findViewById(R.id.tvQuestionIndicator);
        }
    }
}
