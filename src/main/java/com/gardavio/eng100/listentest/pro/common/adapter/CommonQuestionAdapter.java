/*
 * Shows a list of three-option (A/B/C) questions, one page per RecyclerView item, and lets the
 * user answer each question once. createQuestionViewHolder inflates a page and caches its views.
 * bindQuestion fills in the texts and hands the item to QuestionViewHolder.bindData, which resets
 * the recycled views, redraws any stored answer and attaches the touch, click and checked-change
 * handlers. The question bean is the shared state: the handlers act only while its status is 0,
 * set it to -1 once answered and store the chosen letter, so a later rebind redraws what the user
 * picked. After that first answer, the registered OnAnswerChangeListener receives the holder's
 * adapter position.
 */
package com.gardavio.eng100.listentest.pro.common.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.CommonQuestionInfo;

import java.util.List;

/**
 * Items must be CommonQuestionInfo.TopicInfoBean.QuestionListBean instances, because bindQuestion
 * casts each one and any other type throws ClassCastException.
 */
public class CommonQuestionAdapter extends BaseRecyclerAdapter {


    /**
     * Set through setOnChangeClickAnswerListener and may stay null; answers are still recorded on
     * the bean, but no one is told.
     */
    private OnAnswerChangeListener listener;
    public CommonQuestionAdapter(AppCompatActivity activity, List items) {
        super(activity, items);
    }

    @Override
    protected void initialize() {

    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same question page layout; viewType is passed on but does not
        // pick a layout.
        return createQuestionViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only ever creates QuestionViewHolder
        // instances.
        bindQuestion((QuestionViewHolder) holder, position);
    }

    @Override
    public boolean hasFooter() {
        // Returns false so no footer is requested, which is why getFooterText can return null.
        return false;
    }

    @Override
    public String getFooterText() {
        return null;
    }

    /**
     * 创建题目
     * @param parent 容器
     * @param viewType viewType
     * @return 题目的viewHolder
     */
    public QuestionViewHolder createQuestionViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; parent is
        // still passed so the XML layout params apply.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_question_page, parent, false);
        QuestionViewHolder questionViewHolder = new QuestionViewHolder(inflate);
        return questionViewHolder;
    }

    /**
     * 绑定题目
     * @param holder viewHolder
     * @param position 请求位置
     */
    public void bindQuestion(@NonNull QuestionViewHolder holder, int position) {
        // The same bean object is later captured by bindData's handlers, which write the user's
        // answer and status back into it, so the list item itself holds the answer state.
        CommonQuestionInfo.TopicInfoBean.QuestionListBean item = (CommonQuestionInfo.TopicInfoBean.QuestionListBean) getItems().get(position);
        String optionA = item.getItemA();
        String optionB = item.getItemB();
        String optionC = item.getItemC();
        String title = item.getQuestionText();
        String rightAnswer = item.getRightAnswer();
        // The question and option texts go through TextFormatUtils.decodeUrl before display; the
        // right answer is shown as stored.
        title = TextFormatUtils.decodeUrl(title);
        optionA = TextFormatUtils.decodeUrl(optionA);
        optionB = TextFormatUtils.decodeUrl(optionB);
        optionC = TextFormatUtils.decodeUrl(optionC);
        holder.subjectTitle.setText(title);
        holder.optionAText.setText(optionA);
        holder.optionBText.setText(optionB);
        holder.optionCText.setText(optionC);
        // answerText is filled on every bind but is only visible when bindData shows
        // answerContainer, that is once a user answer is stored.
        holder.answerText.setText(rightAnswer);
        // Runs after the texts are set; it handles the per-item visibility, checkbox state and
        // handlers.
        holder.bindData(item);
    }

    /**
     * Replaces any earlier listener. The handlers read the field at the moment an answer is made,
     * so setting it after binding still takes effect.
     */
    public void setOnChangeClickAnswerListener(OnAnswerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one question page's views plus each checkbox's original background, so a recycled
     * holder can undo the right or wrong shape drawn for a previous item.
     */
    class QuestionViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private LinearLayoutCompat subjectTitleLayout;
        private TextView subjectTitle;
        private LinearLayoutCompat optionALayout;
        private AppCompatCheckBox optionACheckBox;
        private TextView optionAText;
        private LinearLayoutCompat optionBLayout;
        private AppCompatCheckBox optionBCheckBox;
        private TextView optionBText;
        private LinearLayoutCompat optionCLayout;
        private AppCompatCheckBox optionCCheckBox;
        private TextView optionCText;
        private LinearLayout answerContainer;
        private LinearLayout pointContainer;
        private TextView answerText;
        private TextView questionPointText;
        private Drawable optionADefaultBackground;
        private Drawable optionBDefaultBackground;
        private Drawable optionCDefaultBackground;

        public QuestionViewHolder(View inflate) {
            super(inflate);
            subjectTitleLayout = inflate.findViewById(R.id.ll_subject_title);
            subjectTitle = inflate.findViewById(R.id.tv_subject_title);
            optionALayout = inflate.findViewById(R.id.ll_optionA);
            optionACheckBox = inflate.findViewById(R.id.checkbox_tag_optionA);
            optionAText = inflate.findViewById(R.id.tv_optionA);
            optionBLayout = inflate.findViewById(R.id.ll_optionB);
            optionBCheckBox = inflate.findViewById(R.id.checkbox_tag_optionB);
            optionBText = inflate.findViewById(R.id.tv_optionB);
            optionCLayout = inflate.findViewById(R.id.ll_optionC);
            optionCCheckBox = inflate.findViewById(R.id.checkbox_tag_optionC);
            optionCText = inflate.findViewById(R.id.tv_optionC);
            answerContainer = inflate.findViewById(R.id.llAnswerContainer);
            pointContainer = inflate.findViewById(R.id.llPoint);
            answerText = inflate.findViewById(R.id.tvAnswer);
            questionPointText = inflate.findViewById(R.id.tvQuestionPoint);
            // Captured once at construction, before any bind replaces the backgrounds; bindData
            // restores these on every bind.
            optionADefaultBackground = optionACheckBox.getBackground();
            optionBDefaultBackground = optionBCheckBox.getBackground();
            optionCDefaultBackground = optionCCheckBox.getBackground();
        }

        /**
         * 绑定题目状态和选项事件
         * @param bean 题目数据
         */
        public void bindData(CommonQuestionInfo.TopicInfoBean.QuestionListBean bean) {
            String userAnswer = bean.getUserAnswer();
            // The answer panel shows only once a user answer is stored; TextUtils.isEmpty treats
            // null and "" alike, so either one hides it.
            if (TextUtils.isEmpty(userAnswer)) {
                answerContainer.setVisibility(View.GONE);
            } else {
                answerContainer.setVisibility(View.VISIBLE);
            }
            String specialItemName = bean.getSpecialItemName();
            // The point row is hidden when the bean has no special item name, so a recycled holder
            // does not show the previous item's point.
            if(TextUtils.isEmpty(specialItemName)) {
                pointContainer.setVisibility(View.GONE);
            } else {
                pointContainer.setVisibility(View.VISIBLE);
                questionPointText.setText(specialItemName);
            }
            String rightAnswer = bean.getRightAnswer();
            // Clear the state left by the previously bound bean before drawing this one.
            optionACheckBox.setOnCheckedChangeListener(null);
            optionBCheckBox.setOnCheckedChangeListener(null);
            optionCCheckBox.setOnCheckedChangeListener(null);
            // The listeners were detached first so these resets do not run the previous bean's
            // checked handler, which would record an answer on that bean if its status were still
            // 0.
            optionACheckBox.setChecked(false);
            optionBCheckBox.setChecked(false);
            optionCCheckBox.setChecked(false);
            optionACheckBox.setEnabled(true);
            optionBCheckBox.setEnabled(true);
            optionCCheckBox.setEnabled(true);
            // Puts back the backgrounds captured in the constructor; setBackgroundDrawable is the
            // older name of View.setBackground.
            optionACheckBox.setBackgroundDrawable(optionADefaultBackground);
            optionBCheckBox.setBackgroundDrawable(optionBDefaultBackground);
            optionCCheckBox.setBackgroundDrawable(optionCDefaultBackground);
            // An unanswered question keeps the cleared state above.
            if(!TextUtils.isEmpty(userAnswer)) {
                // Only one letter is honoured: contains is tested in A, B, C order, so a stored
                // answer of "AB" lights A only. All three boxes are disabled, and the chosen one
                // gets the wrong or right shape by exact comparison with rightAnswer, e.g.
                // userAnswer "B" with rightAnswer "B" draws the right shape on B. This runs while
                // the checked listeners are still null, so restoring does not re-answer.
                if (userAnswer.contains("A")) {
                    optionACheckBox.setChecked(true);
                    optionACheckBox.setEnabled(false); //禁用
                    optionBCheckBox.setEnabled(false);
                    optionCCheckBox.setEnabled(false);
                    if (!("A".equals(rightAnswer))) {
                        optionACheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    } else {
                        optionACheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    }
                } else if (userAnswer.contains("B")) {
                    optionBCheckBox.setChecked(true);
                    optionBCheckBox.setEnabled(false); //禁用
                    optionACheckBox.setEnabled(false);
                    optionCCheckBox.setEnabled(false);
                    if (!("B".equals(rightAnswer))) {
                        optionBCheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    } else {
                        optionBCheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    }
                } else if (userAnswer.contains("C")) {
                    optionCCheckBox.setChecked(true);
                    optionCCheckBox.setEnabled(false); //禁用
                    optionACheckBox.setEnabled(false);
                    optionBCheckBox.setEnabled(false);
                    if (!("C".equals(rightAnswer))) {
                        optionCCheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    } else {
                        optionCCheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    }
                }
            }
            // Returning true consumes the touch, so once the bean's status is -1 the box can no
            // longer be toggled by tapping it; otherwise the touch reaches the checkbox normally.
            // The status is read at touch time, not at bind time.
            optionACheckBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int status = bean.getQuestionStatus();
                    return status == -1;
                }
            });
            optionBCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int status = bean.getQuestionStatus();
                    return status == -1;
                }
            });
            optionCCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int status = bean.getQuestionStatus();
                    return status == -1;
                }
            });
            // A tap on the row rather than on the box: while the status is not -1, checking the
            // box fires its checked-change handler below, which does the answering when the status
            // is 0, and the answer is then set to "A" again here. If the box is already checked,
            // setChecked(true) changes nothing and fires no handler.
            optionALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = bean.getQuestionStatus();
                    if(!(status == -1)) {
                        optionACheckBox.setEnabled(true);
                        optionACheckBox.setChecked(true);
                        bean.setUserAnswer("A");
                    }
                }
            });
            // Same row behaviour as option A, for B.
            optionBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = bean.getQuestionStatus();
                    if(!(status == -1)) {
                        optionBCheckBox.setEnabled(true);
                        optionBCheckBox.setChecked(true);
                        bean.setUserAnswer("B");
                    }
                }
            });
            // Same row behaviour as option A, for C.
            optionCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = bean.getQuestionStatus();
                    if(!(status == -1)) {
                        optionCCheckBox.setEnabled(true);
                        optionCCheckBox.setChecked(true);
                        bean.setUserAnswer("C");
                    }
                }
            });
            // Attached only after the stored answer was restored, so that restore never passes
            // through here. The handler acts only when the status is 0, whatever isChecked is. It
            // sets the status to -1, which blocks later touches, stores "A", shows the answer
            // panel, colours A right or wrong against the bean's rightAnswer, disables all three
            // boxes and tells the listener, if one is set.
            optionACheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int status = bean.getQuestionStatus();
                    String rightAnswer = bean.getRightAnswer();
                    /** 按下选项A的时候的处理*/
                    if(status == 0) {
                        bean.setQuestionStatus(-1); //设置当前题目的状态为已经点了选项（错误也好，正确也好，都是已经答过题了）
                        answerContainer.setVisibility(View.VISIBLE);
                        bean.setUserAnswer("A");
                        if (!("A".equals(rightAnswer))) {
                            optionACheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                        } else {
                            optionACheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                        }
                        optionACheckBox.setEnabled(false); //禁用
                        optionBCheckBox.setEnabled(false);
                        optionCCheckBox.setEnabled(false);
                        if(listener != null) {
                            // Read when the answer is made, so it gives the holder's current
                            // position rather than the one it was bound at; RecyclerView returns
                            // NO_POSITION (-1) if the holder is being removed.
                            listener.onAnswerChanged(getAdapterPosition());

                        }
                    }
                }
            });
            // Same steps as option A's handler, for B; the answer and the status are stored in a
            // different order, but both are stored before the listener is called.
            optionBCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int status = bean.getQuestionStatus();
                    String rightAnswer = bean.getRightAnswer();
                    /** 按下选项B的时候的处理*/
                    if(status == 0) {
                        bean.setUserAnswer("B");
                        bean.setQuestionStatus(-1); //设置当前题目的状态为已经点了选项（错误也好，正确也好，都是已经答过题了）
                        if (!("B".equals(rightAnswer))) {
                            optionBCheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                        } else {
                            optionBCheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                        }
                        answerContainer.setVisibility(View.VISIBLE);
                        optionBCheckBox.setEnabled(false); //禁用
                        optionACheckBox.setEnabled(false);
                        optionCCheckBox.setEnabled(false);
                        if(listener != null) {
                            listener.onAnswerChanged(getAdapterPosition());

                        }
                    }
                }
            });

            // Same steps as option A's handler, for C; here the status becomes -1 after the
            // background is drawn, still before the listener is told.
            optionCCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int status = bean.getQuestionStatus();
                    String rightAnswer = bean.getRightAnswer();
                    /** 按下选项C的时候的处理*/
                    if(status == 0) {
                        bean.setUserAnswer("C");

                        if (!("C".equals(rightAnswer))) {
                            optionCCheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                        } else {
                            optionCCheckBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                        }
                        bean.setQuestionStatus(-1); //设置当前题目的状态为已经点了选项（错误也好，正确也好，都是已经答过题了）
                        answerContainer.setVisibility(View.VISIBLE);
                        optionCCheckBox.setEnabled(false); //禁用
                        optionACheckBox.setEnabled(false);
                        optionBCheckBox.setEnabled(false);
                        if(listener != null) {
                            listener.onAnswerChanged(getAdapterPosition());

                        }
                    }
                }
            });



        }
    }

    /**
     * 改变监听器
     */
    public interface OnAnswerChangeListener {
        /**
         * 当答案选择变化时
         * @param position 题目位置
         */
        void onAnswerChanged(int position);
    }
}
