/*
 * Shows a graded answer card for a special test and lets the learner open a question again from
 * it. The Intent picks one of two modes. In the default mode, a parcelled question bean and a book
 * title are passed on. In the other mode, a single item's right answer and user answer come
 * straight from the extras. Once loading finishes, the activity asks SpecialAnswerPresenter to
 * grade, and the presenter calls back into showRightAnswers. That callback judges each answer,
 * sets a star rating, and colours up to ten fixed option rows. Tapping a row in the default mode
 * opens ModifyTestActivity for the same question bean.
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
 * Acts as both the screen and the SpecialAnswerView callback target, so grading results come back
 * into showRightAnswers on this instance. Each of the ten answer slots is held in a separate field
 * per view role rather than in an array, so every slot change has to be repeated ten times.
 */
public class ModifyTestCardActivity extends BaseActivity implements SpecialAnswerView {
    /**
     * Passed unchanged to the presenter as the subject type in the default-mode grading call;
     * nothing in this class changes it.
     */
    private String subjectType = "2";
    private List<String> userAnswers;//用户答案
    private String bookTitle;//标题
    private String qType;//题目类型
    private Map<String, String> textMap;//题目Map
    private String itemText;
    private String testAnalysis;//题目解析
    /**
     * Holds the last list handed to showRightAnswers; it stays null until the presenter has
     * replied.
     */
    private List<SpecialRightAnswerInfo> rightAnswers;//答案
    /**
     * Only 0 and 1 are acted on. Any other extra value falls into the else branches of initEvents
     * and onLoadComplete and is handled like 0 there. In onClick, however, such a value makes
     * option taps do nothing.
     */
    private int type = 0;
    private String rightAnswer;//正确答案
    private String userAnswer;//用户答案
    private int mark = 0;//分数
    /**
     * Filled only in the default mode. In onClick it is forwarded to the next screen, so it is
     * null there when type is 1.
     */
    private SpecialItemInfo.TableBean questionBean; //题目信息

    /**
     * View references below are bound once in initViews and reused by initEvents and
     * showRightAnswers.
     */
    private TextView toolbarTitle;
    private ConstraintLayout toolbarBack;
    private AppCompatRatingBar ratingBar;

    /**
     * The ten clickable rows. Row n shows the n-th entry of the graded list and is tinted by
     * setOptionBackground.
     */
    private LinearLayout optionOne;
    private LinearLayout optionTwo;
    private LinearLayout optionThree;
    private LinearLayout optionFour;
    private LinearLayout optionFive;
    private LinearLayout optionSix;
    private LinearLayout optionSeven;
    private LinearLayout optionEight;
    private LinearLayout optionNine;
    private LinearLayout optionTen;

    /**
     * Per-row text that receives the entry's analysis with a full stop appended.
     */
    private TextView analysisOne;
    private TextView analysisTwo;
    private TextView analysisThree;
    private TextView analysisFour;
    private TextView analysisFive;
    private TextView analysisSix;
    private TextView analysisSeven;
    private TextView analysisEight;
    private TextView analysisNine;
    private TextView analysisTen;

    /**
     * Per-row answer views that showRightAnswers hides for every entry it receives.
     */
    private TextView analysisAnswerOne;
    private TextView analysisAnswerTwo;
    private TextView analysisAnswerThree;
    private TextView analysisAnswerFour;
    private TextView analysisAnswerFive;
    private TextView analysisAnswerSix;
    private TextView analysisAnswerSeven;
    private TextView analysisAnswerEight;
    private TextView analysisAnswerNine;
    private TextView analysisAnswerTen;

    /**
     * Per-row item views, hidden together with the answer views for each received entry.
     */
    private TextView analysisItemOne;
    private TextView analysisItemTwo;
    private TextView analysisItemThree;
    private TextView analysisItemFour;
    private TextView analysisItemFive;
    private TextView analysisItemSix;
    private TextView analysisItemSeven;
    private TextView analysisItemEight;
    private TextView analysisItemNine;
    private TextView analysisItemTen;

    /**
     * Per-row number badges whose background becomes the right or wrong circle drawable.
     */
    private TextView orderOne;
    private TextView orderTwo;
    private TextView orderThree;
    private TextView orderFour;
    private TextView orderFive;
    private TextView orderSix;
    private TextView orderSeven;
    private TextView orderEight;
    private TextView orderNine;
    private TextView orderTen;
    private TextView analysisTitle;
    private SpecialAnswerPresenter presenter;

    @Override
    protected void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarBack = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.rattingView);

        optionOne = (LinearLayout) findViewById(R.id.llOptionOne);
        optionTwo = (LinearLayout) findViewById(R.id.llOptionTwo);
        optionThree = (LinearLayout) findViewById(R.id.llOptionThree);
        optionFour = (LinearLayout) findViewById(R.id.llOptionFour);
        optionFive = (LinearLayout) findViewById(R.id.llOptionFive);
        optionSix = (LinearLayout) findViewById(R.id.llOptionSix);
        optionSeven = (LinearLayout) findViewById(R.id.llOptionSeven);
        optionEight = (LinearLayout) findViewById(R.id.llOptionEight);
        optionNine = (LinearLayout) findViewById(R.id.llOptionNine);
        optionTen = (LinearLayout) findViewById(R.id.llOptionTen);

        analysisOne = (TextView) findViewById(R.id.tvAnalysisOne);
        analysisTwo = (TextView) findViewById(R.id.tvAnalysisTwo);
        analysisThree = (TextView) findViewById(R.id.tvAnalysisThree);
        analysisFour = (TextView) findViewById(R.id.tvAnalysisFour);
        analysisFive = (TextView) findViewById(R.id.tvAnalysisFive);
        analysisSix = (TextView) findViewById(R.id.tvAnalysisSix);
        analysisSeven = (TextView) findViewById(R.id.tvAnalysisSeven);
        analysisEight = (TextView) findViewById(R.id.tvAnalysisEight);
        analysisNine = (TextView) findViewById(R.id.tvAnalysisNine);
        analysisTen = (TextView) findViewById(R.id.tvAnalysisTen);

        analysisAnswerOne = (TextView) findViewById(R.id.tvAnalysisAnswerOne);
        analysisAnswerTwo = (TextView) findViewById(R.id.tvAnalysisAnswerTwo);
        analysisAnswerThree = (TextView) findViewById(R.id.tvAnalysisAnswerThree);
        analysisAnswerFour = (TextView) findViewById(R.id.tvAnalysisAnswerFour);
        analysisAnswerFive = (TextView) findViewById(R.id.tvAnalysisAnswerFive);
        analysisAnswerSix = (TextView) findViewById(R.id.tvAnalysisAnswerSix);
        analysisAnswerSeven = (TextView) findViewById(R.id.tvAnalysisAnswerSeven);
        analysisAnswerEight = (TextView) findViewById(R.id.tvAnalysisAnswerEight);
        analysisAnswerNine = (TextView) findViewById(R.id.tvAnalysisAnswerNine);
        analysisAnswerTen = (TextView) findViewById(R.id.tvAnalysisAnswerTen);

        analysisItemOne = (TextView) findViewById(R.id.tvAnalysisItemOne);
        analysisItemTwo = (TextView) findViewById(R.id.tvAnalysisItemTwo);
        analysisItemThree = (TextView) findViewById(R.id.tvAnalysisItemThree);
        analysisItemFour = (TextView) findViewById(R.id.tvAnalysisItemFour);
        analysisItemFive = (TextView) findViewById(R.id.tvAnalysisItemFive);
        analysisItemSix = (TextView) findViewById(R.id.tvAnalysisItemSix);
        analysisItemSeven = (TextView) findViewById(R.id.tvAnalysisItemSeven);
        analysisItemEight = (TextView) findViewById(R.id.tvAnalysisItemEight);
        analysisItemNine = (TextView) findViewById(R.id.tvAnalysisItemNine);
        analysisItemTen = (TextView) findViewById(R.id.tvAnalysisItemTen);

        orderOne = (TextView) findViewById(R.id.tvOrderOne);
        orderTwo = (TextView) findViewById(R.id.tvOrderTwo);
        orderThree = (TextView) findViewById(R.id.tvOrderThree);
        orderFour = (TextView) findViewById(R.id.tvOrderFour);
        orderFive = (TextView) findViewById(R.id.tvOrderFive);
        orderSix = (TextView) findViewById(R.id.tvOrderSix);
        orderSeven = (TextView) findViewById(R.id.tvOrderSeven);
        orderEight = (TextView) findViewById(R.id.tvOrderEight);
        orderNine = (TextView) findViewById(R.id.tvOrderNine);
        orderTen = (TextView) findViewById(R.id.tvOrderTen);
        analysisTitle = (TextView) findViewById(R.id.tvAnalysisTitle);

        // Only the back area and the ten rows get listeners, so onClick only has to handle those
        // eleven ids.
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
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        if (type == 0) {
            presenter.gradeContainsAnswers(cachedValue, bookTitle, subjectType, questionBean);
        } else {
            presenter.gradeSingleAnswer(rightAnswer, userAnswer);
        }
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar).init();
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarTitle.setText("答题卡");

        Intent intent = getIntent();
        // Type 0 (the default) shows the full card for one special test. Type 1 shows a single
        // item whose data comes entirely from the extras. onLoadComplete and onClick both branch
        // on this value.
        type = intent.getIntExtra("Type", type);
        if (type == 1) {
            itemText = intent.getStringExtra("ItemText");
            testAnalysis = intent.getStringExtra("TestAnalysis");
            rightAnswer = intent.getStringExtra("RightAnswer");
            userAnswer = intent.getStringExtra("UserAnswer");
            // Defaults to the field's current value of 0 when the extra is absent.
            mark = intent.getIntExtra("Mark", mark); //试题分数
        } else {
            // The default mode requires this extra. The getters just below are called on it
            // without a null check, so launching without SpecialTestBean throws here.
            questionBean = intent.getParcelableExtra("SpecialTestBean"); // 试题详细信息
            bookTitle = intent.getStringExtra("BookTitle");
            // Read as an ArrayList of strings under the same key that the single-item mode reads
            // as one string, so the caller must match the mode's expected type.
            userAnswers = intent.getStringArrayListExtra("UserAnswer");
            qType = questionBean.getQType();
            itemText = questionBean.getItemText();
            testAnalysis = questionBean.getTestAnalysis();
        }

        // Runs for both modes, so itemText must hold the JSON text that JsonHelper.jsonToMap
        // expects whichever branch supplied it.
        textMap = JsonHelper.jsonToMap(itemText);
        // Hides the shared analysis heading on every start; per-row analysis text is filled later
        // by showRightAnswers.
        analysisTitle.setVisibility(View.GONE);
    }

    @Override
    protected void initPresenters() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_grammar_test_card;
    }

    @Override
    protected void createPresenter() {
        presenter = new SpecialAnswerPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;

            case R.id.llOptionOne:
            case R.id.llOptionTwo:
            case R.id.llOptionThree:
            case R.id.llOptionFour:
            case R.id.llOptionFive:
            case R.id.llOptionSix:
            case R.id.llOptionSeven:
            case R.id.llOptionEight:
            case R.id.llOptionNine:
            case R.id.llOptionTen:
                // Whichever of the ten rows is tapped, the same questionBean is sent, so the next
                // screen opens the whole question rather than a single row. Type 1 is put on the
                // new Intent; in single-item mode taps do nothing, which avoids sending a null
                // bean.
                if (type == 0) {
                    Intent intent = new Intent(this, ModifyTestActivity.class);
                    intent.putExtra("QuestionBean", questionBean);
                    intent.putExtra("Type", 1);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void showError(String desc) {

    }

    @Override
    public void showRightAnswers(int haveRightNum, List<SpecialRightAnswerInfo> rightAnswers) {
        this.rightAnswers = rightAnswers;
        ratingBar.setNumStars(5);
        float ratingAll = haveRightNum * 1.0f / 2;
        ratingBar.setRating(ratingAll);
        for (int i = 0; i < rightAnswers.size(); i++) {
            SpecialRightAnswerInfo specialRightAnswerInfo = rightAnswers.get(i);
            String answer = specialRightAnswerInfo.getAnswer();
            String userAnswer = specialRightAnswerInfo.getUserAnswer();
            // An answer stays wrong unless both strings are non-empty and a match is found below.
            boolean isRight = false;
            if (!TextUtils.isEmpty(userAnswer) && !TextUtils.isEmpty(answer)) {
                // A "||" inside the correct answer separates accepted alternatives, and matching
                // any one of them marks the answer right. For example, answer "went||had gone"
                // with user answer "had gone" splits into "went" and "had gone", and the second is
                // contained. A leading "||" yields an empty first piece, which the isEmpty check
                // skips so it cannot match everything.
                if (answer.contains("||")) {
                    String[] split = answer.split("\\|\\|");
                    for (String s : split) {
                        if (!TextUtils.isEmpty(s)) {
                            // Matching is by substring, not equality, so user answer "wented"
                            // counts as right for answer "went".
                            if (userAnswer.contains(s)) {
                                isRight = true;
                            }
                        }
                    }
                } else {
                    // The same substring rule applies to a single answer: answer "go" matches user
                    // answer "go home".
                    if (userAnswer.contains(answer)) {
                        isRight = true;
                    }
                }
            }

            // Indexes 0 to 9 map to the ten fixed rows; entries from index 10 onward are judged
            // but never shown. Rows with no entry keep their layout defaults. getAnalysis must not
            // be null, since concat is called on it directly.
            if (i == 0) {
                // In every row the answer and item views are hidden and only the analysis text and
                // colour state are shown. The first row just does these steps in a different
                // order, with the same result.
                analysisAnswerOne.setVisibility(View.GONE);
                analysisItemOne.setVisibility(View.GONE);
                analysisOne.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                setOptionBackground(optionOne, isRight);
                if (isRight) {
                    // The badge drawable mirrors the row tint set one line above, so both must
                    // change together if the right/wrong rule changes.
                    orderOne.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderOne.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 1) {
                setOptionBackground(optionTwo, isRight);
                analysisItemTwo.setVisibility(View.GONE);
                analysisAnswerTwo.setVisibility(View.GONE);
                analysisTwo.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderTwo.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderTwo.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 2) {
                setOptionBackground(optionThree, isRight);
                analysisItemThree.setVisibility(View.GONE);
                analysisAnswerThree.setVisibility(View.GONE);
                analysisThree.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderThree.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderThree.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 3) {
                setOptionBackground(optionFour, isRight);
                analysisItemFour.setVisibility(View.GONE);
                analysisAnswerFour.setVisibility(View.GONE);
                analysisFour.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderFour.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderFour.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 4) {
                setOptionBackground(optionFive, isRight);
                analysisItemFive.setVisibility(View.GONE);
                analysisAnswerFive.setVisibility(View.GONE);
                analysisFive.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderFive.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderFive.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 5) {
                setOptionBackground(optionSix, isRight);
                analysisItemSix.setVisibility(View.GONE);
                analysisAnswerSix.setVisibility(View.GONE);
                analysisSix.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderSix.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderSix.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 6) {
                setOptionBackground(optionSeven, isRight);
                analysisItemSeven.setVisibility(View.GONE);
                analysisAnswerSeven.setVisibility(View.GONE);
                analysisSeven.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderSeven.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderSeven.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 7) {
                setOptionBackground(optionEight, isRight);
                analysisItemEight.setVisibility(View.GONE);
                analysisAnswerEight.setVisibility(View.GONE);
                analysisEight.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderEight.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderEight.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 8) {
                setOptionBackground(optionNine, isRight);
                analysisItemNine.setVisibility(View.GONE);
                analysisAnswerNine.setVisibility(View.GONE);
                analysisNine.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderNine.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderNine.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            } else if (i == 9) {
                setOptionBackground(optionTen, isRight);
                analysisItemTen.setVisibility(View.GONE);
                analysisAnswerTen.setVisibility(View.GONE);
                analysisTen.setText(specialRightAnswerInfo.getAnalysis().concat("."));
                if (isRight) {
                    orderTen.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_right));
                } else {
                    orderTen.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_cricle_item_question_card_wrong));
                }
            }

        }
    }

    /**
     * Tints the whole row by grading result. Each colour string uses Android's #AARRGGBB form with
     * alpha 0x10, so the tint is faint and the row's content stays readable.
     */
    private void setOptionBackground(ViewGroup view, boolean right) {
        if (right) {
            view.setBackgroundColor(Color.parseColor("#105DC78E"));
        } else {
            view.setBackgroundColor(Color.parseColor("#10ff5959"));
        }
    }
}
