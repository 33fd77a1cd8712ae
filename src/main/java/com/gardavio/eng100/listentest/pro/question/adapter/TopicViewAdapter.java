/*
 * Lists the three-option questions of one table in a RecyclerView and lets the user either answer
 * them or review them, depending on examType. All rows share one view type: exam type 5 with
 * subject type 0 or 6 uses a text layout that shows only a section header, and every other case
 * uses the full question layout. TopicViewHolder.bindData fills the title, the options and the
 * first row's header. It then either mirrors and records the user's choice or, for exam types 2, 3
 * and 6, marks the right and wrong options. Choices are written back into the question beans
 * through setSelectorAnswer, and the bottom bar's button reports its row through the
 * PositionListener.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

public class TopicViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the caller. bindData reads it by adapter position and writes the
     * user's choice into its beans, so the caller sees selections without any callback.
     */
    private final List<SampleQuestionInfo.TableBean.QuestionListBean> questions;
    /**
     * Read at bind time and also, by the option listeners, at event time. A later setExamType
     * therefore changes touch and click handling at once, but changes the drawn option state only
     * on the next bind.
     */
    private int examType;
    /**
     * Together with examType it selects the view type, and it decides how the first row's header
     * is built.
     */
    private int subjectType;
    private String subtitle;
    /**
     * May stay null; the action button checks it before calling.
     */
    private PositionListener clickListener;

    public TopicViewAdapter(List<SampleQuestionInfo.TableBean.QuestionListBean> questionList, int examType) {
        questions = questionList;
        this.examType = examType;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExamType(int examType) {
        this.examType = examType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    /**
     * The result does not depend on position, so all rows switch layout together. Existing rows
     * keep their layout until they are rebound or recreated after examType or subjectType changes.
     */
    @Override
    public int getItemViewType(int position) {
        if (examType == 5 && (subjectType == 0 || subjectType == 6)) {
            return -2;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    /**
     * getItemViewType produces only 0 and -2, so one of these two branches supplies the view.
     */
    public TopicViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = null;
        if (viewType == 0) {
            inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_topic_view, parent, false);
        } else if (viewType == -2) {
            inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_topic_view_text, parent, false);
        }
        return new TopicViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((TopicViewHolder) holder, position);
    }

    /**
     * Ignores position; bindData reads the holder's adapter position itself.
     */
    public void bindHolder(TopicViewHolder viewHolder, int position) {
        viewHolder.bindData();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * The listener receives 0 and the row's adapter position when that row's action button is
     * tapped.
     */
    public void setOnClickActionListener(PositionListener listener) {
        this.clickListener = listener;
    }

    /**
     * 视图绑定
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, optionAText, optionBText, optionCText, topicTitleView,
                answerView, testPointView;
        AppCompatCheckBox optionACheckBox, optionBCheckBox, optionCCheckBox;
        RelativeLayout bottomBar;
        LinearLayoutCompat optionALayout, optionBLayout, optionCLayout;
        private final RoundTextView actionButton;
        /**
         * Holds the row's current question and is reassigned at each bind. All listeners set in
         * bindData read this field rather than a captured copy, so they act on whatever question
         * the holder shows when the event arrives.
         */
        private SampleQuestionInfo.TableBean.QuestionListBean question;

        /**
         * Both layouts are searched with the same ids, and views a layout lacks come back null.
         * The text layout's branch of bindData touches only topicTitleView.
         */
        private TopicViewHolder(View converView) {
            super(converView);
            titleText = converView.findViewById(R.id.tv_subject_title);
            optionALayout = converView.findViewById(R.id.ll_optionA);
            optionACheckBox = converView.findViewById(R.id.checkbox_tag_optionA);
            optionAText = converView.findViewById(R.id.tv_optionA);
            optionBLayout = converView.findViewById(R.id.ll_optionB);
            optionBCheckBox = converView.findViewById(R.id.checkbox_tag_optionB);
            optionBText = converView.findViewById(R.id.tv_optionB);
            optionCLayout = converView.findViewById(R.id.ll_optionC);
            optionCCheckBox = converView.findViewById(R.id.checkbox_tag_optionC);
            optionCText = converView.findViewById(R.id.tv_optionC);
            topicTitleView = converView.findViewById(R.id.tvTopicTitle);
            answerView = converView.findViewById(R.id.tvAnswer);
            testPointView = converView.findViewById(R.id.tvQuestionTestPoint);
            bottomBar = converView.findViewById(R.id.rlCommonQuestionBottom);
            actionButton = converView.findViewById(R.id.btnCommonQuestion);
        }

        private void bindData() {
            // The view type decides between the full question binding and the header-only text
            // binding.
            int type = getItemViewType();

            // Assigned before any checkbox is changed below. Listeners left on this recycled
            // holder from an earlier bind therefore fire against the new question when setChecked
            // runs.
            question = questions.get(getAdapterPosition());
            if (type != -2) {
                String subTitle = question.getQuestionText();
                subTitle = TextFormatUtils.decodeUrl(subTitle);
                String questionNo = question.getSortNum();
                String optionA = question.getItemA();
                String optionB = question.getItemB();
                String optionC = question.getItemC();
                optionA = TextFormatUtils.decodeUrl(optionA);
                optionB = TextFormatUtils.decodeUrl(optionB);
                optionC = TextFormatUtils.decodeUrl(optionC);
                // The regex matches literal backslash sequences in the text, not control
                // characters. Backslash followed by r or n, and their pairs, each become a real
                // line break. Example: a, backslash, r, backslash, n, b turns into two lines, a
                // and b.
                if (!TextUtils.isEmpty(subTitle))
                    subTitle = subTitle.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
                optionA = optionA.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
                optionB = optionB.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
                optionC = optionC.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "\n");
                // Only the first row shows a header. Every other row hides the header view, which
                // also hides any header left on a recycled view.
                if (getAdapterPosition() == 0) {
                    String topicTitle = question.getTopicTitle();
                    String section = question.getSectionText();
                    String topicTitleResult = "";
                    // The section text leads the header only for subject types 0 and 6, and the
                    // topic title is appended after it with no separator. Example: subject type 0
                    // with section S and title T gives ST, while subject type 2 gives just T.
                    if (subjectType == 0 || subjectType == 6) {
                        if (!TextUtils.isEmpty(section)) {
                            topicTitleResult = section;
                        }
                    }
                    if (!TextUtils.isEmpty(topicTitle)) {
                        topicTitleResult = topicTitleResult.concat(topicTitle);
                    }
                    // Subject type 1 never shows the header, and for the other types an empty
                    // result hides it.
                    if (subjectType != 1 && !TextUtils.isEmpty(topicTitleResult)) {
                        topicTitleView.setVisibility(View.VISIBLE);
                        topicTitleView.setText(topicTitleResult);
                    } else {
                        topicTitleView.setVisibility(View.GONE);
                    }

                } else {
                    topicTitleView.setVisibility(View.GONE);
                }
                // Both answers are trimmed. A missing right answer becomes empty, while a missing
                // selection becomes a single space. The later trim() checks still treat that space
                // as unanswered, and it contains no option letter.
                String rightAnswer = question.getRightAnswer();
                if (!TextUtils.isEmpty(rightAnswer)) {
                    rightAnswer = rightAnswer.trim();
                } else {
                    rightAnswer = "";
                }
                String selectorAnswer = question.getSelectorAnswer();
                if (!TextUtils.isEmpty(selectorAnswer)) {
                    selectorAnswer = selectorAnswer.trim();
                } else {
                    selectorAnswer = " ";
                }
                // The bottom bar with the right answer, test point and action button appears only
                // when getCommonQuestionCode() is non-empty.
                if (!TextUtils.isEmpty(question.getCommonQuestionCode())) {
                    bottomBar.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(rightAnswer)) {
                        answerView.setText(rightAnswer);
                    }

                    String tipName = question.getItemName();
                    if (!TextUtils.isEmpty(tipName)) {
                        testPointView.setText(tipName);
                    }

                    // A new click listener is set on every bind. It reads the adapter position
                    // when tapped, so it reports the row as it stands at that moment.
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                clickListener.onPositionChanged(0, getAdapterPosition());
                            }
                        }
                    });

                } else {
                    bottomBar.setVisibility(View.GONE);
                }
                // Example: sort number 3 with title T shows 3、T, and a null title leaves just 3、.
                titleText.setText(String.valueOf(questionNo).concat("、").concat(subTitle == null ? "" : subTitle));
                optionAText.setText(optionA);
                optionBText.setText(optionB);
                optionCText.setText(optionC);
                // Exam types 1 and 5 are answering modes. The boxes mirror the saved choice, and
                // the chosen box is disabled so tapping it again cannot uncheck it. Letters are
                // tested in the order A, B, C, so a stored choice with several letters checks only
                // the first one found; for example, AB checks A.
                if (examType == 1 || examType == 5) {
                    // With no saved choice, all three boxes are enabled and cleared.
                    if (TextUtils.isEmpty(selectorAnswer.trim())) {
                        optionACheckBox.setEnabled(true);
                        optionBCheckBox.setEnabled(true);
                        optionCCheckBox.setEnabled(true);
                        optionACheckBox.setChecked(false);
                        optionCCheckBox.setChecked(false);
                        optionBCheckBox.setChecked(false);
                    } else {
                        if (selectorAnswer.contains("A")) {
                            optionACheckBox.setEnabled(false);
                            optionBCheckBox.setEnabled(true);
                            optionCCheckBox.setEnabled(true);

                            optionBCheckBox.setChecked(false);
                            optionCCheckBox.setChecked(false);
                            optionACheckBox.setChecked(true);
                        } else if (selectorAnswer.contains("B")) {
                            optionBCheckBox.setEnabled(false);
                            optionACheckBox.setEnabled(true);
                            optionCCheckBox.setEnabled(true);

                            optionACheckBox.setChecked(false);
                            optionCCheckBox.setChecked(false);
                            optionBCheckBox.setChecked(true);
                        } else if (selectorAnswer.contains("C")) {
                            optionCCheckBox.setEnabled(false);
                            optionACheckBox.setEnabled(true);
                            optionBCheckBox.setEnabled(true);

                            optionACheckBox.setChecked(false);
                            optionBCheckBox.setChecked(false);
                            optionCCheckBox.setChecked(true);
                        }
                    }

                } else if (examType == 2 || examType == 3 || examType == 6) {
                    // Exam types 2, 3 and 6 are review modes. The right option gets the correct
                    // icon, a selection not contained in the right answer gets the wrong icon, and
                    // the checks below restore the plain look of the rest. Example: right A with
                    // selection B marks A correct and B wrong, while right A with selection A
                    // marks only A correct.
                    LevelLogger.info("selectorAnswer:" + selectorAnswer + ",rightAnswer:" + rightAnswer);
                    if (rightAnswer.contains("A")) {
                        optionACheckBox.setText("");
                        optionACheckBox.setBackgroundResource(R.drawable.ic_correct);
                    } else if (rightAnswer.contains("B")) {
                        optionBCheckBox.setText("");
                        optionBCheckBox.setBackgroundResource(R.drawable.ic_correct);
                    } else if (rightAnswer.contains("C")) {
                        optionCCheckBox.setText("");
                        optionCCheckBox.setBackgroundResource(R.drawable.ic_correct);
                    }
                    if (!TextUtils.isEmpty(selectorAnswer.trim())) {
                        // The test is containment, so a selection such as A against a right answer
                        // AB is not marked wrong.
                        if (!rightAnswer.contains(selectorAnswer)) {
                            if (selectorAnswer.contains("A")) {
                                optionACheckBox.setText("");
                                optionACheckBox.setBackgroundResource(R.drawable.ic_wrong);
                            } else if (selectorAnswer.contains("B")) {
                                optionBCheckBox.setText("");
                                optionBCheckBox.setBackgroundResource(R.drawable.ic_wrong);
                            } else if (selectorAnswer.contains("C")) {
                                optionCCheckBox.setText("");
                                optionCCheckBox.setBackgroundResource(R.drawable.ic_wrong);
                            }

                        }
                    }

                    // Reset every option that is neither the right nor the selected answer
                    if (!rightAnswer.contains("A") && !selectorAnswer.contains("A")) {
                        // Each option is checked on its own. Right "A" with selection "B" resets
                        // C. Right "A" left unanswered resets B and C.
                        optionACheckBox.setText("A");
                        optionACheckBox.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                        optionACheckBox.setBackgroundResource(R.drawable.shape_question_option_bg_normal);
                    }
                    if (!rightAnswer.contains("B") && !selectorAnswer.contains("B")) {
                        optionBCheckBox.setText("B");
                        optionBCheckBox.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                        optionBCheckBox.setBackgroundResource(R.drawable.shape_question_option_bg_normal);
                    }
                    if (!rightAnswer.contains("C") && !selectorAnswer.contains("C")) {
                        optionCCheckBox.setText("C");
                        optionCCheckBox.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
                        optionCCheckBox.setBackgroundResource(R.drawable.shape_question_option_bg_normal);
                    }

                }
                // In review modes each box's touch listener consumes every touch, so the user
                // cannot toggle the box. In other modes it returns false and the box handles the
                // touch normally.
                optionACheckBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (examType == 2 || examType == 3 || examType == 6) {
                            return true;
                        }
                        return false;
                    }
                });
                optionBCheckBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (examType == 2 || examType == 3 || examType == 6) {
                            return true;
                        }
                        return false;
                    }
                });

                optionCCheckBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (examType == 2 || examType == 3 || examType == 6) {
                            return true;
                        }
                        return false;
                    }
                });

                // In an answering mode, tapping an option row checks its box and records the
                // letter in the question. Checking the box fires the checked-change listener
                // below, which disables that box and clears the other two. In review modes the tap
                // does nothing.
                optionALayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (examType == 2 || examType == 3 || examType == 6) {

                        } else {
                            // The box is enabled before it is checked, and the checked-change
                            // listener then disables it again as the selected option.
                            optionACheckBox.setEnabled(true);
                            optionACheckBox.setChecked(true);
                            question.setSelectorAnswer("A");
                        }
                    }
                });
                optionBLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (examType == 2 || examType == 3 || examType == 6) {

                        } else {
                            optionBCheckBox.setEnabled(true);
                            optionBCheckBox.setChecked(true);
                            question.setSelectorAnswer("B");
                        }
                    }
                });
                optionCLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (examType == 2 || examType == 3 || examType == 6) {

                        } else {
                            optionCCheckBox.setEnabled(true);
                            optionCCheckBox.setChecked(true);
                            question.setSelectorAnswer("C");
                        }
                    }
                });
                // These three listeners make the boxes act as a single choice: checking one stores
                // its letter, disables it and unchecks the other two. Unchecking fires the
                // listener with false, which does nothing, so the chain stops after one step.
                // Review modes ignore the change, and the touch listeners above already block user
                // toggles there.
                optionACheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            if (examType != 2 && examType != 3 && examType != 6) {
                                question.setSelectorAnswer("A");
                                optionACheckBox.setEnabled(false);
                                optionBCheckBox.setEnabled(true);
                                optionCCheckBox.setEnabled(true);
                                optionBCheckBox.setChecked(false);
                                optionCCheckBox.setChecked(false);
                            }
                        }
                    }
                });

                optionBCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            if (examType != 2 && examType != 3 && examType != 6) {
                                question.setSelectorAnswer("B");
                                optionBCheckBox.setEnabled(false);
                                optionACheckBox.setEnabled(true);
                                optionCCheckBox.setEnabled(true);
                                optionACheckBox.setChecked(false);
                                optionCCheckBox.setChecked(false);
                            }
                        }
                    }
                });

                optionCCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            if (examType != 2 && examType != 3 && examType != 6) {
                                question.setSelectorAnswer("C");
                                optionCCheckBox.setEnabled(false);
                                optionACheckBox.setEnabled(true);
                                optionBCheckBox.setEnabled(true);
                                optionACheckBox.setChecked(false);
                                optionBCheckBox.setChecked(false);
                            }
                        }
                    }
                });
            } else {
                // In the text layout, only rows 0 and 6 of exam type 5 set the header. Other rows
                // clear the text of topicTitleView.
                if (examType == 5) {
                    // getItemViewType returns the text type only for exam type 5 with subject type
                    // 0 or 6, so one of the two suffix rules below always applies here.
                    if (getAdapterPosition() == 0 || getAdapterPosition() == 6) {
                        String topicTitle = question.getTopicTitle();
                        String section = question.getSectionText();

                        if (TextUtils.isEmpty(section)) {
                            section = "";
                        }
                        String topicTitleResult = section;
                        // Subject type 0 appends the topic title, when present, and then a fixed
                        // scoring note for five questions. Subject type 6 appends a fixed scoring
                        // note for fifteen questions, but only when the section text is non-empty.
                        if (subjectType == 0) {
                            if (!TextUtils.isEmpty(topicTitle)) {
                                topicTitleResult = section.concat(topicTitle).concat("(共5小题，每小题1.5分，共7.5分。)");
                            } else {
                                topicTitleResult = section.concat("(共5小题，每小题1.5分，共7.5分。)");
                            }
                        }
                        if (subjectType == 6) {
                            if (!TextUtils.isEmpty(topicTitleResult)) {
                                topicTitleResult = topicTitleResult.concat("(共15小题，每小题1.5分，共22.5分。)");
                            }
                        }
                        // Here the literal backslash sequences are removed outright, rather than
                        // turned into line breaks as in the question text.
                        topicTitleResult = topicTitleResult.replaceAll("(\\\\r\\\\n|\\\\r|\\\\n|\\\\n\\\\r)", "");
                        topicTitleView.setText(topicTitleResult);
                    } else {
                        topicTitleView.setText("");
                    }
                }
            }
        }
    }
}
