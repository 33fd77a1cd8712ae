/*
 * Runs one grammar fill-in-the-blank question in one of two modes chosen by the Type extra:
 * practice (0) and analysis (any other value, stored as 1). In practice mode the user taps a
 * numbered blank in the rendered passage, types on a custom on-screen keyboard and submits. In
 * analysis mode each stored user answer is graded against its right answer and shown with its
 * explanation in up to ten fixed rows. EditSpanHelper holds the rendered passage and the typed
 * answers: initData renders it, btnResult stores an answer and re-renders it, and submit reads
 * every answer back for the presenter. animateHeight moves the passage scroll view between two
 * heights that each mode computes, and flips the shared expanded flag on each call.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.base.view.TextCircleDotView;
import com.gardavio.eng100.base.view.VirtualKeyboardController;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;
import com.gardavio.eng100.listentest.bean.SpecialRightAnswerInfo;
import com.gardavio.eng100.listentest.pro.special.contract.SpecialAnswerView;
import com.gardavio.eng100.listentest.pro.special.presenter.SpecialAnswerPresenter;

import java.util.List;
import java.util.Map;

/**
 * Receives blank taps from NumberBadgeSpan through onBadgeClick and presenter callbacks through
 * SpecialAnswerView; both paths read and write the mode and selection fields below.
 */
public class GrammarTestActivity extends BaseActivity implements NumberBadgeSpan.OnBadgeClickListener, SpecialAnswerView {

    private NestedScrollView contentScroll;
    private TextView testContainer;

    /**
     * Row k (One to Ten) in these five groups shows entry k of the right-answer list in analysis
     * mode; entries past the tenth get no row.
     */
    private LinearLayout optionOneLayout, optionTwoLayout, optionThreeLayout, optionFourLayout, optionFiveLayout;

    private TextView analysisAnswerOne, analysisAnswerTwo, analysisAnswerThree, analysisAnswerFour, analysisAnswerFive;

    private TextView analysisOne, analysisTwo, analysisThree, analysisFour, analysisFive;

    private TextView analysisItemOne, analysisItemTwo, analysisItemThree, analysisItemFour, analysisItemFive;

    private TextView orderOne, orderTwo, orderThree, orderFour, orderFive;

    private TextView toolbarTitle;
    private ConstraintLayout toolbarBack;
    private AppCompatButton toolbarRanking;

    /**
     * Question data from the intent; showError overwrites its right-answer string before
     * forwarding it.
     */
    private SpecialItemInfo.TableBean tableBean;
    /**
     * Passage prepared as HTML in initData and kept so btnResult can re-render it with the stored
     * answers.
     */
    private String subjectText;

    private Map<String, String> optionMap;
    private ImageView arrowImage;

    private LinearLayout inputContainer, answerContainer;

    /**
     * Index of the blank being answered, or -1 when none is selected; onBadgeClick sets it and a
     * passage tap resets it.
     */
    private int selectedIndex = -1;
    /**
     * Set by a badge tap and cleared by the next passage tap, so that tap does not also collapse
     * the panel and drop the selection.
     */
    private boolean optionSelected = false;
    private TextCircleDotView optionOrderView;

    private LinearLayout keyInputContainer;
    private KeyboardView keyboardView;
    private VirtualKeyboardController keyboardHelper;
    private EditText answerEditText;
    private Button resultButton;

    private EditSpanHelper contentRenderer;
    private String questionType;

    /**
     * 0 is practice; initData changes any other value to 1.
     */
    private int testType = 0;
    /**
     * Both heights are computed per mode, and their order differs: practice sets collapsed 212dp
     * below expanded, while analysis sets collapsed (0.62 of the screen) above expanded (0.35).
     */
    private int collapsedHeight = 0;
    private int expandedHeight = 0;
    /**
     * Starts true, so the first animateHeight call always runs from expandedHeight to
     * collapsedHeight.
     */
    private boolean expanded = true;
    private String bookTitle;
    /**
     * Set in onContentChanged; while it is 0, every height derived from it is 0 or negative.
     */
    private int screenHeight = 0;

    private RelativeLayout optionTopLayout;
    private NestedScrollView optionResultScroll;

    private TextView optionTitle;
    private TextView specialTitle;

    private LinearLayout optionSixLayout,optionSevenLayout,optionEightLayout,optionNineLayout,optionTenLayout;
    private TextView analysisAnswerSix,analysisAnswerSeven,analysisAnswerEight,analysisAnswerNine,analysisAnswerTen;
    private TextView analysisItemSix,analysisItemSeven,analysisItemEight,analysisItemNine,analysisItemTen;
    private TextView analysisSix,analysisSeven,analysisEight,analysisNine,analysisTen;
    private TextView orderSix,orderSeven,orderEight,orderNine,orderTen;

    private SpecialAnswerPresenter presenter;

    /**
     * Binds every view and wires the shared click handler; initData and onResume dereference these
     * fields, so they must be bound first.
     */
    @Override
    protected void initView() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBack = findViewById(R.id.cons_toolbar_Back);
        toolbarRanking = findViewById(R.id.toolbarRanking);
        testContainer = findViewById(R.id.tvTestContainer);

        optionTitle = findViewById(R.id.tvOptionTitle);

        optionTopLayout = findViewById(R.id.rlOptionTop);
        contentScroll = findViewById(R.id.nestContainer);

        optionOrderView = findViewById(R.id.tvOptionOrder);

        specialTitle = findViewById(R.id.tvSpecialTitle);

        answerEditText = findViewById(R.id.editAnswer);
        resultButton = findViewById(R.id.btnResult);

        optionResultScroll = findViewById(R.id.nestOptionContainerResult);

        arrowImage = findViewById(R.id.imageArrow);

        inputContainer = findViewById(R.id.llInputContainer);
        answerContainer = findViewById(R.id.llAnswerContainer);

        keyInputContainer = findViewById(R.id.llKeyInputContainer);
        keyboardView = findViewById(R.id.keyboardView);

        optionOneLayout = findViewById(R.id.llOptionOne);
        optionTwoLayout = findViewById(R.id.llOptionTwo);
        optionThreeLayout = findViewById(R.id.llOptionThree);
        optionFourLayout = findViewById(R.id.llOptionFour);
        optionFiveLayout = findViewById(R.id.llOptionFive);
        optionSixLayout = findViewById(R.id.llOptionSix);
        optionSevenLayout = findViewById(R.id.llOptionSeven);
        optionEightLayout = findViewById(R.id.llOptionEight);
        optionNineLayout = findViewById(R.id.llOptionNine);
        optionTenLayout = findViewById(R.id.llOptionTen);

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

        analysisAnswerOne = findViewById(R.id.tvAnalysisAnswerOne);
        analysisAnswerTwo = findViewById(R.id.tvAnalysisAnswerTwo);
        analysisAnswerThree = findViewById(R.id.tvAnalysisAnswerThree);
        analysisAnswerFour = findViewById(R.id.tvAnalysisAnswerFour);
        analysisAnswerFive = findViewById(R.id.tvAnalysisAnswerFive);
        analysisAnswerSix = findViewById(R.id.tvAnalysisAnswerSix);
        analysisAnswerSeven = findViewById(R.id.tvAnalysisAnswerSeven);
        analysisAnswerEight = findViewById(R.id.tvAnalysisAnswerEight);
        analysisAnswerNine = findViewById(R.id.tvAnalysisAnswerNine);
        analysisAnswerTen = findViewById(R.id.tvAnalysisAnswerTen);

        analysisItemOne = findViewById(R.id.tvAnalysisItemOne);
        analysisItemTwo = findViewById(R.id.tvAnalysisItemTwo);
        analysisItemThree = findViewById(R.id.tvAnalysisItemThree);
        analysisItemFour = findViewById(R.id.tvAnalysisItemFour);
        analysisItemFive = findViewById(R.id.tvAnalysisItemFive);
        analysisItemSix = findViewById(R.id.tvAnalysisItemSix);
        analysisItemSeven = findViewById(R.id.tvAnalysisItemSeven);
        analysisItemEight = findViewById(R.id.tvAnalysisItemEight);
        analysisItemNine = findViewById(R.id.tvAnalysisItemNine);
        analysisItemTen = findViewById(R.id.tvAnalysisItemTen);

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

        // toolbarRanking gets its listener later and only in practice mode, so submitting is not
        // possible in analysis mode.
        toolbarBack.setOnClickListener(this);
        testContainer.setOnClickListener(this);
        optionTopLayout.setOnClickListener(this);
        resultButton.setOnClickListener(this);

        // On API 21+ the system keyboard no longer opens when the field takes focus, so only the
        // custom KeyboardView types into it; below 21 the system keyboard is only hidden once,
        // here.
        if (Build.VERSION.SDK_INT >= 21) {
            answerEditText.setShowSoftInputOnFocus(false);
        } else {
            InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);
        }

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        // Turns the toolbar ranking button into a 45x25dp submit button with a white label and
        // rounded background.
        immersionBar.titleBar(R.id.toolbar).init();
        toolbarRanking.setVisibility(View.VISIBLE);
        toolbarRanking.setText("提交");
        toolbarRanking.setTextColor(AndroidUtils.getColor(R.color.white));
        toolbarRanking.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x11));
        toolbarRanking.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_btn_corner_bg));
        // Unsetting leftToLeft lets the rightToRight constraint alone pin the button to the
        // parent's right edge, 8dp in.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) toolbarRanking.getLayoutParams();
        params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightMargin = AndroidUtils.dpToPx(8);
        params.width = AndroidUtils.dpToPx(45);
        params.height = AndroidUtils.dpToPx(25);
        toolbarRanking.requestLayout();

        // A missing Type extra keeps the default 0 (practice); QuestionBean must be present,
        // because tableBean is dereferenced right away.
        Intent intent = getIntent();
        bookTitle = intent.getStringExtra("BookTitle");
        tableBean = (SpecialItemInfo.TableBean) intent.getParcelableExtra("QuestionBean");
        testType = intent.getIntExtra("Type", testType);

        questionType = tableBean.getQType();

        toolbarBack.setVisibility(View.VISIBLE);
        toolbarTitle.setText(tableBean.getTitleText());

        subjectText = tableBean.getSubjectText();
        // The double line break must be replaced before the single one. Swapping the order would
        // turn "a\n\nb" into two breaks and two indents instead of "a<br>&emsp;b".
        subjectText = subjectText.replaceAll("\n\n", "<br>&emsp;");
        subjectText = subjectText.replaceAll("\n", "<br>&emsp;");

        // The leading &emsp; indents the first line, which no replacement above reaches. The field
        // is kept because the btnResult click re-renders from it.
        subjectText = "&emsp;".concat(subjectText).concat("<br>");//首行缩进

        // The renderer is enabled and sized before renderHtml, and testType is passed so it can
        // render the passage for the current mode.
        contentRenderer = new EditSpanHelper(this, testContainer);
        contentRenderer.setEnabled(true);
        contentRenderer.setTextSize(AndroidUtils.getDimensionPixelSize(R.dimen.x14));
        contentRenderer.renderHtml(subjectText, testType);

        String optionText = tableBean.getItemText();
        // Option text is parsed as a JSON object into key/value pairs.
        optionMap = JsonHelper.jsonToMap(optionText);//解析选项内容

        // Practice mode hides the analysis rows, shows the input panel and enables submit.
        if (testType == 0) {//练习
            optionOrderView.setMode(0);
            answerContainer.setVisibility(View.GONE);

            toolbarRanking.setOnClickListener(this);
            toolbarRanking.setVisibility(View.VISIBLE);

            inputContainer.setVisibility(View.VISIBLE);

            // keyboardHelper exists only in practice mode; toggleInputMode relies on this and is
            // reached only when testType is 0.
            keyboardHelper = new VirtualKeyboardController(keyboardView, context, answerEditText);
            keyboardHelper.showKeyboard();

        } else {//试题解析
            // Any non-zero Type is stored as 1, so later checks can compare with 0 or 1.
            testType = 1;
            inputContainer.setVisibility(View.GONE);
            answerContainer.setVisibility(View.VISIBLE);
            optionTitle.setText("试题解析");
            String rightAnswer = tableBean.getRightAnswer();

            toolbarRanking.setVisibility(View.GONE);
            // The right-answer string is a JSON array; entry i belongs to blank i, which is both
            // the span index given to updateSpan and the row index below.
            List<SpecialRightAnswerInfo> rightAnswerInfos = JsonHelper.parseJsonArray(rightAnswer, SpecialRightAnswerInfo.class);
            for (int i = 0; i < rightAnswerInfos.size(); i++) {
                SpecialRightAnswerInfo answerInfo = rightAnswerInfos.get(i);
                boolean isRight = false;
                String answerText = answerInfo.getAnswer();
                String userText = answerInfo.getUserAnswer();

                // An empty user answer leaves isRight false and skips updateSpan, so the blank
                // keeps its rendering but its row is still marked wrong.
                if (!TextUtils.isEmpty(userText)) {
                    // Slash alternatives need an exact match after trimming each alternative, but
                    // the user text is not trimmed. Example: answer "is / are" splits into "is "
                    // and " are", so "are" is right and "are " is wrong. Because this branch is
                    // tested first, an answer holding both "/" and "||" is handled here.
                    if (answerText.contains("/")) {
                        String[] texts = answerText.split("/");
                        boolean correct = false;
                        for (String item : texts) {
                            if (!TextUtils.isEmpty(item) && item.trim().equals(userText)) {
                                correct = true;
                            }
                        }
                        if (correct == true) {
                            isRight = true;
                            contentRenderer.updateSpan(userText, i, 1);
                        } else {
                            isRight = false;
                            contentRenderer.updateSpan(userText, i, 0);
                        }
                    } else if (answerText.contains("||")) {
                        String[] texts = answerText.split("\\|\\|");
                        boolean correct = false;
                        for (String item : texts) {
                            if (!TextUtils.isEmpty(item) && userText.contains(item.trim())) {
                                correct = true;
                            }
                        }
                        if (correct == true) {
                            isRight = true;
                            contentRenderer.updateSpan(userText, i, 1);
                        } else {
                            isRight = false;
                            contentRenderer.updateSpan(userText, i, 0);
                        }
                    } else if (answerText.equals(userText)) {
                        isRight = true;
                        contentRenderer.updateSpan(userText, i, 1);
                    } else {
                        isRight = false;
                        contentRenderer.updateSpan(userText, i, 0);
                    }
                }

                // Each branch writes the answer line and explanation, hides the item view, tints
                // the row and colours the number badge right or wrong; getAnalysis must not be
                // null, because concat is called on it.
                if (i == 0) {
                    analysisAnswerOne.setText("答案:".concat(answerText).concat("."));
                    analysisItemOne.setVisibility(View.GONE);
                    analysisOne.setText(answerInfo.getAnalysis().concat("."));

                    setOptionBackground(optionOneLayout, isRight);
                    if (isRight) {
                        orderOne.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderOne.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 1) {
                    setOptionBackground(optionTwoLayout, isRight);

                    analysisAnswerTwo.setText("答案:".concat(answerText).concat("."));
                    analysisItemTwo.setVisibility(View.GONE);
                    analysisTwo.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderTwo.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderTwo.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 2) {
                    setOptionBackground(optionThreeLayout, isRight);
                    analysisAnswerThree.setText("答案:".concat(answerText).concat("."));
                    analysisItemThree.setVisibility(View.GONE);
                    analysisThree.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderThree.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderThree.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 3) {
                    setOptionBackground(optionFourLayout, isRight);
                    analysisAnswerFour.setText("答案:".concat(answerText).concat("."));
                    analysisItemFour.setVisibility(View.GONE);
                    analysisFour.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderFour.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderFour.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 4) {
                    setOptionBackground(optionFiveLayout, isRight);
                    analysisAnswerFive.setText("答案:".concat(answerText).concat("."));
                    analysisItemFive.setVisibility(View.GONE);
                    analysisFive.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderFive.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderFive.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 5) {
                    setOptionBackground(optionSixLayout, isRight);
                    analysisAnswerSix.setText("答案:".concat(answerText).concat("."));
                    analysisItemSix.setVisibility(View.GONE);
                    analysisSix.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderSix.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderSix.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 6) {
                    setOptionBackground(optionSevenLayout, isRight);
                    analysisAnswerSeven.setText("答案:".concat(answerText).concat("."));
                    analysisItemSeven.setVisibility(View.GONE);
                    analysisSeven.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderSeven.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderSeven.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 7) {
                    setOptionBackground(optionEightLayout, isRight);
                    analysisAnswerEight.setText("答案:".concat(answerText).concat("."));
                    analysisItemEight.setVisibility(View.GONE);
                    analysisEight.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderEight.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderEight.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 8) {
                    setOptionBackground(optionNineLayout, isRight);
                    analysisAnswerNine.setText("答案:".concat(answerText).concat("."));
                    analysisItemNine.setVisibility(View.GONE);
                    analysisNine.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderNine.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderNine.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 9) {
                    setOptionBackground(optionTenLayout, isRight);
                    analysisAnswerTen.setText("答案:".concat(answerText).concat("."));
                    analysisItemTen.setVisibility(View.GONE);
                    analysisTen.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderTen.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderTen.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                }

            }

            // Example: with screenHeight 2000, collapsedHeight is 1240 and expandedHeight is 700.
            // Because expanded starts true, the call below grows the scroll view from 700 to 1240
            // and shows the up arrow.
            collapsedHeight = (int) (screenHeight * 0.62F);
            expandedHeight = (int) (screenHeight * 0.35F);

            animateHeight(contentScroll);
        }
    }

    /**
     * Activity calls this whenever the content view is set, which records the screen height that
     * both modes use to compute their heights.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        screenHeight = ScreenUtils.getScreenHeight((Context) context);
    }

    /**
     * Posting to specialTitle defers the work until after layout, so getMeasuredHeight returns a
     * real value and not 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        specialTitle.post(new Runnable() {
            @Override
            public void run() {
                if (testType == 0) {
                    boolean firstLayout = expandedHeight == 0;
                    // Subtracts the status bar, 40dp, the title's measured height, the y40
                    // dimension and 212dp from the screen height. expandedHeight adds the 212dp
                    // back, so the two heights always differ by exactly 212dp.
                    collapsedHeight = screenHeight - AndroidUtils.getStatusBarHeight(context) - AndroidUtils.dpToPx(40) - specialTitle.getMeasuredHeight() - AndroidUtils.getDimensionPixelSize(R.dimen.y40) - AndroidUtils.dpToPx(212);
                    expandedHeight = collapsedHeight + AndroidUtils.dpToPx(212);
                    // animateHeight flips expanded on every call, so it runs only on the first
                    // resume in practice mode.
                    if (firstLayout) {
                        animateHeight(contentScroll);
                    }

                    LevelLogger.info("screenHeight:" + AndroidUtils.getStatusBarHeight(context) + ",tvSpecialTitle:" + specialTitle.getMeasuredHeight());
                }
            }
        });
    }

    /**
     * Colours are #AARRGGBB, so the leading 10 gives alpha 16/255: a faint tint over the row for
     * right or wrong.
     */
    private void setOptionBackground(ViewGroup linearLayout, boolean isRight) {
        if (isRight) {
            linearLayout.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            linearLayout.setBackgroundColor(Color.parseColor("#10ff5959"));
        }
    }

    /**
     * One handler for every view that initView or initData registered; ids are matched with the
     * switch below.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.toolbarRanking:
                // The renderer returns one entry per blank, with empty strings for blanks left
                // unanswered; these are counted to warn the user.
                List<String> answers = contentRenderer.getAnswers();
                int emptyAnswers = 0;
                for (String item : answers) {
                    if (TextUtils.isEmpty(item)) {
                        emptyAnswers++;
                    }
                }

                // Example: two empty blanks give the content "你还有2个空没有答，是否要提交？"; only the right
                // action submits.
                if (emptyAnswers > 0) {
                    BackWindowDialog backWindowDialog = new BackWindowDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("Title", "提交答案");
                    bundle.putString("Content", "你还有".concat(String.valueOf(emptyAnswers).concat("个空没有答，是否要提交？")));
                    bundle.putString("ActionLeft", "取消");
                    bundle.putString("ActionRight", "确定");
                    bundle.putString("BtnHightLight", "Right");
                    backWindowDialog.setArguments(bundle);
                    backWindowDialog.setOnActionEventListener(new ActionListener() {
                        // Left action: it does nothing here, so the answers are not submitted and
                        // the screen stays as it is.
                        @Override
                        public void onPrimary() {

                        }

                        // Right action: submits the same answers list that was captured when
                        // submit was tapped, with the question's right-answer JSON.
                        @Override
                        public void onSecondary() {
                            String rightAnswer = tableBean.getRightAnswer();
                            presenter.assignUserAnswers(rightAnswer,answers);
                        }
                    });
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // commitAllowingStateLoss keeps the transaction from throwing if the activity
                    // state was already saved when the tap arrived.
                    transaction.add(backWindowDialog, "grammarTestDialog");
                    transaction.commitAllowingStateLoss();
                }else {
                    String rightAnswer = tableBean.getRightAnswer();
                    presenter.assignUserAnswers(rightAnswer,answers);
                }
                break;
            case R.id.tvTestContainer:
                // In practice mode a plain passage tap clears the selection, toggles the panel
                // height and disables input. A tap that follows a badge tap only clears
                // optionSelected.
                if (testType == 0) {
                    if (!optionSelected) {
                        selectedIndex = -1;
                        animateHeight(contentScroll);

                        toggleInputMode(0);
                    }else {
                        optionSelected = false;
                    }
                } else {
                    animateHeight(contentScroll);
                }
                break;
            // The option header toggles the panel only in analysis mode.
            case R.id.rlOptionTop:
                if (testType == 1) {
                    selectedIndex = -1;
                    animateHeight(contentScroll);
                }
                break;

            // The button is enabled only in input mode 1, which onBadgeClick sets after choosing a
            // blank, so selectedIndex is a real blank here. Storing the answer before renderHtml
            // makes the re-rendered passage show it.
            case R.id.btnResult:
                Editable editable = answerEditText.getText();
                if (editable != null) {
                    contentRenderer.putAnswer(selectedIndex,editable.toString());
                    contentRenderer.renderHtml(subjectText, testType);
                }
                toggleInputMode(0);
                break;
        }
    }

    /**
     * Mode 0 locks the field, custom keyboard and result button and clears the order badge; mode 1
     * unlocks them. optionOrderView's mode follows the mode in both cases.
     */
    private void toggleInputMode(int mode) {
        if (mode == 0) {
            answerEditText.setFocusable(false);
            // TYPE_NULL and TYPE_CLASS_TEXT match the disabled and enabled states of the custom
            // keyboard.
            answerEditText.setInputType(InputType.TYPE_NULL);
            keyboardHelper.setInputEnabled(false);

            resultButton.setEnabled(false);
            resultButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_grey_button));
            optionOrderView.setText("");
        } else {
            answerEditText.setFocusable(true);
            answerEditText.setInputType(InputType.TYPE_CLASS_TEXT);

            resultButton.setEnabled(true);
            keyboardHelper.setInputEnabled(true);
            answerEditText.setText(String.valueOf(selectedIndex));

            resultButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_green_button));
        }
        optionOrderView.setMode(mode);
        // Clearing in both modes means each blank starts with an empty field, whatever setText ran
        // earlier in this method.
        answerEditText.setText("");
    }

    @Override
    protected void afterInitData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_grammar_test;
    }

    /**
     * The presenter is built with this view and attached through BaseActivity.
     */
    @Override
    protected void createPresenter() {
        presenter = new SpecialAnswerPresenter(this);
        attachPresenter(presenter,this);
    }

    /**
     * Only practice mode reacts. It marks the tap so the following passage tap is ignored,
     * collapses the panel only if it is expanded, and switches input on for the chosen blank.
     */
    @Override
    public void onBadgeClick(TextView textView, int index, NumberBadgeSpan span) {
        if (testType == 0) {
            optionSelected = true;
            selectedIndex = index;
            if (expanded) {
                animateHeight(contentScroll);
            }

            // The badge shows a 1-based number, so blank index 0 appears as "1".
            optionOrderView.setText(String.valueOf(selectedIndex + 1));

            toggleInputMode(1);
        }
    }

    /**
     * Reads expanded to pick the direction, flips it and swaps the arrow icon before animating, so
     * two quick calls go opposite ways. The height moves linearly over 300ms, and each frame
     * writes the layout height and requests a new layout.
     */
    private void animateHeight(ViewGroup linearLayout) {
        int start = 0;
        int end = 0;
        if (!expanded) {
            start = collapsedHeight;
            end = expandedHeight;
            expanded = true;
            arrowImage.setImageResource(R.drawable.ic_down_green_arrow);
        } else {
            start = expandedHeight;
            end = collapsedHeight;
            expanded = false;
            arrowImage.setImageResource(R.drawable.ic_up_green_arrow);
        }

        // ofInt is called through ObjectAnimator but animates only the two ints, with no target
        // property; the update listener applies the values.
        ValueAnimator animator = ObjectAnimator.ofInt(start, end);
        animator.setDuration(300).setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                linearLayout.getLayoutParams().height = currentValue;
                linearLayout.requestLayout();
            }
        });
        animator.start();
    }

    @Override
    public void showRightAnswers(int total, List<SpecialRightAnswerInfo> rightAnswers) {

    }

    /**
     * A non-empty string becomes the question's right-answer data and goes to
     * GrammarTestCardActivity with the book title. This screen then finishes, so back does not
     * return to it. Empty data does nothing.
     */
    @Override
    public void showError(String data) {
        if (!TextUtils.isEmpty(data)) {
            tableBean.setRightAnswer(data);
            Intent intent = new Intent(this,GrammarTestCardActivity.class);
            intent.putExtra("SpecialTestBean",tableBean);
            intent.putExtra("BookTitle",this.bookTitle);
            startActivity(intent);
            finish();
        }
    }
}
