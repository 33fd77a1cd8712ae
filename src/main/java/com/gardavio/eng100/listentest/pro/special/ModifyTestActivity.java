/*
 * Runs a sentence-correction exercise, in which a passage is drawn in a ModifyTestView and edited
 * word by word. In answering mode (viewType 0), the learner selects a word, then uses the
 * right-side panel to mark it changed, inserted before or after, deleted or cleared. Replacement
 * text is typed on an in-app KeyboardView. Submit asks for confirmation and hands the edit list to
 * the presenter, whose reply through showError opens ModifyTestCardActivity and finishes this
 * screen. In review mode (any other Type), stored answers are graded row by row with their
 * analyses. Two toggles share state: toggleAnalysisPanel animates the panel height and
 * loadUserInfo slides the right panel.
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
import android.view.animation.AccelerateInterpolator;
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
import androidx.fragment.app.FragmentTransaction;

import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.VirtualKeyboardController;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;
import com.gardavio.eng100.listentest.bean.SpecialRightAnswerInfo;
import com.gardavio.eng100.listentest.pro.special.contract.SpecialAnswerView;
import com.gardavio.eng100.listentest.pro.special.presenter.SpecialAnswerPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the word-selection listener of the test view and the view side of
 * SpecialAnswerPresenter, so presenter results arrive through showError and showRightAnswers.
 */
public class ModifyTestActivity extends BaseActivity implements OnItemSelectListener, SpecialAnswerView {

    /**
     * Question passed in by the intent; it supplies the type, title, passage, item JSON and the
     * right-answer JSON, and it is reused as the payload for the card screen.
     */
    private SpecialItemInfo.TableBean questionBean;
    /**
     * Parsed from the question's item-text JSON in initEvents; nothing else here reads it.
     */
    private Map<String, String> itemTextMap;
    /**
     * Passage text after extra spacing has been added around words and punctuation; it is the text
     * handed to the test view.
     */
    private String subjectText;
    private String bookTitle;
    private String questionType;//题目类型
    private int viewType = 0;//1：已做 0：做题
    /**
     * Created in createPresenter and bound to this activity; it must exist before the submit
     * dialog is confirmed.
     */
    private SpecialAnswerPresenter presenter;
    private int expandedHeight = 0;    // 展开时的高度
    private int collapsedHeight = 0;      // 折叠时的高度
    /**
     * Filled in onContentChanged; both panel height formulas start from it, so a zero here gives
     * zero-based heights.
     */
    private int screenHeight = 0;
    /**
     * True after an odd number of toggleAnalysisPanel calls; every caller checks it to decide
     * whether a toggle is needed.
     */
    private boolean analysisExpanded = false;

    private LinearLayout optionOneLayout, optionTwoLayout, optionThreeLayout, optionFourLayout, optionFiveLayout;
    private LinearLayout optionSixLayout, optionSevenLayout, optionEightLayout, optionNineLayout, optionTenLayout;

    private TextView analysisOneText, analysisTwoText, analysisThreeText, analysisFourText, analysisFiveText, analysisSixText, analysisSevenText, analysisEightText, analysisNineText, analysisTenText;
    private TextView analysisAnswerOneText, analysisAnswerTwoText, analysisAnswerThreeText, analysisAnswerFourText, analysisAnswerFiveText, analysisAnswerSixText,
            analysisAnswerSevenText, analysisAnswerEightText, analysisAnswerNineText, analysisAnswerTenText;
    private TextView analysisItemOneText, analysisItemTwoText, analysisItemThreeText, analysisItemFourText, analysisItemFiveText,
            analysisItemSixText, analysisItemSevenText, analysisItemEightText, analysisItemNineText, analysisItemTenText;

    /**
     * Set to -1 when the review header is tapped, and written into the answer field by
     * setInputMode(1).
     */
    private int selectedIndex = -1;
    private boolean flagUnused = false;

    private ModifyTestView testView;
    /**
     * Created only in answering mode; setInputMode calls it unconditionally, so it must only run
     * when viewType is 0.
     */
    private VirtualKeyboardController keyboardHelper;

    private ConstraintLayout backLayout;
    private TextView titleText, optionTitleText, updateText, aboveAddText, behindAddText, deleteText, retreatText;
    private TextView orderOneText, orderTwoText, orderThreeText, orderFourText, orderFiveText, orderSixText, orderSevenText, orderEightText, orderNineText, orderTenText;

    private LinearLayout answerContainer, inputContainer, keyInputContainer, rightContainer;
    private ImageView arrowImage;
    private RelativeLayout optionTopLayout;
    private NestedScrollView resultOptionScroll, analysisScroll;
    private TextView specialTitleText;
    private AppCompatButton rankingButton;

    private EditText answerEdit;
    private Button resultButton;
    private KeyboardView keyboardView;

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        rankingButton = findViewById(R.id.toolbarRanking);
        testView = findViewById(R.id.tvTestContainer);
        optionTitleText = findViewById(R.id.tvOptionTitle);
        optionTopLayout = findViewById(R.id.rlOptionTop);
        analysisScroll = findViewById(R.id.nestContainer);
        specialTitleText = findViewById(R.id.tvSpecialTitle);

        answerEdit = findViewById(R.id.editAnswer);
        resultButton = findViewById(R.id.btnResult);

        resultOptionScroll = findViewById(R.id.nestOptionContainerResult);
        arrowImage = findViewById(R.id.imageArrow);
        inputContainer = findViewById(R.id.llInputContainer);
        answerContainer = findViewById(R.id.llAnswerContainer);
        keyInputContainer = findViewById(R.id.llKeyInputContainer);
        keyboardView = findViewById(R.id.keyboardView);
        rightContainer = findViewById(R.id.llRightContainer);

        updateText = findViewById(R.id.tvUpdate);
        aboveAddText = findViewById(R.id.tvAboveAdd);
        behindAddText = findViewById(R.id.tvBehindAdd);
        deleteText = findViewById(R.id.tvDelete);
        retreatText = findViewById(R.id.tvRetreat);

        // The activity itself handles all edit-command clicks; onClick routes them by view id.
        updateText.setOnClickListener(this);
        aboveAddText.setOnClickListener(this);
        behindAddText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        retreatText.setOnClickListener(this);

        orderOneText = findViewById(R.id.tvOrderOne);
        orderTwoText = findViewById(R.id.tvOrderTwo);
        orderThreeText = findViewById(R.id.tvOrderThree);
        orderFourText = findViewById(R.id.tvOrderFour);
        orderFiveText = findViewById(R.id.tvOrderFive);
        orderSixText = findViewById(R.id.tvOrderSix);
        orderSevenText = findViewById(R.id.tvOrderSeven);
        orderEightText = findViewById(R.id.tvOrderEight);
        orderNineText = findViewById(R.id.tvOrderNine);
        orderTenText = findViewById(R.id.tvOrderTen);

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

        analysisOneText = findViewById(R.id.tvAnalysisOne);
        analysisTwoText = findViewById(R.id.tvAnalysisTwo);
        analysisThreeText = findViewById(R.id.tvAnalysisThree);
        analysisFourText = findViewById(R.id.tvAnalysisFour);
        analysisFiveText = findViewById(R.id.tvAnalysisFive);
        analysisSixText = findViewById(R.id.tvAnalysisSix);
        analysisSevenText = findViewById(R.id.tvAnalysisSeven);
        analysisEightText = findViewById(R.id.tvAnalysisEight);
        analysisNineText = findViewById(R.id.tvAnalysisNine);
        analysisTenText = findViewById(R.id.tvAnalysisTen);

        analysisAnswerOneText = findViewById(R.id.tvAnalysisAnswerOne);
        analysisAnswerTwoText = findViewById(R.id.tvAnalysisAnswerTwo);
        analysisAnswerThreeText = findViewById(R.id.tvAnalysisAnswerThree);
        analysisAnswerFourText = findViewById(R.id.tvAnalysisAnswerFour);
        analysisAnswerFiveText = findViewById(R.id.tvAnalysisAnswerFive);
        analysisAnswerSixText = findViewById(R.id.tvAnalysisAnswerSix);
        analysisAnswerSevenText = findViewById(R.id.tvAnalysisAnswerSeven);
        analysisAnswerEightText = findViewById(R.id.tvAnalysisAnswerEight);
        analysisAnswerNineText = findViewById(R.id.tvAnalysisAnswerNine);
        analysisAnswerTenText = findViewById(R.id.tvAnalysisAnswerTen);

        analysisItemOneText = findViewById(R.id.tvAnalysisItemOne);
        analysisItemTwoText = findViewById(R.id.tvAnalysisItemTwo);
        analysisItemThreeText = findViewById(R.id.tvAnalysisItemThree);
        analysisItemFourText = findViewById(R.id.tvAnalysisItemFour);
        analysisItemFiveText = findViewById(R.id.tvAnalysisItemFive);
        analysisItemSixText = findViewById(R.id.tvAnalysisItemSix);
        analysisItemSevenText = findViewById(R.id.tvAnalysisItemSeven);
        analysisItemEightText = findViewById(R.id.tvAnalysisItemEight);
        analysisItemNineText = findViewById(R.id.tvAnalysisItemNine);
        analysisItemTenText = findViewById(R.id.tvAnalysisItemTen);

        backLayout.setOnClickListener(this);
        optionTopLayout.setOnClickListener(this);
        resultButton.setOnClickListener(this);
        // Word taps in the test view come back through onItemSelected.
        testView.setOnWordClickListener(this);

        // Typing must go through the custom KeyboardView: from API 21 the system keyboard is told
        // not to open on focus, and on older versions it is hidden explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            answerEdit.setShowSoftInputOnFocus(false);
        } else {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(answerEdit.getWindowToken(), 0);
        }

    }

    @Override
    protected void initEvents() {
        // Turns the toolbar's ranking button into a small Submit button pinned to the right edge
        // of the toolbar.
        immersionBar.titleBar(R.id.toolbar).init();
        rankingButton.setVisibility(View.VISIBLE);
        rankingButton.setText("提交");
        rankingButton.setTextColor(AndroidUtils.getColor(R.color.white));
        rankingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x11));
        rankingButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_btn_corner_bg));

        // Unsetting the left constraint and anchoring right to parent moves the button to the
        // right side; requestLayout applies the new 45x25 dp size and 8 dp margin.
        ConstraintLayout.LayoutParams llp = (ConstraintLayout.LayoutParams) rankingButton.getLayoutParams();
        llp.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        llp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        llp.rightMargin = AndroidUtils.dpToPx(8);
        llp.width = AndroidUtils.dpToPx(45);
        llp.height = AndroidUtils.dpToPx(25);
        rankingButton.requestLayout();

        // Reads the launch extras; a missing QuestionBean leaves questionBean null, and the next
        // call on it would throw.
        Intent intent = getIntent();
        bookTitle = intent.getStringExtra("BookTitle");
        questionBean = intent.getParcelableExtra("QuestionBean");
        // Any value other than 0 is treated as review mode and is normalized to 1 below.
        viewType = intent.getIntExtra("Type", viewType);

        questionType = questionBean.getQType();

        backLayout.setVisibility(View.VISIBLE);
        titleText.setText(questionBean.getTitleText());

        // Each space becomes three and each period, comma, question mark and exclamation mark gets
        // two leading spaces. For example, "Hi, you." becomes "Hi,   you." and then "Hi  ,   you
        // .", so punctuation is spaced apart from the word before it.
        subjectText = questionBean.getSubjectText();
        subjectText = subjectText.replaceAll(" ", "   ");
        subjectText = subjectText.replaceAll("\\.", "  .");
        subjectText = subjectText.replaceAll(",", "  ,");
        subjectText = subjectText.replaceAll("\\?", "  ?");
        subjectText = subjectText.replaceAll("!", "  !");

        // Map of item texts decoded from the question's JSON.
        itemTextMap = JsonHelper.jsonToMap(questionBean.getItemText());

        // Answering mode: hides the answer review, shows the input area and custom keyboard, and
        // enables Submit.
        if (viewType == 0) {
            answerContainer.setVisibility(View.GONE);

            rankingButton.setOnClickListener(this);
            rankingButton.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.VISIBLE);
            keyboardHelper = new VirtualKeyboardController(keyboardView, activity, answerEdit);
            keyboardHelper.showKeyboard();

            testView.setText(subjectText);

            // After 1200 ms the right-hand command panel slides out by calling loadUserInfo, which
            // flips rightPanelShown to true.
            AndroidUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                }
            }, 1200);
        } else {
            // Review mode: hides the command panel and input, disables word tapping, and grades
            // the stored answers.
            viewType = 1;
            rightContainer.setVisibility(View.GONE);
            inputContainer.setVisibility(View.GONE);
            answerContainer.setVisibility(View.VISIBLE);
            optionTitleText.setText("试题解析");

            String rightAnswer = questionBean.getRightAnswer();
            rankingButton.setVisibility(View.GONE);
            testView.setWordClickable(false);
            testView.setText(subjectText);
            // Each list entry holds one correct answer, the user's answer and an analysis; entry i
            // drives row i, and only the first ten entries have rows.
            List<SpecialRightAnswerInfo> list = JsonHelper.parseJsonArray(rightAnswer, SpecialRightAnswerInfo.class);
            StringBuilder answerBuilder = new StringBuilder();
            boolean isRight = false;
            // Runs once per stored answer, grading it and filling its row; every correct answer is
            // also appended with a trailing comma.
            for (int i = 0; i < list.size(); i++) {
                SpecialRightAnswerInfo answerInfo = list.get(i);
                String sqlAnswer = answerInfo.getAnswer();
                String userAnswer = answerInfo.getUserAnswer();

                answerBuilder.append(sqlAnswer).append(",");
                // A missing user answer is graded as an empty string, so it is only right if no
                // check below passes against it, which none can with a non-empty key.
                if (TextUtils.isEmpty(userAnswer)) {
                    userAnswer = "";
                }

                // Reset for each entry so one row's result never carries over; an empty correct
                // answer leaves the row marked wrong.
                isRight = false;
                if (!TextUtils.isEmpty(sqlAnswer)) {
                    if (sqlAnswer.contains("||")) {
                        String[] searchNames = sqlAnswer.split("\\|\\|");
                        isRight = false;
                        for (String item : searchNames) {
                            if (!TextUtils.isEmpty(item)) {
                                if (userAnswer.contains(item)) {
                                    isRight = true;
                                }
                            }
                        }
                    } else {
                        // A single key is a substring test, not equality: key "go" is right for
                        // user answer "going".
                        if (userAnswer.contains(sqlAnswer)) {
                            isRight = true;
                        }
                    }
                }

                // Each row hides its answer and item lines and shows the analysis with a period
                // appended. It tints the row and sets the order badge to the right or wrong
                // circle. A null analysis would throw at concat.
                if (i == 0) {
                    analysisAnswerOneText.setVisibility(View.GONE);
                    analysisItemOneText.setVisibility(View.GONE);
                    analysisOneText.setText(answerInfo.getAnalysis().concat("."));
                    setItemStateColor(optionOneLayout, isRight);
                    if (isRight) {
                        orderOneText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderOneText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 1) {
                    setItemStateColor(optionTwoLayout, isRight);
                    analysisAnswerTwoText.setVisibility(View.GONE);
                    analysisItemTwoText.setVisibility(View.GONE);
                    analysisTwoText.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderTwoText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderTwoText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 2) {
                    setItemStateColor(optionThreeLayout, isRight);
                    analysisAnswerThreeText.setVisibility(View.GONE);
                    analysisItemThreeText.setVisibility(View.GONE);
                    analysisThreeText.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderThreeText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderThreeText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 3) {
                    setItemStateColor(optionFourLayout, isRight);
                    analysisAnswerFourText.setVisibility(View.GONE);
                    analysisItemFourText.setVisibility(View.GONE);
                    analysisFourText.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderFourText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderFourText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 4) {
                    setItemStateColor(optionFiveLayout, isRight);
                    analysisAnswerFiveText.setVisibility(View.GONE);
                    analysisItemFiveText.setVisibility(View.GONE);
                    analysisFiveText.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderFiveText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderFiveText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 5) {
                    setItemStateColor(optionSixLayout, isRight);
                    analysisAnswerSixText.setVisibility(View.GONE);
                    analysisItemSixText.setVisibility(View.GONE);
                    analysisSixText.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderSixText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderSixText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 6) {
                    setItemStateColor(optionSevenLayout, isRight);
                    analysisAnswerSevenText.setVisibility(View.GONE);
                    analysisItemSevenText.setVisibility(View.GONE);
                    analysisSevenText.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderSevenText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderSevenText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 7) {
                    setItemStateColor(optionEightLayout, isRight);
                    analysisAnswerEightText.setVisibility(View.GONE);
                    analysisItemEightText.setVisibility(View.GONE);
                    analysisEightText.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderEightText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderEightText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 8) {
                    setItemStateColor(optionNineLayout, isRight);
                    analysisAnswerNineText.setVisibility(View.GONE);
                    analysisItemNineText.setVisibility(View.GONE);
                    analysisNineText.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderNineText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderNineText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 9) {
                    setItemStateColor(optionTenLayout, isRight);
                    analysisAnswerTenText.setVisibility(View.GONE);
                    analysisItemTenText.setVisibility(View.GONE);
                    analysisTenText.setText(answerInfo.getAnalysis().concat("."));
                    if (isRight) {
                        orderTenText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderTenText.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                }
            }

            // Drops the final comma, so answers "a" and "b" become "a,b"; an empty list leaves an
            // empty string.
            if (answerBuilder.length() > 0) {
                answerBuilder.deleteCharAt(answerBuilder.length() - 1);
            }

            // Only the first entry's user answer is passed as the modified text, and an empty list
            // passes an empty string.
            String modifyText = list.isEmpty() ? "" : list.get(0).getUserAnswer();
            testView.buildWordList(modifyText, answerBuilder.toString());
            testView.setText(subjectText);

            // Review heights are 62% and 35% of the screen; the first toggle sets analysisExpanded
            // and animates from the 62% value to the 35% value.
            expandedHeight = (int) (screenHeight * 0.62f);
            collapsedHeight = (int) (screenHeight * 0.35f);
            toggleAnalysisPanel(analysisScroll);
        }
    }

    /**
     * Called when the content view is set; it caches the screen height for the panel height
     * formulas.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        screenHeight = ScreenUtils.getScreenHeight((Context) activity);
    }

    /**
     * Applies one of two fixed colors to a row: one when the answer is right and one when it is
     * wrong. Color.parseColor reads the 8-digit form as alpha first, so each is a faint
     * translucent tint.
     */
    private void setItemStateColor(ViewGroup viewGroup, boolean isRight) {
        if (isRight) {
            viewGroup.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            viewGroup.setBackgroundColor(Color.parseColor("#10ff5959"));
        }
    }

    /**
     * Runs the base handler first, then dispatches by id. Most edit commands need a selected word
     * (index not -1); when a word is selected, they also slide out the command panel if it is
     * hidden and close the analysis panel if it is open.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.toolbarRanking) {
            // Snapshot of the edits made in the test view, sent both to the dialog arguments and
            // to the presenter on confirm.
            final List<String> list = testView.getExecuteList();
            BackWindowDialog backWindowDialog = new BackWindowDialog();
            Bundle bundle = new Bundle();
            bundle.putString("Title", "提示");
            bundle.putString("Content", "确定要提交吗？");

            bundle.putString("ActionLeft", "取消");
            bundle.putString("ActionRight", "确定");
            bundle.putString("BtnHightLight", "Right");
            bundle.putStringArrayList("ResultList", (ArrayList<String>) list);
            backWindowDialog.setArguments(bundle);

            // Only the secondary action acts: it sends the question's right-answer JSON and the
            // edit list to the presenter. The primary action does nothing.
            backWindowDialog.setOnActionEventListener(new ActionListener() {
                @Override
                public void onPrimary() {

                }

                @Override
                public void onSecondary() {
                    String rightAnswer = questionBean.getRightAnswer();
                    presenter.assignJoinedAnswers(rightAnswer, list);
                }
            });

            // commitAllowingStateLoss lets the dialog be added even after state has been saved, at
            // the cost of the dialog not being restored in that case.
            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.add(backWindowDialog, "backWindowDialog");
            fragTransaction.commitAllowingStateLoss();
        } else if (id == R.id.tvUpdate) {   //修改
            if (testView.getSelectIndex() != -1) {
                if (!rightPanelShown) {
                    loadUserInfo();
                }

                if (analysisExpanded) {
                    toggleAnalysisPanel(analysisScroll);
                }
            }

            // Unlike the other commands, these two calls also run when no word is selected; the
            // input is enabled in either case.
            testView.markUnderlined();
            setInputMode(1);
        } else if (id == R.id.tvAboveAdd) { // 前插入
            if (testView.getSelectIndex() != -1) {
                if (!rightPanelShown) {
                    loadUserInfo();
                }

                if (analysisExpanded) {
                    toggleAnalysisPanel(analysisScroll);
                }

                testView.markInsertedBefore();
                setInputMode(1);
            }
        } else if (id == R.id.tvBehindAdd) {    //后插入
            // Same as insert-before, except input is enabled before the view marks the insertion.
            if (testView.getSelectIndex() != -1) {
                if (!rightPanelShown) {
                    loadUserInfo();
                }

                if (analysisExpanded) {
                    toggleAnalysisPanel(analysisScroll);
                }

                setInputMode(1);
                testView.markInsertedAfter();
            }
        } else if (id == R.id.tvDelete) {   //删除
            // Deleting needs no typed text, so input mode is left as it is and the analysis panel
            // is not closed.
            if (testView.getSelectIndex() != -1) {
                if (!rightPanelShown) {
                    loadUserInfo();
                }

                testView.markDeleted();
            }
        } else if (id == R.id.tvRetreat) {  //撤销
            // Undoes the selected word's edit in the view; like delete, it does not touch input
            // mode.
            if (testView.getSelectIndex() != -1) {
                if (!rightPanelShown) {
                    loadUserInfo();
                }

                testView.clearSelectedWord();
            }
        } else if (id == R.id.rlOptionTop) {
            // The header only toggles the panel in review mode, where it also clears
            // selectedIndex.
            if (viewType == 1) {
                selectedIndex = -1;
                toggleAnalysisPanel(analysisScroll);
            }
        } else if (id == R.id.btnResult) {
            // Hands the typed text to the view as the edit for the selected word, then locks input
            // again and toggles the panel.
            Editable editableText = answerEdit.getText();
            if (editableText != null) {
                testView.setAnswerWord(editableText.toString());
            }

            setInputMode(0);
            toggleAnalysisPanel(analysisScroll);
        }
    }

    /**
     * Mode 0 locks the answer field, disables the custom keyboard and greys out the confirm
     * button; any other value unlocks them and turns the button green.
     */
    private void setInputMode(int status) {
        if (status == 0) {
            answerEdit.setFocusable(false);
            answerEdit.setInputType(InputType.TYPE_NULL);
            keyboardHelper.setInputEnabled(false);
            resultButton.setEnabled(false);
            resultButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_grey_button));
        } else {
            answerEdit.setFocusable(true);
            answerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            resultButton.setEnabled(true);
            keyboardHelper.setInputEnabled(true);
            answerEdit.setText(String.valueOf(selectedIndex));
            resultButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_green_button));
        }

        // Runs for both modes, so the field always ends empty whatever the branch wrote just
        // before.
        answerEdit.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting to the title view defers the work until after layout, so getMeasuredHeight
        // returns the real title height. Heights are only computed in answering mode.
        specialTitleText.post(new Runnable() {
            @Override
            public void run() {
                if (viewType == 0) {
                    // Space below the status bar, a 40 dp toolbar and the title, minus y40 and
                    // another 212 dp. The first value is the shorter height and the second the
                    // taller one, so the first toggle here grows the panel.
                    expandedHeight = screenHeight - AndroidUtils.getStatusBarHeight(activity) - AndroidUtils.dpToPx(40) - specialTitleText.getMeasuredHeight() - AndroidUtils.getDimensionPixelSize(R.dimen.y40) - AndroidUtils.dpToPx(212);
                    collapsedHeight = screenHeight - AndroidUtils.getStatusBarHeight(activity) - AndroidUtils.dpToPx(40) - specialTitleText.getMeasuredHeight();
                    // Opens the panel once; later resumes leave it alone while analysisExpanded is
                    // true.
                    if (!analysisExpanded) {
                        toggleAnalysisPanel(analysisScroll);
                    }
                    LevelLogger.info("screenHeight:" + AndroidUtils.getStatusBarHeight(activity) + ",tvSpecialTitle:" + specialTitleText.getMeasuredHeight());
                }
            }
        });
    }

    @Override
    protected void initPresenters() {
    }

    /**
     * Layout with the toolbar, test view, command panel, input area, keyboard and analysis views
     * looked up in initViews.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_wrong_test;
    }

    /**
     * Binds the presenter to this activity as its SpecialAnswerView.
     */
    @Override
    protected void createPresenter() {
        presenter = new SpecialAnswerPresenter(this);
        bindPresenter(presenter, this);
    }

    /**
     * Flips analysisExpanded and swaps the arrow icon, then animates the given view's height over
     * 300 ms. When opening it goes from expandedHeight to collapsedHeight, and when closing it
     * goes back the other way.
     */
    private void toggleAnalysisPanel(final ViewGroup viewGroup) {
        int start, end;

        if (!analysisExpanded) {
            // 展开
            start = expandedHeight;
            end = collapsedHeight;
            analysisExpanded = true;
            arrowImage.setImageResource(R.drawable.ic_down_green_arrow);
        } else {
            // 折叠
            start = collapsedHeight;
            end = expandedHeight;
            analysisExpanded = false;
            arrowImage.setImageResource(R.drawable.ic_up_green_arrow);
        }

        // The view's layout params are changed on each frame, so the height follows the animated
        // integer linearly.
        ValueAnimator animator = ObjectAnimator.ofInt(start, end);
        animator.setDuration(300).setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                layoutParams.height = animatedValue;
                viewGroup.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * True while the right command panel is shifted by x50; loadUserInfo flips it and the command
     * handlers read it before sliding.
     */
    boolean rightPanelShown = false;

    // 切换右侧操作栏的水平位移
    private void loadUserInfo() {
        int start = 0, end = 0;        // 开始和结束的位移大小
        if (rightPanelShown) {
            rightPanelShown = false;
            start = AndroidUtils.getDimensionPixelSize(R.dimen.x50);
            end = 0;
        } else {
            rightPanelShown = true;
            start = 0;
            end = AndroidUtils.getDimensionPixelSize(R.dimen.x50);
        }

        // The accelerating interpolator makes the slide start slowly and finish fast; translation
        // does not change layout, so nothing else moves.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                rightContainer.setTranslationX(value);
            }
        });
        animator.start();
    }

    /**
     * The presenter's string result arrives here. A non-empty value replaces the question's
     * right-answer field and is forwarded with the book title to the card screen before this
     * activity closes. An empty or null value leaves the screen as it is.
     */
    @Override
    public void showError(String error) {
        if (!TextUtils.isEmpty(error)) {
            questionBean.setRightAnswer(error);
            Intent intent = new Intent(this, ModifyTestCardActivity.class);
            intent.putExtra("SpecialTestBean", questionBean);
            intent.putExtra("BookTitle", bookTitle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Required by the view contract; nothing here handles it.
     */
    @Override
    public void showRightAnswers(int i, List<SpecialRightAnswerInfo> item) {

    }

    /**
     * Tapping a word hides the command panel if it is out and opens the analysis panel if it is
     * closed.
     */
    @Override
    public void onItemSelected(int position, AnswerItem item) {
        if (rightPanelShown) {
            loadUserInfo();
        }

        if (!analysisExpanded) {
            toggleAnalysisPanel(analysisScroll);
        }
    }
}
