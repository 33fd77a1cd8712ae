/*
 * Shows an answer card for a special test: a star rating and up to five rows, each pairing a
 * numbered badge, the correct option letter, that option's text and an analysis, tinted by whether
 * the user's answer matched. initEvents reads either a fill-in-the-blank payload (Type 1) or a
 * parcelled question bean (any other type) from the intent, and parses the option texts into
 * itemMap. onLoadComplete then asks the presenter to grade that data, and showRightAnswers lays
 * the graded answers into the rows. Tapping any row of a Type 0 card reopens the question in
 * SpecialTestActivity with Type 1.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;
import com.gardavio.eng100.listentest.bean.SpecialRightAnswerInfo;
import com.gardavio.eng100.listentest.pro.special.contract.SpecialAnswerView;
import com.gardavio.eng100.listentest.pro.special.presenter.SpecialAnswerPresenter;

import java.util.List;
import java.util.Map;

public class SpecialTestCardActivity extends BaseActivity implements SpecialAnswerView {

    /**
     * Passed unchanged to the presenter when grading multiple-choice answers.
     */
    private String bookType = "2";
    private TextView analysisOneView;
    private TextView analysisTwoView;
    private TextView analysisThreeView;
    private TextView analysisFourView;
    private TextView analysisFiveView;
    private TextView orderOneView;
    private TextView orderTwoView;
    private TextView orderThreeView;
    private TextView orderFourView;
    private TextView orderFiveView;
    private LinearLayout optionOneLayout;
    private LinearLayout optionTwoLayout;
    private LinearLayout optionThreeLayout;
    private LinearLayout optionFourLayout;
    private LinearLayout optionFiveLayout;
    private TextView answerOneView;
    private TextView answerTwoView;
    private TextView answerThreeView;
    private TextView answerFourView;
    private TextView answerFiveView;
    private SpecialItemInfo.TableBean questionBean;
    private String testAnalysis;
    private String bookTitle;
    private String qType;
    /**
     * 0 selects the parcelled question bean path and 1 the intent-extras path; the value decides
     * both the grading call in onLoadComplete and whether option rows react to taps.
     */
    private int type = 0;
    private String itemText;
    /**
     * Option texts keyed "ItemA" to "ItemG", parsed from itemText in initEvents and read by
     * getOptionText.
     */
    private Map<String, String> itemMap;
    private TextView itemOneView;
    private TextView itemTwoView;
    private TextView itemThreeView;
    private TextView itemFourView;
    private TextView itemFiveView;
    private List<SpecialRightAnswerInfo> rightAnswers;
    private SpecialAnswerPresenter presenter;
    private AppCompatRatingBar ratingBar;
    private TextView analysisTitleView;
    private ConstraintLayout backButtonLayout;
    private TextView toolbarTitleView;
    private String rightAnswer;
    private String userAnswer;
    private int mark = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_test_card;
    }

    @Override
    protected void initViews() {
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        ratingBar = findViewById(R.id.rattingView);
        optionOneLayout = findViewById(R.id.llOptionOne);
        optionTwoLayout = findViewById(R.id.llOptionTwo);
        optionThreeLayout = findViewById(R.id.llOptionThree);
        optionFourLayout = findViewById(R.id.llOptionFour);
        optionFiveLayout = findViewById(R.id.llOptionFive);
        analysisOneView = findViewById(R.id.tvAnalysisOne);
        analysisTwoView = findViewById(R.id.tvAnalysisTwo);
        analysisThreeView = findViewById(R.id.tvAnalysisThree);
        analysisFourView = findViewById(R.id.tvAnalysisFour);
        analysisFiveView = findViewById(R.id.tvAnalysisFive);
        answerOneView = findViewById(R.id.tvAnalysisAnswerOne);
        answerTwoView = findViewById(R.id.tvAnalysisAnswerTwo);
        answerThreeView = findViewById(R.id.tvAnalysisAnswerThree);
        answerFourView = findViewById(R.id.tvAnalysisAnswerFour);
        answerFiveView = findViewById(R.id.tvAnalysisAnswerFive);
        itemOneView = findViewById(R.id.tvAnalysisItemOne);
        itemTwoView = findViewById(R.id.tvAnalysisItemTwo);
        itemThreeView = findViewById(R.id.tvAnalysisItemThree);
        itemFourView = findViewById(R.id.tvAnalysisItemFour);
        itemFiveView = findViewById(R.id.tvAnalysisItemFive);
        analysisTitleView = findViewById(R.id.tvAnalysisTitle);

        // The back button and all five option rows route their clicks to onClick in this activity.
        backButtonLayout.setOnClickListener(this);
        optionOneLayout.setOnClickListener(this);
        optionTwoLayout.setOnClickListener(this);
        optionThreeLayout.setOnClickListener(this);
        optionFourLayout.setOnClickListener(this);
        optionFiveLayout.setOnClickListener(this);

        orderOneView = findViewById(R.id.tvOrderOne);
        orderTwoView = findViewById(R.id.tvOrderTwo);
        orderThreeView = findViewById(R.id.tvOrderThree);
        orderFourView = findViewById(R.id.tvOrderFour);
        orderFiveView = findViewById(R.id.tvOrderFive);

    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void createPresenter() {
        // The presenter is built with this activity as its view.
        presenter = new SpecialAnswerPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Depends on type and on the fields that initEvents fills. Type 0 grades the question bean
        // with cachedValue, the book title and bookType; any other type compares the right and
        // user answers taken from the intent.
        if (type == 0) {
            presenter.gradeMultiAnswers(cachedValue, bookTitle, bookType, questionBean);
        } else {
            presenter.gradeFillBlanks(rightAnswer, userAnswer);
        }
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar).init();

        backButtonLayout.setVisibility(View.VISIBLE);
        toolbarTitleView.setText("答题卡");
        Intent intent = getIntent();
        // When the extra is missing, the default 0 is kept, which selects the question-bean
        // branch.
        this.type = intent.getIntExtra("Type", type);
        if (type == 1) {
            itemText = intent.getStringExtra("ItemText");
            testAnalysis = intent.getStringExtra("TestAnalysis");
            rightAnswer = intent.getStringExtra("RightAnswer");
            userAnswer = intent.getStringExtra("UserAnswer");
            mark = intent.getIntExtra("Mark", mark);
        } else {
            // The bean must be present on this path, because its getters are called straight away.
            questionBean = intent.getParcelableExtra("SpecialTestBean");
            bookTitle = intent.getStringExtra("BookTitle");
            qType = questionBean.getQType();
            itemText = questionBean.getItemText();
            testAnalysis = questionBean.getTestAnalysis();
        }
        // Both branches must supply itemText, since every option-text lookup later goes through
        // this map.
        itemMap = JsonHelper.jsonToMap(itemText);

        String contentText = "试题分析：".concat(testAnalysis);
        SpannableStringBuilder textSpan = new SpannableStringBuilder(contentText);
        // The analysis is appended after the 5-character prefix, so lastIndexOf returns 5 and the
        // grey span covers 5 up to 5 plus the analysis length, leaving the prefix in the view's
        // default colour. testAnalysis must be non-null for concat.
        int index = contentText.lastIndexOf(testAnalysis);
        textSpan.setSpan(new ForegroundColorSpan(AndroidUtils.getColor(R.color.text_color_666)), index, index + testAnalysis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        analysisTitleView.setText(textSpan);
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showRightAnswers(int score, List<SpecialRightAnswerInfo> rightAnswers) {
        this.rightAnswers = rightAnswers;

        // The score is shown directly as stars out of five, so a score of 3 fills three stars.
        ratingBar.setNumStars(5);
        ratingBar.setRating(score * 1f);
        for (int i = 0; i < rightAnswers.size(); i++) {
            SpecialRightAnswerInfo rightAnswerInfo = rightAnswers.get(i);
            String answer = rightAnswerInfo.getAnswer();
            String str = rightAnswerInfo.getUserAnswer();
            // An absent or empty user answer becomes "", so it only counts as right if the correct
            // answer is also empty; the comparison is exact and case-sensitive.
            String userAnswer = "";
            boolean isRight = false;
            if (!TextUtils.isEmpty(str)) {
                userAnswer = str;
            }
            if (answer.equals(userAnswer)) {
                isRight = true;
            }
            // Only the first five answers are shown; i selects which row's views receive each one.
            if (i == 0) {
                answerOneView.setText("答案:".concat(answer).concat("."));
                // The answer letter is turned into its option text through itemMap; for example,
                // answer "C" shows the value stored under "ItemC".
                itemOneView.setText(getOptionText(answer).concat("."));
                analysisOneView.setText(rightAnswerInfo.getAnalysis().concat("."));

                highlightOption(optionOneLayout, isRight);

                if (isRight) {
                    // The badge background switches between the right and the wrong circle
                    // drawables.
                    orderOneView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderOneView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }

            } else if (i == 1) {
                highlightOption(optionTwoLayout, isRight);

                answerTwoView.setText("答案:".concat(answer).concat("."));
                itemTwoView.setText(getOptionText(answer).concat("."));
                analysisTwoView.setText(rightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderTwoView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderTwoView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 2) {
                highlightOption(optionThreeLayout, isRight);
                answerThreeView.setText("答案:".concat(answer).concat("."));
                itemThreeView.setText(getOptionText(answer).concat("."));
                analysisThreeView.setText(rightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderThreeView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderThreeView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 3) {
                highlightOption(optionFourLayout, isRight);
                answerFourView.setText("答案:".concat(answer).concat("."));
                itemFourView.setText(getOptionText(answer).concat("."));
                analysisFourView.setText(rightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderFourView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderFourView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 4) {
                highlightOption(optionFiveLayout, isRight);
                answerFiveView.setText("答案:".concat(answer).concat("."));
                itemFiveView.setText(getOptionText(answer).concat("."));
                analysisFiveView.setText(rightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderFiveView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderFiveView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            }
        }
    }

    /**
     * Applies one of two translucent background tints: one for a correct answer, one for a wrong
     * one.
     */
    private void highlightOption(ViewGroup optionLayout, boolean isRight) {
        if (isRight) {
            optionLayout.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            int color = Color.parseColor("#10ff5959");
            optionLayout.setBackgroundColor(color);
        }
    }

    /**
     * Letters A to G map to the keys ItemA to ItemG; any other value, such as "H" or a lowercase
     * letter, falls back to ItemA. The result is null when itemMap lacks the key.
     */
    private String getOptionText(String option) {
        String text;
        switch (option) {
            case "A":
                text = itemMap.get("ItemA");
                break;
            case "B":
                text = itemMap.get("ItemB");
                break;
            case "C":
                text = itemMap.get("ItemC");
                break;
            case "D":
                text = itemMap.get("ItemD");
                break;
            case "E":
                text = itemMap.get("ItemE");
                break;
            case "F":
                text = itemMap.get("ItemF");
                break;
            case "G":
                text = itemMap.get("ItemG");
                break;
            default:
                text = itemMap.get("ItemA");
                break;
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        // The base class handles every click first.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llOptionOne || id == R.id.llOptionTwo || id == R.id.llOptionThree || id == R.id.llOptionFour || id == R.id.llOptionFive) {
            // Only a Type 0 card reopens the question. The bean goes along under "QuestionBean"
            // with Type 1, and which row was tapped does not matter.
            if (type == 0) {
                Intent intent = new Intent(SpecialTestCardActivity.this, SpecialTestActivity.class);
                intent.putExtra("QuestionBean", questionBean);
                intent.putExtra("Type", 1);
                startActivity(intent);
            }

        }
    }
}
