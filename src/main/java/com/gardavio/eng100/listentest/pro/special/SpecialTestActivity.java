/*
 * Runs one fill-in-the-blank question in one of two modes chosen by the "Type" intent extra:
 * answering or reviewing. The passage is turned into HTML and rendered into a TextView by
 * EditSpanHelper. In answering mode, a badge tap (onBadgeClick) picks a blank and enables the
 * lettered option rows, and an option tap then writes its letter into that blank through
 * updateSpan. Submit gathers the helper's answers, asks for confirmation if any are empty, and
 * hands them to SpecialAnswerPresenter; its showError callback, given a non-empty answer JSON,
 * opens SpecialTestCardActivity and closes this screen. In review mode each parsed answer colors
 * its blank and fills one of five analysis panels. initViews must run before initEvents, and
 * onContentChanged must set screenHeight before loadUserInfo animates the passage area between 35%
 * and 62% of it.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;
import com.gardavio.eng100.listentest.bean.SpecialRightAnswerInfo;
import com.gardavio.eng100.listentest.pro.special.contract.SpecialAnswerView;
import com.gardavio.eng100.listentest.pro.special.presenter.SpecialAnswerPresenter;

import java.util.List;
import java.util.Map;

/**
 * Acts as the NumberBadgeSpan click listener and as the SpecialAnswerView that the presenter is
 * built with; onClick serves every click listener registered with this activity.
 */
public class SpecialTestActivity extends BaseActivity implements NumberBadgeSpan.OnBadgeClickListener, SpecialAnswerView {

    /**
     * Mode value for answering. The Type extra defaults to it, and any other value selects review
     * mode.
     */
    private static final int MODE_TEST = 0;
    private ConstraintLayout backLayout;
    private TextView titleView;
    private AppCompatButton rankingButton;
    private TextView testContainerView;
    private LinearLayout answerContainer;
    private LinearLayout optionContainer;
    private RelativeLayout optionTopLayout;
    private NestedScrollView contentScroll;
    private NestedScrollView optionScroll;
    private NestedScrollView resultScroll;
    private TextView optionTitleView;
    private ImageView arrowImage;
    /**
     * Option rows A to G, each with its container, its checkbox and its text view; the texts come
     * from the ItemA to ItemG entries.
     */
    private LinearLayoutCompat optionAContainer, optionBContainer, optionCContainer,
            optionDContainer, optionEContainer, optionFContainer, optionGContainer;
    private AppCompatCheckBox optionACheck, optionBCheck, optionCCheck,
            optionDCheck, optionECheck, optionFCheck, optionGCheck;
    private TextView optionAText, optionBText, optionCText, optionDText, optionEText, optionFText, optionGText;
    /**
     * The five numbered review panels: order badge, panel layout, and the analysis, answer and
     * option-text views for blanks 0 to 4. Entries past the fifth get no panel.
     */
    private TextView orderOneView, orderTwoView, orderThreeView, orderFourView, orderFiveView;
    private LinearLayout optionOneLayout, optionTwoLayout, optionThreeLayout, optionFourLayout, optionFiveLayout;
    private TextView analysisOneView, analysisTwoView, analysisThreeView, analysisFourView, analysisFiveView;
    private TextView analysisAnswerOneView, analysisAnswerTwoView, analysisAnswerThreeView, analysisAnswerFourView, analysisAnswerFiveView;
    private TextView analysisItemOneView, analysisItemTwoView, analysisItemThreeView, analysisItemFourView, analysisItemFiveView;

    /**
     * Index of the blank picked by the last badge tap, or -1 for none. It is reset to -1 whenever
     * a passage or header click disables the options again.
     */
    private int selectedIndex = -1;
    /**
     * Set by a badge tap so that the next click on the passage view only clears this flag, instead
     * of deselecting the blank and toggling the panel.
     */
    private boolean ignoreNextClick = false;
    private int mode = MODE_TEST;
    /**
     * True while the passage area is at 35% of screen height. It starts true, so the loadUserInfo
     * call at the end of initEvents first grows the passage to 62%.
     */
    private boolean panelExpanded = true;
    /**
     * Screen height in pixels, set in onContentChanged; both animation endpoints in loadUserInfo
     * are fractions of it.
     */
    private int screenHeight;
    private EditSpanHelper htmlView;
    /**
     * Option texts keyed ItemA to ItemG, parsed from the question's item JSON in both modes; the
     * option rows and getOptionText read from it.
     */
    private Map<String, String> optionTexts;
    private SpecialAnswerPresenter presenter;
    /**
     * Passed on unchanged to SpecialTestCardActivity in showError.
     */
    private String bookTitle;
    /**
     * Question read from the QuestionBean extra. Its right-answer JSON is sent on submit and
     * replaced with the presenter's result in showError.
     */
    private SpecialItemInfo.TableBean questionBean;
    private String questionType;


    @Override
    protected void initViews() {
        // Looks up every view once. All later methods use these fields, so this must run before
        // initEvents.
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        rankingButton = findViewById(R.id.toolbarRanking);
        testContainerView = findViewById(R.id.tvTestContainer);
        answerContainer = findViewById(R.id.llAnswerContainer);
        optionContainer = findViewById(R.id.llOptionContainer);
        optionTopLayout = findViewById(R.id.rlOptionTop);
        contentScroll = findViewById(R.id.nestContainer);
        optionScroll = findViewById(R.id.nestOptionContainer);
        resultScroll = findViewById(R.id.nestOptionContainerResult);
        optionTitleView = findViewById(R.id.tvOptionTitle);
        arrowImage = findViewById(R.id.imageArrow);
        optionAContainer = findViewById(R.id.ll_optionA);
        optionBContainer = findViewById(R.id.ll_optionB);
        optionCContainer = findViewById(R.id.ll_optionC);
        optionDContainer = findViewById(R.id.ll_optionD);
        optionEContainer = findViewById(R.id.ll_optionE);
        optionFContainer = findViewById(R.id.ll_optionF);
        optionGContainer = findViewById(R.id.ll_optionG);
        optionACheck = findViewById(R.id.checkbox_optionA);
        optionBCheck = findViewById(R.id.checkbox_optionB);
        optionCCheck = findViewById(R.id.checkbox_optionC);
        optionDCheck = findViewById(R.id.checkbox_optionD);
        optionECheck = findViewById(R.id.checkbox_optionE);
        optionFCheck = findViewById(R.id.checkbox_optionF);
        optionGCheck = findViewById(R.id.checkbox_optionG);
        optionAText = findViewById(R.id.tv_optionA);
        optionBText = findViewById(R.id.tv_optionB);
        optionCText = findViewById(R.id.tv_optionC);
        optionDText = findViewById(R.id.tv_optionD);
        optionEText = findViewById(R.id.tv_optionE);
        optionFText = findViewById(R.id.tv_optionF);
        optionGText = findViewById(R.id.tv_optionG);

        orderOneView = findViewById(R.id.tvOrderOne);
        orderTwoView = findViewById(R.id.tvOrderTwo);
        orderThreeView = findViewById(R.id.tvOrderThree);
        orderFourView = findViewById(R.id.tvOrderFour);
        orderFiveView = findViewById(R.id.tvOrderFive);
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
        analysisAnswerOneView = findViewById(R.id.tvAnalysisAnswerOne);
        analysisAnswerTwoView = findViewById(R.id.tvAnalysisAnswerTwo);
        analysisAnswerThreeView = findViewById(R.id.tvAnalysisAnswerThree);
        analysisAnswerFourView = findViewById(R.id.tvAnalysisAnswerFour);
        analysisAnswerFiveView = findViewById(R.id.tvAnalysisAnswerFive);

        analysisItemOneView = findViewById(R.id.tvAnalysisItemOne);
        analysisItemTwoView = findViewById(R.id.tvAnalysisItemTwo);
        analysisItemThreeView = findViewById(R.id.tvAnalysisItemThree);
        analysisItemFourView = findViewById(R.id.tvAnalysisItemFour);
        analysisItemFiveView = findViewById(R.id.tvAnalysisItemFive);

        // These three stay clickable in both modes; the option rows and the submit button get
        // listeners only in answering mode.
        backLayout.setOnClickListener(this);
        testContainerView.setOnClickListener(this);
        optionTopLayout.setOnClickListener(this);

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {

        immersionBar.titleBar(R.id.toolbar).init();

        // Turns the toolbar's ranking button into the submit button: 45×25 dp, anchored to the
        // parent's right edge with an 8 dp margin, and text size in pixels from the x11 dimension.
        rankingButton.setVisibility(View.VISIBLE);
        rankingButton.setText("提交");
        rankingButton.setTextColor(AndroidUtils.getColor(R.color.white));
        rankingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x11));
        rankingButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_btn_corner_bg));
        // The layout params are changed in place, so requestLayout is needed for the new anchor
        // and size to take effect.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rankingButton.getLayoutParams();
        params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightMargin = AndroidUtils.dpToPx(8);
        params.width = AndroidUtils.dpToPx(45);
        params.height = AndroidUtils.dpToPx(25);
        rankingButton.requestLayout();

        // The QuestionBean extra must be present, because getQType is called on it at once. A
        // missing Type extra keeps MODE_TEST.
        Intent intent = getIntent();
        bookTitle = intent.getStringExtra("BookTitle");
        questionBean = intent.getParcelableExtra("QuestionBean");
        mode = intent.getIntExtra("Type", mode);
        questionType = questionBean.getQType();

        backLayout.setVisibility(View.VISIBLE);
        titleView.setText(questionBean.getTitleText());

        String htmlContent = questionBean.getSubjectText();
        String style = "&emsp;";
        String end = "<br>";
        // The double newline is replaced first so a blank line gives one break, not two. For
        // example, "ab\n\ncd\nef" becomes "&emsp;ab<br>&emsp;cd<br>&emsp;ef<br>".
        htmlContent = style
                .concat(htmlContent.replaceAll("\n\n", "<br>&emsp;"))
                .replaceAll("\n", "<br>&emsp;")
                .concat(end);

        // The helper receives this activity, which implements the badge listener, and the passage
        // TextView. The text size is set before renderHtml, and rendering happens before any
        // updateSpan call below, since those calls address blanks by index.
        htmlView = new EditSpanHelper(this, testContainerView);
        htmlView.setTextSize(AndroidUtils.getDimensionPixelSize(R.dimen.x16));
        htmlView.renderHtml(htmlContent, mode);

        String itemText = questionBean.getItemText();
        optionTexts = JsonHelper.jsonToMap(itemText);

        // The row listeners set here are removed again by refreshOptions(0) at the end of this
        // method, so the rows stay inert until a badge tap enables them.
        if (mode == MODE_TEST) {
            resultScroll.setVisibility(View.GONE);

            optionAContainer.setOnClickListener(this);
            optionBContainer.setOnClickListener(this);
            optionCContainer.setOnClickListener(this);
            optionDContainer.setOnClickListener(this);
            optionEContainer.setOnClickListener(this);
            optionFContainer.setOnClickListener(this);
            optionGContainer.setOnClickListener(this);
            rankingButton.setOnClickListener(this);
            rankingButton.setVisibility(View.VISIBLE);

            optionAText.setText(optionTexts.get("ItemA"));
            optionBText.setText(optionTexts.get("ItemB"));
            optionCText.setText(optionTexts.get("ItemC"));
            optionDText.setText(optionTexts.get("ItemD"));
            optionEText.setText(optionTexts.get("ItemE"));
            optionFText.setText(optionTexts.get("ItemF"));
            optionGText.setText(optionTexts.get("ItemG"));
        } else {
            // Review mode: the option list is swapped for the result panels and the submit button
            // is hidden.
            resultScroll.setVisibility(View.VISIBLE);
            optionScroll.setVisibility(View.GONE);
            optionTitleView.setText("试题解析");

            String rightAnswer = questionBean.getRightAnswer();
            rankingButton.setVisibility(View.GONE);
            // Each entry is matched to blank i by its position in the parsed list.
            List<SpecialRightAnswerInfo> results = JsonHelper.parseJsonArray(rightAnswer, SpecialRightAnswerInfo.class);
            for (int i = 0; i < results.size(); i++) {
                SpecialRightAnswerInfo info = results.get(i);
                String answer = info.getAnswer();
                String userAnswer = info.getUserAnswer();
                // A missing user answer becomes "", so it counts as wrong whenever answer is
                // non-empty. For example, answer "B" with a null user answer gives updateSpan("",
                // i, 0). answer itself must be non-null for the equals call.
                if (TextUtils.isEmpty(userAnswer)) {
                    userAnswer = "";
                }

                boolean isRight = answer.equals(userAnswer);

                // The last updateSpan argument is 1 for a correct blank and 0 otherwise; answering
                // mode always passes 0.
                if (isRight) {
                    htmlView.updateSpan(userAnswer, i, 1);
                } else {
                    htmlView.updateSpan(userAnswer, i, 0);
                }

                // Each panel shows "答案:" plus the letter, that option's text and the analysis,
                // each followed by a period, with tint and badge set by correctness. getAnalysis
                // and the looked-up option text must be non-null for concat.
                if (i == 0) {
                    analysisAnswerOneView.setText("答案:".concat(answer).concat("."));
                    analysisItemOneView.setText(getOptionText(answer).concat("."));
                    analysisOneView.setText(info.getAnalysis().concat("."));
                    setPanelColor(optionOneLayout, isRight);
                    if (isRight) {
                        orderOneView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderOneView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 1) {
                    setPanelColor(optionTwoLayout, isRight);
                    analysisAnswerTwoView.setText("答案:".concat(answer).concat("."));
                    analysisItemTwoView.setText(getOptionText(answer).concat("."));
                    analysisTwoView.setText(info.getAnalysis().concat("."));
                    if (isRight) {
                        orderTwoView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderTwoView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 2) {
                    setPanelColor(optionThreeLayout, isRight);
                    analysisAnswerThreeView.setText("答案:".concat(answer).concat("."));
                    analysisItemThreeView.setText(getOptionText(answer).concat("."));
                    analysisThreeView.setText(info.getAnalysis().concat("."));
                    if (isRight) {
                        orderThreeView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderThreeView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 3) {
                    setPanelColor(optionFourLayout, isRight);
                    analysisAnswerFourView.setText("答案:".concat(answer).concat("."));
                    analysisItemFourView.setText(getOptionText(answer).concat("."));
                    analysisFourView.setText(info.getAnalysis().concat("."));
                    if (isRight) {
                        orderFourView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderFourView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                } else if (i == 4) {
                    setPanelColor(optionFiveLayout, isRight);
                    analysisAnswerFiveView.setText("答案:".concat(answer).concat("."));
                    analysisItemFiveView.setText(getOptionText(answer).concat("."));
                    analysisFiveView.setText(info.getAnalysis().concat("."));
                    if (isRight) {
                        orderFiveView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                    } else {
                        orderFiveView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                    }
                }
            }
        }

        // Both modes end with the options disabled and the panel toggled once.
        refreshOptions(0);
        loadUserInfo();
    }

    /**
     * Tints a review panel by correctness. Both colors use #AARRGGBB with alpha 0x10, which is 16
     * of 255 or about 6% opacity, so the panel stays a light wash.
     */
    private void setPanelColor(ViewGroup panel, boolean isRight) {
        if (isRight) {
            panel.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            panel.setBackgroundColor(Color.parseColor("#10ff5959"));
        }
    }

    /**
     * Maps an answer letter A to G to its option text. Any other non-null string, such as "AB",
     * falls back to ItemA, and a null itemId throws in the switch. For example, "C" returns
     * optionTexts.get("ItemC").
     */
    private String getOptionText(String itemId) {
        String optionText;
        switch (itemId) {
            case "A":
                optionText = optionTexts.get("ItemA");
                break;
            case "B":
                optionText = optionTexts.get("ItemB");
                break;
            case "C":
                optionText = optionTexts.get("ItemC");
                break;
            case "D":
                optionText = optionTexts.get("ItemD");
                break;
            case "E":
                optionText = optionTexts.get("ItemE");
                break;
            case "F":
                optionText = optionTexts.get("ItemF");
                break;
            case "G":
                optionText = optionTexts.get("ItemG");
                break;
            default:
                optionText = optionTexts.get("ItemA");
                break;
        }
        return optionText;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        int targetId = -1;
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.toolbarRanking) {
            // Empty entries count as unanswered blanks. For example, answers ["A","","C",""] give
            // emptyCount 2 and show the confirmation dialog, while a list with no empty entries is
            // submitted at once.
            List<String> answers = htmlView.getAnswers();
            int emptyCount = 0;
            for (String answer : answers) {
                if (TextUtils.isEmpty(answer)) {
                    emptyCount++;
                }
            }

            if (emptyCount > 0) {
                BackWindowDialog dialog = new BackWindowDialog();
                Bundle args = new Bundle();
                args.putString("Title", "提交答案");
                args.putString("Content", "你还有" + String.valueOf(emptyCount + "个空没有答，是否要提交？"));
                args.putString("ActionLeft", "取消");
                args.putString("ActionRight", "确定");
                args.putString("BtnHightLight", "Right");
                dialog.setArguments(args);
                // Only onSecondary submits; onPrimary does nothing and leaves the screen as it is.
                // Both submit paths send the answers list read when submit was tapped.
                dialog.setOnActionEventListener(new ActionListener() {

                    @Override
                    public void onPrimary() {
                    }

                    @Override
                    public void onSecondary() {

                        String answerJson = questionBean.getRightAnswer();
                        presenter.assignUserAnswers(answerJson, answers);
                    }

                });
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved, with the risk that it is not restored.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(dialog, "specialTestDialog");
                transaction.commitAllowingStateLoss();
            } else {
                String answerJson = questionBean.getRightAnswer();
                presenter.assignUserAnswers(answerJson, answers);
            }
        } else if (id == R.id.tvTestContainer) {
            // A passage click right after a badge tap is swallowed here. Any other passage click
            // deselects the blank, disables the options and toggles the panel.
            if (!ignoreNextClick) {
                selectedIndex = -1;
                refreshOptions(0);
                loadUserInfo();
            } else {
                ignoreNextClick = false;
            }
        } else if (id == R.id.rlOptionTop) {
            selectedIndex = -1;
            refreshOptions(0);
            loadUserInfo();
        } else if (id == R.id.ll_optionA) {
            // An option tap highlights its row and writes its letter into the selected blank. The
            // rows are only clickable after onBadgeClick has enabled them, so selectedIndex holds
            // the index last passed to it.
            targetId = v.getId();
            applyOptionState(targetId);
            htmlView.updateSpan("A", selectedIndex, 0);
        } else if (id == R.id.ll_optionB) {
            targetId = v.getId();
            applyOptionState(targetId);
            htmlView.updateSpan("B", selectedIndex, 0);
        } else if (id == R.id.ll_optionC) {
            targetId = v.getId();
            applyOptionState(targetId);
            htmlView.updateSpan("C", selectedIndex, 0);
        } else if (id == R.id.ll_optionD) {
            targetId = v.getId();
            applyOptionState(targetId);
            htmlView.updateSpan("D", selectedIndex, 0);
        } else if (id == R.id.ll_optionE) {
            targetId = v.getId();
            applyOptionState(targetId);
            htmlView.updateSpan("E", selectedIndex, 0);
        } else if (id == R.id.ll_optionF) {
            targetId = v.getId();
            applyOptionState(targetId);
            htmlView.updateSpan("F", selectedIndex, 0);
        } else if (id == R.id.ll_optionG) {
            targetId = v.getId();
            applyOptionState(targetId);
            htmlView.updateSpan("G", selectedIndex, 0);
        }
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_layout;
    }

    @Override
    protected void loadData() {

        // Creates the presenter used by the submit path and binds it with this activity as its
        // view.
        presenter = new SpecialAnswerPresenter(this);
        bindPresenter(presenter, this);

    }

    private void applyOptionState(int optionId) {

        // Restyles every row in optionContainer according to optionId. 0 disables all rows, -1
        // enables all of them, and a row id marks that row as selected and the rest as plain.
        // Every child must be a LinearLayoutCompat or the casts throw. Only the 0 and -1 cases
        // change listeners, so choosing a row keeps all rows clickable.
        int count = optionContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            View view = optionContainer.getChildAt(index);
            int id = view.getId();
            if (optionId == 0) {//不可选
                LinearLayoutCompat container = (LinearLayoutCompat) view;
                container.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_bg_dotted_grey_radius));
                // Disabled rows lose their click listener, and their checkboxes lose focusability
                // and their change listener, so taps do nothing.
                container.setOnClickListener(null);
                for (int childIndex = 0; childIndex < container.getChildCount(); childIndex++) {
                    View childView = container.getChildAt(childIndex);
                    // CheckBox is tested before TextView because AppCompatCheckBox is itself a
                    // TextView subclass; in the other order, checkboxes would be styled as plain
                    // text.
                    if (childView instanceof AppCompatCheckBox) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) childView;
                        checkBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_seekbar_bg));
                        checkBox.setTextColor(AndroidUtils.getColor(R.color.white));
                        checkBox.setFocusable(false);
                        checkBox.setFocusableInTouchMode(false);
                        checkBox.setOnCheckedChangeListener(null);
                    } else if (childView instanceof TextView) {
                        TextView textView = (TextView) childView;
                        textView.setTextColor(AndroidUtils.getColor(R.color.text_color_666));
                    }
                }
            } else if (optionId == -1) {//可选
                LinearLayoutCompat container = (LinearLayoutCompat) view;
                container.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_bg_grey_radius));
                // Re-registers this activity on each row, which the 0 case had cleared.
                container.setOnClickListener(this);
                for (int childIndex = 0; childIndex < container.getChildCount(); childIndex++) {
                    View childView = container.getChildAt(childIndex);
                    if (childView instanceof AppCompatCheckBox) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) childView;
                        checkBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_oval_circle_green));
                        checkBox.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
                        checkBox.setFocusable(true);
                        checkBox.setFocusableInTouchMode(true);
                    } else if (childView instanceof TextView) {
                        TextView textView = (TextView) childView;
                        textView.setTextColor(AndroidUtils.getColor(R.color.text_color_666));
                    }
                }
            } else if (id == optionId) {//当前选中
                // The selected row gets the highlighted background and white text. Its listener is
                // left as the -1 case set it.
                LinearLayoutCompat container = (LinearLayoutCompat) view;
                container.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_bg_grey_radius_selected));
                for (int childIndex = 0; childIndex < container.getChildCount(); childIndex++) {
                    View childView = container.getChildAt(childIndex);
                    if (childView instanceof AppCompatCheckBox) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) childView;
                        checkBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_oval_circle_green));
                        checkBox.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
                    } else if (childView instanceof TextView) {
                        TextView textView = (TextView) childView;
                        textView.setTextColor(AndroidUtils.getColor(R.color.white));
                    }
                }
            } else {//非选中
                LinearLayoutCompat container = (LinearLayoutCompat) view;
                container.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_bg_grey_radius));
                for (int childIndex = 0; childIndex < container.getChildCount(); childIndex++) {
                    View childView = container.getChildAt(childIndex);
                    if (childView instanceof AppCompatCheckBox) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) childView;
                        checkBox.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_oval_circle_green));
                        checkBox.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
                    } else if (childView instanceof TextView) {
                        TextView textView = (TextView) childView;
                        textView.setTextColor(AndroidUtils.getColor(R.color.text_color_666));
                    }
                }
            }
        }

    }

    @Override
    public void onBadgeClick(TextView view, int index, NumberBadgeSpan span) {
        // Ignored in review mode. In answering mode it records the blank and arms ignoreNextClick.
        // It posts a scroll of the options to the top, so the scroll runs on a later pass of the
        // UI thread's queue. It expands the panel only if it is collapsed, then enables the option
        // rows.
        if (mode == MODE_TEST) {
            ignoreNextClick = true;
            selectedIndex = index;
            optionScroll.post(new Runnable() {
                @Override
                public void run() {
                    optionScroll.scrollTo(0, 0);
                }

            });
            if (!panelExpanded) {
                loadUserInfo();
            }
            refreshOptions(1);
        }
    }

    /**
     * The mode parameter shadows the field: 0 disables the rows, and any other value enables them.
     */
    private void refreshOptions(int mode) {

        if (mode == 0) {
            applyOptionState(0);
        } else {
            applyOptionState(-1);
        }
    }

    @Override
    public void onContentChanged() {
        // The framework calls this when the content view is set, which caches the screen height
        // before loadUserInfo reads it.
        super.onContentChanged();

        screenHeight = ScreenUtils.getScreenHeight(activity);
    }

    /**
     * Toggles the passage area height. When panelExpanded is false it animates from 62% to 35% and
     * sets it to true; otherwise it animates from 35% to 62% and sets it to false, switching the
     * arrow icon in each case. For example, with screenHeight 2000 the height runs from 700 to
     * 1240 pixels, or back, over 300 ms.
     */
    private void loadUserInfo() {
        int start;
        int end;
        if (!panelExpanded) {
            start = (int) (screenHeight * 0.62f);
            end = (int) (screenHeight * 0.35f);
            panelExpanded = true;
            arrowImage.setImageResource(R.drawable.ic_down_green_arrow);
        } else {
            start = (int) (screenHeight * 0.35f);
            end = (int) (screenHeight * 0.62f);
            panelExpanded = false;
            arrowImage.setImageResource(R.drawable.ic_up_green_arrow);
        }

        // The static ofInt here returns a plain ValueAnimator with no target. Each frame writes
        // the animated value into contentScroll's layout params and requests layout so the new
        // height is applied.
        ValueAnimator animator = ObjectAnimator.ofInt(start, end);
        animator.setDuration(300)
                .setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                contentScroll.getLayoutParams().height = height;
                contentScroll.requestLayout();
            }
        });
        animator.start();
    }

    @Override
    public void showRightAnswers(int userScore, List<SpecialRightAnswerInfo> rightAnswerInfos) {

    }

    @Override
    public void showError(String rightAnswers) {
        if (!TextUtils.isEmpty(rightAnswers)) {
            questionBean.setRightAnswer(rightAnswers);

            Intent intent = new Intent(SpecialTestActivity.this, SpecialTestCardActivity.class);
            intent.putExtra("SpecialTestBean", questionBean);
            intent.putExtra("BookTitle", bookTitle);
            startActivity(intent);
            finish();
        }


    }
}
