/*
 * Shows a graded answer card for up to ten grammar questions, filling one row per graded entry.
 * initEvents reads the launching intent and takes one of two inputs: a right/user answer pair when
 * Type is 1, or a parcelled question bean for any other Type. onLoadComplete then asks
 * SpecialAnswerPresenter to grade that input, and the presenter calls back showRightAnswers with a
 * score and a list of graded entries. showRightAnswers sets the rating bar and tints and labels
 * each row by whether the stored answer equals the user's. onLoadComplete depends on fields that
 * initEvents sets, so initEvents has to run first.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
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

/**
 * Implements SpecialAnswerView so the presenter can hand grading results back through
 * showRightAnswers and showError; the back button and all ten rows report clicks to this class's
 * onClick.
 */
public class GrammarTestCardActivity extends BaseActivity implements SpecialAnswerView {

    private TextView toolbarTitle;
    private ConstraintLayout toolbarBack;
    private AppCompatRatingBar ratingBar;
    /**
     * Row containers for indexes 0 to 9 of the graded list, in order; each one gets a background
     * tint and a click listener.
     */
    private LinearLayout optionOne, optionTwo, optionThree, optionFour, optionFive, optionSix, optionSeven, optionEight, optionNine, optionTen;
    /**
     * Per-row views: item views are hidden when a row is graded, answer views get the correct
     * answer, and order views get a right or wrong circle background.
     */
    private TextView itemOne, itemTwo, itemThree, itemFour, itemFive;
    private TextView itemSix, itemSeven, itemEight, itemNine, itemTen;
    private TextView answerOne, answerTwo, answerThree, answerFour, answerFive;
    private TextView answerSix, answerSeven, answerEight, answerNine, answerTen;
    private TextView orderOne, orderTwo, orderThree, orderFour, orderFive;
    private TextView orderSix, orderSeven, orderEight, orderNine, orderTen;

    /**
     * Per-row analysis text, filled from each graded entry's analysis with a period appended.
     */
    private TextView analysisOne, analysisTwo, analysisThree, analysisFour, analysisFive;
    private TextView analysisSix, analysisSeven, analysisEight, analysisNine, analysisTen;
    private TextView analysisTitle;
    private SpecialAnswerPresenter presenter;
    /**
     * Parcelled question set, read only when Type is not 1; it is passed to gradeMultiAnswers and
     * to GrammarTestActivity when a row is tapped.
     */
    private SpecialItemInfo.TableBean tableBean;
    private String itemText, testAnalysis, bookTitle, questionType;
    /**
     * Fixed value handed to gradeMultiAnswers; nothing in this class changes it.
     */
    private String sourceType = "2";
    /**
     * type comes from the "Type" extra and stays 0 when the extra is absent; initEvents and
     * onLoadComplete each branch on it.
     */
    private int type = 0, mark = 0;
    private Map<String, String> answerMap;
    private String rightAnswer, userAnswer;
    /**
     * Keeps the last list delivered to showRightAnswers.
     */
    private List<SpecialRightAnswerInfo> rightAnswers;

    @Override
    protected void createPresenter() {
        // Builds the presenter with this activity as its view and registers it with the base
        // activity before any grading call is made.
        presenter = new SpecialAnswerPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    protected void initViews() {
        // Each lookup must match an id in activity_grammar_test_card; a missing id leaves the
        // field null, and the setOnClickListener and setText calls that follow would throw.
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBack = findViewById(R.id.cons_toolbar_Back);
        ratingBar = findViewById(R.id.rattingView);
        optionOne = findViewById(R.id.llOptionOne);
        optionTwo = findViewById(R.id.llOptionTwo);
        optionThree = findViewById(R.id.llOptionThree);
        optionFour = findViewById(R.id.llOptionFour);
        optionFive = findViewById(R.id.llOptionFive);
        optionSix = findViewById(R.id.llOptionSix);
        optionSeven = findViewById(R.id.llOptionSeven);
        optionEight = findViewById(R.id.llOptionEight);
        optionNine = findViewById(R.id.llOptionNine);
        optionTen = findViewById(R.id.llOptionTen);
        analysisOne = findViewById(R.id.tvAnalysisOne);
        analysisTwo = findViewById(R.id.tvAnalysisTwo);
        analysisThree = findViewById(R.id.tvAnalysisThree);
        analysisFour = findViewById(R.id.tvAnalysisFour);
        analysisFive = findViewById(R.id.tvAnalysisFive);
        analysisSix = findViewById(R.id.tvAnalysisSix);
        analysisSeven = findViewById(R.id.tvAnalysisSeven);
        analysisEight = findViewById(R.id.tvAnalysisEight);
        analysisNine = findViewById(R.id.tvAnalysisNine);
        analysisTen = findViewById(R.id.tvAnalysisTen);
        answerOne = findViewById(R.id.tvAnalysisAnswerOne);
        answerTwo = findViewById(R.id.tvAnalysisAnswerTwo);
        answerThree = findViewById(R.id.tvAnalysisAnswerThree);
        answerFour = findViewById(R.id.tvAnalysisAnswerFour);
        answerFive = findViewById(R.id.tvAnalysisAnswerFive);
        answerSix = findViewById(R.id.tvAnalysisAnswerSix);
        answerSeven = findViewById(R.id.tvAnalysisAnswerSeven);
        answerEight = findViewById(R.id.tvAnalysisAnswerEight);
        answerNine = findViewById(R.id.tvAnalysisAnswerNine);
        answerTen = findViewById(R.id.tvAnalysisAnswerTen);
        itemOne = findViewById(R.id.tvAnalysisItemOne);
        itemTwo = findViewById(R.id.tvAnalysisItemTwo);
        itemThree = findViewById(R.id.tvAnalysisItemThree);
        itemFour = findViewById(R.id.tvAnalysisItemFour);
        itemFive = findViewById(R.id.tvAnalysisItemFive);
        itemSix = findViewById(R.id.tvAnalysisItemSix);
        itemSeven = findViewById(R.id.tvAnalysisItemSeven);
        itemEight = findViewById(R.id.tvAnalysisItemEight);
        itemNine = findViewById(R.id.tvAnalysisItemNine);
        itemTen = findViewById(R.id.tvAnalysisItemTen);
        orderOne = findViewById(R.id.tvOrderOne);
        orderTwo = findViewById(R.id.tvOrderTwo);
        orderThree = findViewById(R.id.tvOrderThree);
        orderFour = findViewById(R.id.tvOrderFour);
        orderFive = findViewById(R.id.tvOrderFive);
        orderSix = findViewById(R.id.tvOrderSix);
        orderSeven = findViewById(R.id.tvOrderSeven);
        orderEight = findViewById(R.id.tvOrderEight);
        orderNine = findViewById(R.id.tvOrderNine);
        orderTen = findViewById(R.id.tvOrderTen);

        analysisTitle = findViewById(R.id.tvAnalysisTitle);

        // The back button and the ten rows share one listener, this activity's onClick, which
        // tells them apart by view id.
        toolbarBack.setOnClickListener(this);
        optionOne.setOnClickListener(this);
        optionTwo.setOnClickListener(this);
        optionThree.setOnClickListener(this);
        optionFour.setOnClickListener(this);
        optionFive.setOnClickListener(this);
        optionSix.setOnClickListener(this);
        optionSeven.setOnClickListener(this);
        optionEight.setOnClickListener(this);
        optionNine.setOnClickListener(this);
        optionTen.setOnClickListener(this);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void initEvents() {
        // Lets the base activity's status-bar helper adjust the toolbar view; init applies the
        // setting.
        immersionBar.titleBar(R.id.toolbar).init();

        toolbarBack.setVisibility(View.VISIBLE);

        toolbarTitle.setText("答题卡");

        Intent intent = getIntent();
        // The current value, 0, is the default, so an intent without "Type" takes the
        // question-bean path.
        type = intent.getIntExtra("Type", type);
        // Type 1 carries the two answer strings in separate extras; Mark falls back to 0 when it
        // is absent.
        if (type == 1) {
            itemText = intent.getStringExtra("ItemText");
            testAnalysis = intent.getStringExtra("TestAnalysis");
            rightAnswer = intent.getStringExtra("RightAnswer");
            userAnswer = intent.getStringExtra("UserAnswer");
            mark = intent.getIntExtra("Mark", mark);
        } else {
            // Any Type other than 1 needs the "SpecialTestBean" extra, because getQType and the
            // other getters are called on it directly.
            tableBean = intent.getParcelableExtra("SpecialTestBean");
            bookTitle = intent.getStringExtra("BookTitle");
            questionType = tableBean.getQType();
            itemText = tableBean.getItemText();
            testAnalysis = tableBean.getTestAnalysis();
        }
        answerMap = JsonHelper.jsonToMap(itemText);
        // Hides the analysis header.
        analysisTitle.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grammar_test_card;
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Exactly 0 grades the parcelled bean together with the inherited cachedValue, bookTitle
        // and sourceType. Any other value grades the two answer strings. For example, Type 1 reads
        // the answer extras in initEvents and reaches gradeFillBlanks here.
        if (type == 0) {
            presenter.gradeMultiAnswers(cachedValue, bookTitle, sourceType, tableBean);
        } else {
            presenter.gradeFillBlanks(rightAnswer, userAnswer);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first, and then this method dispatches by view id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llOptionOne || id == R.id.llOptionTwo || id == R.id.llOptionThree
                || id == R.id.llOptionFour || id == R.id.llOptionFive || id == R.id.llOptionSix
                || id == R.id.llOptionSeven || id == R.id.llOptionEight || id == R.id.llOptionNine
                || id == R.id.llOptionTen) {
            // Rows open the question screen only in type 0. It reopens GrammarTestActivity with
            // the same bean and Type 1. In any other mode a row tap does nothing beyond the base
            // handling.
            if (type == 0) {
                Intent intent = new Intent(GrammarTestCardActivity.this, GrammarTestActivity.class);
                intent.putExtra("QuestionBean", tableBean);
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        }
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showRightAnswers(int ratting, List<SpecialRightAnswerInfo> data) {
        this.rightAnswers = data;
        ratingBar.setNumStars(5);
        ratingBar.setRating(ratting * 1.0f / 2);
        int count = data.size();
        // Index i fills row i. Entries past index 9 have no row and are skipped. Rows beyond the
        // list size keep whatever the layout shows.
        for (int i = 0; i < count; i++) {
            boolean isRight = false;
            SpecialRightAnswerInfo answerInfo = data.get(i);
            String answer = answerInfo.getAnswer(), user = answerInfo.getUserAnswer();
            // A null or empty user answer becomes "" so equals has a value to compare; with answer
            // "B" and no user answer the row counts as wrong.
            if (TextUtils.isEmpty(user)) {
                user = "";
            }
            // The match is exact and case-sensitive, so "b" against "B" is marked wrong.
            if (answer.equals(user)) {
                isRight = true;
            }

            if (i == 0) {
                // The answer label is the prefix, the answer and a period, so answer "B" shows as
                // "答案:B.".
                answerOne.setText("答案:".concat(answer).concat("."));
                itemOne.setVisibility(View.GONE);
                analysisOne.setText(answerInfo.getAnalysis().concat("."));
                // Row tint and circle background follow the same isRight result; the other nine
                // branches repeat this for their own row.
                setOptionBackground(optionOne, isRight);
                if (isRight) {
                    orderOne.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderOne.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 1) {
                setOptionBackground(optionTwo, isRight);
                answerTwo.setText("答案:".concat(answer).concat("."));
                itemTwo.setVisibility(View.GONE);
                analysisTwo.setText(answerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderTwo.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderTwo.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 2) {
                setOptionBackground(optionThree, isRight);
                answerThree.setText("答案:".concat(answer).concat("."));
                itemThree.setVisibility(View.GONE);
                analysisThree.setText(answerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderThree.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderThree.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 3) {
                setOptionBackground(optionFour, isRight);
                answerFour.setText("答案:".concat(answer).concat("."));
                itemFour.setVisibility(View.GONE);
                analysisFour.setText(answerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderFour.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderFour.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 4) {
                setOptionBackground(optionFive, isRight);
                answerFive.setText("答案:".concat(answer).concat("."));
                itemFive.setVisibility(View.GONE);
                analysisFive.setText(answerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderFive.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderFive.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 5) {
                setOptionBackground(optionSix, isRight);
                answerSix.setText("答案:".concat(answer).concat("."));
                itemSix.setVisibility(View.GONE);
                analysisSix.setText(answerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderSix.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderSix.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 6) {
                setOptionBackground(optionSeven, isRight);
                answerSeven.setText("答案:".concat(answer).concat("."));
                itemSeven.setVisibility(View.GONE);
                analysisSeven.setText(answerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderSeven.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderSeven.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 7) {
                setOptionBackground(optionEight, isRight);
                answerEight.setText("答案:".concat(answer).concat("."));
                itemEight.setVisibility(View.GONE);
                analysisEight.setText(answerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderEight.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderEight.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 8) {
                setOptionBackground(optionNine, isRight);
                answerNine.setText("答案:".concat(answer).concat("."));
                itemNine.setVisibility(View.GONE);
                analysisNine.setText(answerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderNine.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderNine.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 9) {
                setOptionBackground(optionTen, isRight);
                answerTen.setText("答案:".concat(answer).concat("."));
                itemTen.setVisibility(View.GONE);
                analysisTen.setText(answerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderTen.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderTen.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            }
        }
    }

    /**
     * Tints a row by result. Color.parseColor reads 8-digit hex as #AARRGGBB, so both colours use
     * alpha 0x10 (16 of 255), a faint wash. Only the RGB part differs between right and wrong.
     */
    private void setOptionBackground(ViewGroup layout, boolean isRight) {
        if (isRight) {
            layout.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            layout.setBackgroundColor(Color.parseColor("#10ff5959"));
        }
    }
}
