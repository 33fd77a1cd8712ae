/*
 * Shows one listening topic either as a single passage row or as its multiple-choice questions
 * with options A, B and C, and records the user's choice on each question object. displayType
 * picks the mode: 0 gives one text row with the passage text, and any other value gives one row
 * per question of the chosen topic. answerMode picks how question rows behave. With 1 the user
 * picks one option and a stored choice is restored; with 2 the right answer and a wrong choice are
 * shown with icons and input is blocked. Other values leave the checkboxes as they are but still
 * accept picks. The setters only store values, so they must be called before rows are bound or be
 * followed by a refresh.
 */
package com.wh.listen.special.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import java.util.List;

public class TopicViewAdapter extends RecyclerView.Adapter<TopicViewAdapter.QuestionViewHolder> {

    /**
     * Kept for its topic text, which is shown above the first question row.
     */
    private final ListenSpecialQuestion specialQuestion;
    /**
     * Topic selected by the 1-based topicIndex, or null when the index is 0 or less.
     */
    private final ListenSpecialQuestion.TopicListBean currentTopic;
    /**
     * The list returned by the topic; answers chosen in rows are set on its question objects.
     */
    private final List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questions;
    /**
     * Read on every bind and also inside the touch and click listeners. A change therefore affects
     * how rows already bound react the next time they are touched, but their look changes only
     * after a rebind.
     */
    private int answerMode;
    private String passageText;
    private int displayType;

    /**
     * topicIndex is 1-based, so 1 selects the first topic. With 0 or less there are no questions,
     * so only displayType 0 can be shown, because getItemCount reads questions.size() in every
     * other mode.
     */
    public TopicViewAdapter(ListenSpecialQuestion specialQuestion, int topicIndex) {
        super();
        this.specialQuestion = specialQuestion;
        List<ListenSpecialQuestion.TopicListBean> topicBeans = specialQuestion.getTopicList();
        if (topicIndex > 0) {
            currentTopic = topicBeans.get(topicIndex - 1);
            questions = currentTopic.getQuestionList();
        } else {
            currentTopic = null;
            questions = null;
        }
    }

    public void setAnswerMode(int answerMode) {
        this.answerMode = answerMode;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setPassageText(String passageText) {
        this.passageText = passageText;
    }

    @Override
    public int getItemViewType(int position) {
        // Type -2 is the passage row and 0 is the question row. Every row in one adapter has the
        // same type, because the type depends only on displayType.
        return displayType == 0 ? -2 : 0;
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Picks the layout by view type: 0 inflates the question layout and -2 the passage layout, the
     * only two values getItemViewType produces.
     */
    public QuestionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_special_topic_view, parent, false);
        } else if (viewType == -2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_topic_view_text, parent, false);
        }
        return new QuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(@NonNull QuestionViewHolder holder, int position) {
        holder.bindQuestion(position);
    }

    @Override
    public int getItemCount() {
        // Passage mode always has exactly one row; question mode has one row per question of the
        // topic.
        return displayType == 0 ? 1 : questions.size();
    }

    /**
     * Looks up the views of both layouts by id in one constructor; the passage branch of
     * bindQuestion uses only topicTitle.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView subjectTitle;
        LinearLayoutCompat optionALayout;
        AppCompatCheckBox checkboxA;
        TextView optionAText;
        LinearLayoutCompat optionBLayout;
        AppCompatCheckBox checkboxB;
        TextView optionBText;
        LinearLayoutCompat optionCLayout;
        AppCompatCheckBox checkboxC;
        TextView optionCText;
        TextView topicTitle;
        /**
         * Question currently bound to this holder. The listeners below read this field rather than
         * a captured copy, so after a rebind they record answers on the new question.
         */
        private ListenSpecialQuestion.TopicListBean.QuestionListBean question;

        private QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            subjectTitle = itemView.findViewById(R.id.tv_subject_title);
            optionALayout = itemView.findViewById(R.id.ll_optionA);
            checkboxA = itemView.findViewById(R.id.checkbox_tag_optionA);
            optionAText = itemView.findViewById(R.id.tv_optionA);
            optionBLayout = itemView.findViewById(R.id.ll_optionB);
            checkboxB = itemView.findViewById(R.id.checkbox_tag_optionB);
            optionBText = itemView.findViewById(R.id.tv_optionB);
            optionCLayout = itemView.findViewById(R.id.ll_optionC);
            checkboxC = itemView.findViewById(R.id.checkbox_tag_optionC);
            optionCText = itemView.findViewById(R.id.tv_optionC);
            topicTitle = itemView.findViewById(R.id.tvTopicTitle);
        }

        private void bindQuestion(int position) {

            // Question rows are filled from the questions list; the passage row in the else branch
            // shows passageText instead.
            if (getItemViewType() != -2) {
                question = questions.get(position);
                String sortNum = question.getSortNum();
                String subject = question.getQuestionText();
                String optionA = question.getItemA();
                String optionB = question.getItemB();
                String optionC = question.getItemC();
                // Text fields are URL-decoded only when non-empty, so a null value stays null
                // here.
                if (!TextUtils.isEmpty(subject)) {
                    subject = TextFormatUtils.decodeUrl(subject);
                }
                if (!TextUtils.isEmpty(optionA)) {
                    optionA = TextFormatUtils.decodeUrl(optionA);
                }
                if (!TextUtils.isEmpty(optionB)) {
                    optionB = TextFormatUtils.decodeUrl(optionB);
                }
                if (!TextUtils.isEmpty(optionC)) {
                    optionC = TextFormatUtils.decodeUrl(optionC);
                }

                // Only the first question row shows the topic text of the whole set, and hides it
                // when that text is empty. Other rows always hide it, which also clears a title
                // left on a recycled view.
                if (position == 0) {
                    String topicDesc = specialQuestion.getTopicText();
                    if (!TextUtils.isEmpty(topicDesc)) {
                        topicTitle.setVisibility(View.VISIBLE);
                        topicTitle.setText(topicDesc);
                    } else {
                        topicTitle.setVisibility(View.GONE);
                    }
                } else {
                    topicTitle.setVisibility(View.GONE);
                }
                // The right answer is trimmed and null becomes empty, so the contains() checks
                // below never see null.
                String rightAnswer = question.getRightAnswer();
                if (!TextUtils.isEmpty(rightAnswer)) {
                    rightAnswer = rightAnswer.trim();
                } else {
                    rightAnswer = "";
                }
                // A single space stands for "no answer" so that selectorAnswer is never null. The
                // later trim() checks turn it back into empty: a null user answer gives " ", which
                // trims to "" and is read as unanswered.
                String selectorAnswer = " ";
                String userAnswer = question.getUserAnswer();
                if (!TextUtils.isEmpty(userAnswer)) {
                    selectorAnswer = userAnswer.trim();
                }
                if (!TextUtils.isEmpty(subject)) {
                    // The pattern matches the two-character text sequences backslash-r and
                    // backslash-n, not real control characters, and turns each escape group into a
                    // real line break. For example, text holding a literal backslash followed by n
                    // between two words is shown on two lines.
                    subject = subject.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
                }
                // Heading is the sort number, an ideographic comma and the question text; an empty
                // or null subject shows just the number and the comma.
                subjectTitle.setText(String.valueOf(sortNum).concat("、").concat(subject == null ? "" : subject));
                optionA = optionA.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
                optionB = optionB.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
                optionC = optionC.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
                optionAText.setText(optionA);
                optionBText.setText(optionB);
                optionCText.setText(optionC);
                // Answer mode: an empty choice clears and enables all three boxes. Otherwise the
                // chosen box is checked and disabled, and the other two are unchecked and enabled.
                // Disabling the chosen box keeps a second tap from unchecking it, so exactly one
                // option stays selected.
                if (answerMode == 1) {
                    if (TextUtils.isEmpty(selectorAnswer.trim())) {
                        checkboxA.setEnabled(true);
                        checkboxB.setEnabled(true);
                        checkboxC.setEnabled(true);
                        checkboxA.setChecked(false);
                        checkboxC.setChecked(false);
                        checkboxB.setChecked(false);
                    } else {
                        // Letters are tested with contains() in the order A, B, C, so a stored
                        // value holding several letters shows only the first of them in that
                        // order; for example "BC" checks B.
                        if (selectorAnswer.contains("A")) {
                            checkboxA.setEnabled(false);
                            checkboxB.setEnabled(true);
                            checkboxC.setEnabled(true);
                            checkboxB.setChecked(false);
                            checkboxC.setChecked(false);
                            checkboxA.setChecked(true);
                        } else if (selectorAnswer.contains("B")) {
                            checkboxB.setEnabled(false);
                            checkboxA.setEnabled(true);
                            checkboxC.setEnabled(true);
                            checkboxA.setChecked(false);
                            checkboxC.setChecked(false);
                            checkboxB.setChecked(true);
                        } else if (selectorAnswer.contains("C")) {
                            checkboxC.setEnabled(false);
                            checkboxA.setEnabled(true);
                            checkboxB.setEnabled(true);
                            checkboxA.setChecked(false);
                            checkboxB.setChecked(false);
                            checkboxC.setChecked(true);
                        }
                    }
                } else if (answerMode == 2) {
                    // Result mode: the right answer's box gets the correct icon, and a different
                    // non-empty choice gets the wrong icon. The box text is cleared so only the
                    // icon shows.
                    LevelLogger.info("selectorAnswer:" + selectorAnswer + ",rightAnswer:" + rightAnswer);
                    if (rightAnswer.contains("A")) {
                        checkboxA.setText("");
                        checkboxA.setBackgroundResource(R.drawable.ic_correct);
                    } else if (rightAnswer.contains("B")) {
                        checkboxB.setText("");
                        checkboxB.setBackgroundResource(R.drawable.ic_correct);
                    } else if (rightAnswer.contains("C")) {
                        checkboxC.setText("");
                        checkboxC.setBackgroundResource(R.drawable.ic_correct);
                    }
                    // A choice counts as wrong when the right answer does not contain it. For
                    // example, right "A" with chosen "B" marks B wrong, while chosen "A" leaves
                    // only the correct icon on A.
                    if (!TextUtils.isEmpty(selectorAnswer.trim()) && !rightAnswer.contains(selectorAnswer)) {
                        if (selectorAnswer.contains("A")) {
                            checkboxA.setText("");
                            checkboxA.setBackgroundResource(R.drawable.ic_wrong);
                        } else if (selectorAnswer.contains("B")) {
                            checkboxB.setText("");
                            checkboxB.setBackgroundResource(R.drawable.ic_wrong);
                        } else if (selectorAnswer.contains("C")) {
                            checkboxC.setText("");
                            checkboxC.setBackgroundResource(R.drawable.ic_wrong);
                        }
                    }
                    // Every letter that is neither the right answer nor the user's choice is reset.
                    if (!rightAnswer.contains("A") && !selectorAnswer.contains("A")) {
                        // Letter, color and background are restored because a recycled holder may
                        // still show an icon from another question. Example: with right "B" and
                        // chosen "C", A is the only box reset.
                        checkboxA.setText("A");
                        checkboxA.setTextColor(UIUtils.getColor(R.color.item_gray_text_color_daylight));
                        checkboxA.setBackgroundResource(R.drawable.shape_question_option_bg_normal);
                    }
                    if (!rightAnswer.contains("B") && !selectorAnswer.contains("B")) {
                        checkboxB.setText("B");
                        checkboxB.setTextColor(UIUtils.getColor(R.color.item_gray_text_color_daylight));
                        checkboxB.setBackgroundResource(R.drawable.shape_question_option_bg_normal);
                    }
                    if (!rightAnswer.contains("C") && !selectorAnswer.contains("C")) {
                        checkboxC.setText("C");
                        checkboxC.setTextColor(UIUtils.getColor(R.color.item_gray_text_color_daylight));
                        checkboxC.setBackgroundResource(R.drawable.shape_question_option_bg_normal);
                    }
                }
                // In result mode the touch listener consumes every event, so the boxes cannot be
                // toggled. In other modes it returns false and touches reach the box as usual.
                checkboxA.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return answerMode == 2;
                    }
                });
                checkboxB.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return answerMode == 2;
                    }
                });
                checkboxC.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return answerMode == 2;
                    }
                });
                // Tapping an option row outside result mode enables and checks its box, which
                // fires that box's checked listener. The letter is also recorded here directly,
                // which matters when the box is already checked and no change event fires.
                optionALayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerMode != 2) {
                            checkboxA.setEnabled(true);
                            checkboxA.setChecked(true);
                            question.setUserAnswer("A");
                        }
                    }
                });
                optionBLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerMode != 2) {
                            checkboxB.setEnabled(true);
                            checkboxB.setChecked(true);
                            question.setUserAnswer("B");
                        }
                    }
                });
                optionCLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerMode != 2) {
                            checkboxC.setEnabled(true);
                            checkboxC.setChecked(true);
                            question.setUserAnswer("C");
                        }
                    }
                });
                // Checking a box outside result mode records its letter, disables the box so it
                // stays checked, and unchecks the other two. Their listeners then get isChecked
                // false and do nothing, so the calls do not loop. On a rebind, listeners from the
                // earlier bind are still attached while the box states above are set, but they
                // read the question field, so they only re-record the letter being restored.
                checkboxA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked && answerMode != 2) {
                            question.setUserAnswer("A");
                            checkboxA.setEnabled(false);
                            checkboxB.setEnabled(true);
                            checkboxC.setEnabled(true);
                            checkboxB.setChecked(false);
                            checkboxC.setChecked(false);
                        }
                    }
                });
                checkboxB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked && answerMode != 2) {
                            question.setUserAnswer("B");
                            checkboxB.setEnabled(false);
                            checkboxA.setEnabled(true);
                            checkboxC.setEnabled(true);
                            checkboxA.setChecked(false);
                            checkboxC.setChecked(false);
                        }
                    }
                });
                checkboxC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked && answerMode != 2) {
                            question.setUserAnswer("C");
                            checkboxC.setEnabled(false);
                            checkboxA.setEnabled(true);
                            checkboxB.setEnabled(true);
                            checkboxA.setChecked(false);
                            checkboxB.setChecked(false);
                        }
                    }
                });
            } else {
                // Passage mode has a single row, so only position 0 is filled. Here the escape
                // sequences are removed rather than turned into line breaks. passageText must be
                // set through setPassageText before this row is bound, because it is dereferenced
                // here.
                if (getAdapterPosition() == 0) {
                    String passageText = TopicViewAdapter.this.passageText.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "");
                    topicTitle.setText(passageText);
                }
            }
        }

    }
}
