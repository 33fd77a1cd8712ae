/*
 * Fills a grid of numbered answer cells, one for each entry of correctAnswers, and colors each
 * cell by comparing it with the user's answer at the same index. getView reuses convertView when
 * one is given and fetches a CardViewHolder for the item. It then writes the 1-based number and
 * picks one of three color sets for the text, fill and stroke of the RoundTextView. Both arrays
 * are read at the same position, so userAnswers needs at least as many entries as correctAnswers.
 */
package com.gardavio.eng100.listening.pro.mine.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listening.R;

public class QuestionCardAdapter extends BaseAdapter{
    private final String[] correctAnswers,userAnswers;

    public QuestionCardAdapter(String[] correctAnswers, String[] userAnswers) {
        this.correctAnswers = correctAnswers;
        this.userAnswers = userAnswers;
    }

    @Override
    public int getCount() {
        return correctAnswers.length;
    }

    @Override
    public Object getItem(int position) {
        return correctAnswers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView=convertView;
        if (itemView==null){
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_card, parent, false);
        }
        CardViewHolder holder=getHolder(itemView);

        // Shows a 1-based number, so position 0 reads "1".
        holder.indicator.setText((position+1)+"");
        String correctAnswer=correctAnswers[position];
        String usrAnswer=userAnswers[position];
        // An exact match gets the correct style. Otherwise, a non-blank answer that the correct
        // answer does not contain gets the error style, and every other case gets the no-answer
        // style. For example, correct "A" with user "C" is an error, while a user answer of "" or
        // "  " counts as unanswered.
        if (correctAnswer.equals(usrAnswer)){
            holder.indicator.setTextColor(AndroidUtils.getColor(R.color.answer_question_correct_text_color));

            holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.answer_question_correct_background_color));
            holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.answer_question_correct_line_color));
        }else{
            // trim() requires usrAnswer to be non-null. A partial answer that is a substring of
            // the correct one, such as "A" against "AB", fails the contains check and gets the
            // no-answer colors, not the error colors.
            if (!TextUtils.isEmpty(usrAnswer.trim())&&!correctAnswer.contains(usrAnswer)){
                holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.answer_question_error_background_color));
                holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.answer_question_error_line_color));
                holder.indicator.setTextColor(AndroidUtils.getColor(R.color.answer_question_error_text_color));
            }else{
                holder.indicator.setTextColor(AndroidUtils.getColor(R.color.no_answer_question_text_color));
                holder.indicator.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.no_answer_question_background_color));
                holder.indicator.getDelegate().setStrokeColor(AndroidUtils.getColor(R.color.no_answer_question_line_color));
            }
        }
        return itemView;
    }

    /**
     * Returns the holder stored as the view's tag. When the tag is empty, it builds a new holder
     * from the view's children.
     */
    private CardViewHolder getHolder(View itemView){
        Object tag = itemView.getTag();
        if (tag==null){
            tag=new CardViewHolder(itemView);
        }
        return (CardViewHolder) tag;
    }

    static class CardViewHolder{
        ConstraintLayout circleContainer;
        RoundTextView indicator;

        CardViewHolder(View itemView) {
            circleContainer=itemView.findViewById(R.id.consCircleContainer);
            indicator=itemView.findViewById(R.id.tvQuestionIndicator);
        }
    }
}
