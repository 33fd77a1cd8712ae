/*
 * Renders a list of three-option questions as RecyclerView rows, either for answering (mode 0) or
 * for reviewing results (mode 1). Rows come from createQuestionViewHolder, which picks the layout
 * by the current mode. onBindItemViewHolder goes through applyLastItemMargin, which first calls
 * the holder's bind to fill the texts and option backgrounds and then sets the row's bottom
 * margin. In mode 0, tapping an option writes the letter back into the question item and reports
 * the position and letter to the optional ActivityCallback; in mode 1 taps do nothing. The mode
 * and extra margin are adapter-wide state read when rows are created and bound, so set them before
 * rows are built or rebound.
 */
package com.gardavio.eng100.game;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.callback.ActivityCallback;

import java.util.List;

public class AnswerPagerAdapter extends BaseRecyclerAdapter {
    /**
     * 0 means answering and 1 means review. Any other value gets the review layout but no
     * backgrounds, and taps are still accepted.
     */
    private int mode = 0;
    /**
     * Pixels added below the last row on top of its own margin; GameAnswerFragment supplies the
     * navigation-bar height.
     */
    private int extraBottomMargin = 0;
    private ActivityCallback answerChangeListener;

    public AnswerPagerAdapter(AppCompatActivity appCompatActivity, List items) {
        super(appCompatActivity, items);
    }

    public void setExtraBottomMargin(int extraBottomMargin) {
        this.extraBottomMargin = extraBottomMargin;
    }

    @Override
    protected void initialize() {

    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int item) {
        // The view type is ignored, so every holder is a QuestionViewHolder; onBindItemViewHolder
        // relies on this for its cast.
        return createQuestionViewHolder(parent, item);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Binding and margin handling share one call, so the content is always filled before the
        // margin is adjusted.
        applyLastItemMargin((QuestionViewHolder) holder, position);
    }

    public QuestionViewHolder createQuestionViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The layout is chosen when the holder is created, so a holder made under one mode keeps
        // that layout.
        if (mode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_pager, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_pager_review, parent, false);
        }
        return new QuestionViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        // Reports no footer, so getFooterText is not asked for a footer row by this adapter's own
        // logic.
        return false;
    }

    @Override
    public String getFooterText() {
        return "加油到底";
    }

    /**
     * Recycled holders may still carry the enlarged margin from an earlier last row, so the margin
     * is reset to the holder's base value before the last-row check. With a base of 12 px and an
     * allowance of 48 px, the last row ends up with 60 px plus the x70 size, while every other row
     * goes back to 12 px.
     */
    public void applyLastItemMargin(@NonNull QuestionViewHolder holder, int position) {
        holder.bind();
        ViewGroup.MarginLayoutParams baseParams = (ViewGroup.MarginLayoutParams) holder.containerLayout.getLayoutParams();
        if (baseParams.bottomMargin != holder.baseBottomMargin) {
            baseParams.bottomMargin = holder.baseBottomMargin;
            holder.containerLayout.requestLayout();
        }
        if (mode == 0) {
            // The enlargement applies only when the list holds at least two items, so a single
            // question keeps its base margin.
            if (getItems().size() >= 2 && getItems().size() - 1 == position) {
                RecyclerView.LayoutParams lastRowParams = (RecyclerView.LayoutParams) holder.containerLayout.getLayoutParams();
                // The row's base margin is increased by the navigation-bar allowance plus the
                // x70 dimension.
                lastRowParams.bottomMargin = holder.baseBottomMargin + extraBottomMargin + AndroidUtils.getDimensionPixelSize(R.dimen.x70);
                holder.containerLayout.requestLayout();
            }
        } else if (mode == 1) {
            // Review mode uses the same last-row rule as answering mode.
            if (getItems().size() >= 2 && getItems().size() - 1 == position) {
                RecyclerView.LayoutParams lastRowParams = (RecyclerView.LayoutParams) holder.containerLayout.getLayoutParams();
                lastRowParams.bottomMargin = holder.baseBottomMargin + extraBottomMargin + AndroidUtils.getDimensionPixelSize(R.dimen.x70);
                holder.containerLayout.requestLayout();
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnAnswerChangeListener(ActivityCallback answerChangeListener) {
        this.answerChangeListener = answerChangeListener;
    }

    /**
     * Holds the views of one question row and the row's base bottom margin. bind reads the item
     * from the adapter's shared list at the holder's current adapter position.
     */
    class QuestionViewHolder extends BaseViewHolder {
        private TextView titleView;
        private LinearLayoutCompat optionALayout;
        private TextView optionAText;
        private LinearLayoutCompat optionBLayout;
        private TextView optionBText;
        private LinearLayoutCompat optionCLayout;
        private TextView optionCText;
        private TextView answerText;
        private RelativeLayout containerLayout;
        /**
         * The bottom margin from the inflated layout, before this adapter changes it;
         * applyLastItemMargin restores it on every bind.
         */
        private int baseBottomMargin;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_subject_title);
            optionALayout = (LinearLayoutCompat) itemView.findViewById(R.id.ll_optionA);
            optionAText = (TextView) itemView.findViewById(R.id.tv_optionA);
            optionBLayout = (LinearLayoutCompat) itemView.findViewById(R.id.ll_optionB);
            optionBText = (TextView) itemView.findViewById(R.id.tv_optionB);
            optionCLayout = (LinearLayoutCompat) itemView.findViewById(R.id.ll_optionC);
            optionCText = (TextView) itemView.findViewById(R.id.tv_optionC);
            answerText = (TextView) itemView.findViewById(R.id.tvAnswer);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.rlContainer);
            // This is read in the constructor, before any bind, so it records the layout's own
            // value and not an enlarged one.
            baseBottomMargin = ((ViewGroup.MarginLayoutParams) containerLayout.getLayoutParams()).bottomMargin;
        }

        public void bind() {
            // The item is looked up by getAdapterPosition, not by the position passed to the bind
            // call, so this must run while the holder is attached to the adapter.
            GameTestBean.QuestionListBean questionListBean = (GameTestBean.QuestionListBean) getItems().get(getAdapterPosition());
            final GameTestBean.QuestionListBean question = questionListBean;
            String aItemString = question.getItemA();
            String bItemString = question.getItemB();
            String cItemString = question.getItemC();
            String answer = question.getRightAnswer();
            if (!TextUtils.isEmpty(answer)) {
                answer = answer.trim();
            }
            String resultAnswer = question.getUserAnswer();
            if (!TextUtils.isEmpty(resultAnswer)) {
                resultAnswer = resultAnswer.trim();
            } else {
                // An empty user answer becomes a single space. In mode 0 it trims back to empty
                // and shows all options as default. In mode 1 it holds no letter, so no option is
                // marked wrong.
                resultAnswer = " ";
            }
            titleView.setText(question.getQuestionText().trim());
            optionAText.setText(aItemString.trim());
            optionBText.setText(bItemString.trim());
            optionCText.setText(cItemString.trim());

            if (mode == 0) {
                if (TextUtils.isEmpty(resultAnswer.trim())) {
                    optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                } else if (resultAnswer.contains("A")) {
                    optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                    optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                } else if (resultAnswer.contains("B")) {
                    optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                    optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                } else if (resultAnswer.contains("C")) {
                    optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                }
            } else if (mode == 1) {
                // Review first marks the correct letter with the "right" drawable, again checking
                // A, B, C in order.
                if (answer.contains("A")) {
                    optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                } else if (answer.contains("B")) {
                    optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                } else if (answer.contains("C")) {
                    optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                }
                // The trimmed correct answer is shown after the label text.
                answerText.setText("正确答案：".concat(answer));
                // A wrong mark is added only when the user's answer is not a substring of the
                // correct one. For answer "B" and user "A", B is marked right and A wrong; for
                // user "B", nothing is marked wrong.
                if (!TextUtils.isEmpty(resultAnswer) && !answer.contains(resultAnswer)) {
                    if (resultAnswer.contains("A")) {
                        optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_wrong));
                    } else if (resultAnswer.contains("B")) {
                        optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_wrong));
                    } else if (resultAnswer.contains("C")) {
                        optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_wrong));
                    }
                }
                //选项A
                if (!(answer.contains("A") || resultAnswer.contains("A"))) {
                    optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                }
                if (!(answer.contains("B") || resultAnswer.contains("B"))) {
                    optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                }
                if (!(answer.contains("C") || resultAnswer.contains("C"))) {
                    optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                }
            }

            // The listeners are set again on each bind and capture this bind's question, so a
            // reused holder always writes to the item it currently shows.
            optionALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In review mode a tap changes nothing. Otherwise the choice is stored on the
                    // item first, so later binds show it, and is then reported and painted.
                    if (mode != 1) {
                        question.setUserAnswer("A");
                        if (answerChangeListener != null) {
                            answerChangeListener.handleResult(getAdapterPosition(), "A");
                        }
                        optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                        optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                        optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    }
                }
            });

            optionBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode != 1) {
                        question.setUserAnswer("B");
                        if (answerChangeListener != null) {
                            answerChangeListener.handleResult(getAdapterPosition(), "B");
                        }
                        optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                        optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                        optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                    }

                }
            });
            optionCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode != 1) {
                        question.setUserAnswer("C");
                        if (answerChangeListener != null) {
                            answerChangeListener.handleResult(getAdapterPosition(), "C");
                        }
                        optionALayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                        optionBLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_default));
                        optionCLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_game_answer_item_right));
                    }

                }
            });

        }
    }
}
