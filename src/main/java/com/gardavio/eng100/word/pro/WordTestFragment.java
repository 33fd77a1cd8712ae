/*
 * Shows one word-test question and grades the learner's answer. The question comes either from the
 * fragment arguments (testType 1) or from the presenter, which loads it by wordId (testType 0 or
 * 2) and hands it to showTest. loadTest then inflates the layout for the question type into the
 * container, looks up only the views that layout holds, fills them from the WordTest, and for some
 * types posts a sticky WordTestEvent. Answers arrive through onClick or the spelling input
 * listener. The answerEnabled flag lets only the first answer count, and the graded WordTest is
 * posted as a sticky EventBus event. WordPlaybackEvent events animate the volume buttons.
 */
package com.gardavio.eng100.word.pro;

import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.VirtualKeyboardController;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.WordPlaybackEvent;
import com.gardavio.eng100.word.bean.event.WordTestEvent;
import com.gardavio.eng100.word.pro.presenter.WordPlanPresenter;
import com.gardavio.eng100.word.pro.view.WordTestView;
import com.gardavio.eng100.word.view.VolumeView;
import com.gardavio.eng100.word.view.WordInputEditView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordTestFragment extends BaseFragment implements WordTestView {
    /**
     * Used by onLoadComplete to load the question through the presenter.
     */
    private int wordId;
    /**
     * Sent in every WordTestEvent posted here, so receivers can tell which page posted it.
     */
    private int position;
    private WordPlanPresenter presenter;
    /**
     * Each question-type layout is inflated into this view, and every lookup in findViews searches
     * inside it.
     */
    private ConstraintLayout container;

    /**
     * 试卷对象
     */
    private WordTest wordTest = null;
    /**
     * 题型对应布局 固定
     */
    private int questionType = 0;

    /**
     * 设置该标志位来阻止作答,进行答题反馈
     */
    private boolean answerEnabled = true;
    /**
     * 用于标记当前测试的类型
     */
    private int testType = 0;


    /**
     * 拼写单词
     */
    private WordInputEditView inputView;//输入法编辑框
    private KeyboardView keyboardView;//输入键盘视图

    /**
     * Used by types 1, 3 and 7: it holds the answer in types 1 and 7 and the subject in type 3.
     */
    private TextView tvWord;//单词

    /**
     * 看单词写意思
     */
    private RelativeLayout optionARow, optionBRow, optionCRow;//选项布局
    private AppCompatCheckBox checkboxOptionA, checkboxOptionB, checkboxOptionC;
    private TextView tvOptionA, tvOptionB, tvOptionCText;//选项

    /**
     * 词义选择
     */
    private TextView tvUsaPhonetic, tvEnPhonetic;//英美音标
    private VolumeView volumeUsaView, volumeEnView;//美音 英音 按钮
    private TextView tvChineseText;//中文释义

    /**
     * 形式转义
     */
    private TextView tvWordAbove;//答案拼接之上部分 固定部分
    /**
     * Receives the option picked in type 7. Its x position relative to tvWordAbove decides the
     * order of the two parts in the user answer.
     */
    private TextView tvWordEnd;

    /**
     * The two candidates that bindContent splits out of getSpellWord at the last comma.
     */
    private TextView tvSelectOne, tvSelectTwo;//选择项

    /**
     * 看词选意
     */
    private TextView tvWordChinese;
    private TextView tvPartOfSpeech;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_word_test;
    }

    @Override
    protected void initView(View view) {
        container = view.findViewById(R.id.consContainer);
    }

    @Override
    protected void initOnce() {

    }

    @Override
    protected void createPresenter() {
        presenter = new WordPlanPresenter(hostActivity);
        attachPresenter(presenter, this);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // Only testTypes 0 and 2 fetch the question here; testType 1 already received its WordTest
        // from the arguments in initData. The result comes back through showTest.
        if (testType == 0 || testType == 2) {
            presenter.loadWordTest(wordId);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fragment must be created with arguments, because getArguments is dereferenced
        // without a null check.
        Bundle bundle = getArguments();
        wordId = bundle.getInt("wordid");
        position = bundle.getInt("position");
        testType = bundle.getInt("testtype");
        if (testType == 1) {
            // For testType 1 the whole WordTest travels as a Parcelable and is rendered at once,
            // with no presenter load.
            wordTest = bundle.getParcelable("test");
            loadTest();
        }
    }

    @Override
    public void showTest(WordTest data) {
        // Presenter callback that receives the loaded question.
        wordTest = data;
        loadTest();
    }

    @Override
    public void showTestSettings(UserWordSettingsInfo data) {

    }

    @Override
    public void showTestWord(Word data) {

    }

    @Override
    public void showTestIndex(int data) {

    }

    @Override
    public void showTestResult(List<Integer> data) {

    }

    @Override
    public void loadUserInfo() {

    }

    @Override
    public void setTestEnabled(boolean enabled) {

    }

    private void loadTest() {
        // The order is required: inflate first so findViews can locate the views, and run
        // findViews before bindContent because binding writes through the fields it fills.
        // wordTest must be non-null here.
        questionType = wordTest.getQuestions();
        inflateLayout(questionType);
        findViews(questionType);
        bindContent(questionType);
        postTestEvent(questionType);
    }

    private void postTestEvent(int type) {
        // Types 1, 2 and 4 announce themselves with event code 0 as soon as they are rendered.
        if (type == 1 || type == 2 || type == 4) {
            EventBus.getDefault().postSticky(new WordTestEvent(0, position));
        }

    }

    private void bindContent(int type) {
        if (type == 1) {//拼写
            //绑定键盘，编辑框和EditText
            VirtualKeyboardController mController = new VirtualKeyboardController(keyboardView, hostActivity, inputView);
            // Shows the custom keyboard that is tied to inputView.
            mController.showKeyboard();

            String word = wordTest.getSubject();
            int length = word.length();
            // The width is one x16 box plus one x2 gap per letter, minus one pixel. For a 5-letter
            // subject, if x16 resolved to 16px and x2 to 2px, this gives 5*16 + 5*2 - 1 = 89px.
            int width = length * AndroidUtils.getDimensionPixelSize(R.dimen.x16) + (length) * AndroidUtils.getDimensionPixelSize(R.dimen.x2) - 1;
            inputView.getLayoutParams().width = width;
            // One input cell per letter of the subject.
            inputView.setFigures(length);
            inputView.requestLayout();

            tvWord.setText(wordTest.getAnswer());
            inputView.setOnVerificationCodeChangedListener(new WordInputEditView.OnCodeChangedListener() {
                @Override
                public void onCodeChanged(CharSequence s, int start, int befor, int count) {

                }

                @Override
                public void onInputComplete(CharSequence verificationCode) {

                    // Only the first completed entry counts. The comparison with getAnswer is
                    // exact and case-sensitive; a match sets correct, and a mismatch leaves the
                    // flag as it was.
                    if (answerEnabled) {
                        answerEnabled = false;
                        tvWord.setVisibility(View.VISIBLE);
                        wordTest.setUserAnswer(String.valueOf(verificationCode));
                        if (wordTest.getUserAnswer().equals(wordTest.getAnswer())) {
                            wordTest.setCorrect(true);
                        }
                        // The graded WordTest itself is the sticky event.
                        EventBus.getDefault().postSticky(wordTest);
                    }
                }
            });
        } else if (type == 2 || type == 5) {
            // Types 2 and 5 show the subject in tvChineseText, and an empty subject leaves the
            // text untouched.
            String word = wordTest.getSubject();
            if (!TextUtils.isEmpty(word)) {
                tvChineseText.setText(word);
            }
        }

        if (type == 7) {//形式转义
            String word = wordTest.getSubject();//题目
            String wordLeft = "";
            // The last underscore in the subject marks the blank. For "_ness", the index is 0: the
            // blank is at the front, wordLeft becomes "ness", and the two views swap sides. For
            // "happi_", the index is 5 and wordLeft becomes "happi". With no underscore, wordLeft
            // stays empty.
            int index = word.lastIndexOf("_");
            if (index == 0) {
                wordLeft = word.substring(1, word.length());
                RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams) tvWordEnd.getLayoutParams();
                // Passing 0 as the anchor clears tvWordEnd's RIGHT_OF rule, so tvWordAbove can be
                // placed to its right instead.
                paramsLeft.addRule(RelativeLayout.RIGHT_OF, 0);
                RelativeLayout.LayoutParams paramsAbove = (RelativeLayout.LayoutParams) tvWordAbove.getLayoutParams();
                paramsAbove.addRule(RelativeLayout.RIGHT_OF, R.id.tvWordEnd);
                // The width is estimated as characters times text size in pixels; for example, 4
                // characters at a 40px text size give 160px.
                int width = (int) (wordLeft.length() * tvWordEnd.getTextSize());
                tvWordEnd.setWidth(width);
            } else if (index > 0) {
                wordLeft = word.substring(0, index);
            }

            tvWordAbove.setText(wordLeft);

            String wordRight = wordTest.getSpellWord();
            // getSpellWord must contain a comma, or substring(0, -1) throws. For "ful,less", this
            // yields "ful" and "less".
            String selectOne = wordRight.substring(0, wordRight.lastIndexOf(","));
            String selectTwo = wordRight.substring(wordRight.lastIndexOf(",") + 1, wordRight.length());

            tvSelectOne.setText(selectOne);//选项
            tvSelectTwo.setText(selectTwo);

            tvWord.setText(wordTest.getAnswer());
            // The correct answer stays hidden until one of the two options is tapped in onClick.
            tvWord.setVisibility(View.INVISIBLE);
        }

        if (type == 1 || type == 3 || type == 4) {
            String uk = wordTest.getUsa_Phonetic_Symbol();
            String us = wordTest.getEn_Phonetic_Symbol();
            // Each non-empty symbol is wrapped in slashes, for example "ˈæpl" becomes "/ˈæpl/". A
            // null or empty symbol clears the text.
            if (!TextUtils.isEmpty(uk)) {
                tvUsaPhonetic.setText("/" + uk + "/");
            } else {
                tvUsaPhonetic.setText("");
            }

            if (!TextUtils.isEmpty(us)) {
                tvEnPhonetic.setText("/" + us + "/");
            } else {
                tvEnPhonetic.setText("");
            }

        }

        if (type == 3) {
            tvWord.setText(wordTest.getSubject());
        }

        if (type == 4) {
            String subject = wordTest.getSubject();
            String hightlight = wordTest.getHighLight();
            if (TextUtils.isEmpty(hightlight)) {
                hightlight = "";
            }
            // Null becomes "" before trimming. An empty highlight makes lastIndexOf return the
            // subject length, so the span is empty and nothing is coloured.
            hightlight = hightlight.trim();
            if (!TextUtils.isEmpty(subject)) {
                int index = subject.lastIndexOf(hightlight);
                if (index < 0) {
                    index = 0;
                }
                SpannableString spannable = new SpannableString(subject);
                spannable.setSpan(new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)), index, index + hightlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvChineseText.setText(spannable);
            }
        }

        //选项文字的绑定
        if (type == 2 || type == 3 || type == 4 || type == 5 || type == 6) {
            // For these types getAnswerA/B/C must be non-null, because concat is called on a
            // literal with them as the argument.
            tvOptionA.setText("A.".concat(wordTest.getAnswerA()));
            tvOptionB.setText("B.".concat(wordTest.getAnswerB()));
            tvOptionCText.setText("C.".concat(wordTest.getAnswerC()));
        }

        if (type == 1 || type == 7) {
            // Types 1 and 7 also show the Chinese meaning and the part of speech.
            tvWordChinese.setText(wordTest.getChinese());
            tvPartOfSpeech.setText(wordTest.getPart_Of_Speech());
        }
    }

    /**
     * Each group mirrors the views its layout holds. Fields not looked up for the current type
     * stay null, so bindContent and onClick must only touch views of the current type.
     */
    private void findViews(int type) {
        if (type == 1) {//拼写
            inputView = container.findViewById(R.id.editInputWord);
            keyboardView = container.findViewById(R.id.keyboardView);
        } else if (type == 7) {
            tvWordAbove = container.findViewById(R.id.tvWordAbove);
            tvWordEnd = container.findViewById(R.id.tvWordEnd);
            tvSelectOne = container.findViewById(R.id.tvSelectOne);
            tvSelectTwo = container.findViewById(R.id.tvSelectTwo);
            // Taps on the two type-7 candidates are handled in onClick.
            tvSelectOne.setOnClickListener(this);
            tvSelectTwo.setOnClickListener(this);
        }

        if (type == 1 || type == 7) {
            tvWordChinese = container.findViewById(R.id.tvWordChinese);
            tvPartOfSpeech = container.findViewById(R.id.tvWordPartOfSpeech);
        }

        if (type == 1 || type == 3 || type == 7) {
            tvWord = container.findViewById(R.id.tvWord);
        }

        if (type == 1 || type == 3 || type == 4) {
            tvUsaPhonetic = container.findViewById(R.id.tvUsaPhoneticSymbols);
            tvEnPhonetic = container.findViewById(R.id.tvEnPhoneticSymbols);
            volumeUsaView = container.findViewById(R.id.volumeUsaView);
            volumeEnView = container.findViewById(R.id.volumeEnView);
            // Type 6 uses the same layout as type 4 but skips these lookups, so volumeEnView stays
            // null there.
            volumeEnView.setOnClickListener(this);
            volumeUsaView.setOnClickListener(this);
        }

        if (type == 2 || type == 4 || type == 5) {
            tvChineseText = container.findViewById(R.id.tvChinese);
        }
        //选项视图
        if (type == 2 || type == 3 || type == 4 || type == 5 || type == 6) {
            optionARow = container.findViewById(R.id.rl_optionA);
            optionBRow = container.findViewById(R.id.rl_optionB);
            optionCRow = container.findViewById(R.id.rl_optionC);
            checkboxOptionA = container.findViewById(R.id.checkbox_tag_optionA);
            checkboxOptionB = container.findViewById(R.id.checkbox_tag_optionB);
            checkboxOptionC = container.findViewById(R.id.checkbox_tag_optionC);
            tvOptionA = container.findViewById(R.id.tv_optionA);
            tvOptionB = container.findViewById(R.id.tv_optionB);
            tvOptionCText = container.findViewById(R.id.tv_optionC);


            optionARow.setOnClickListener(this);
            optionBRow.setOnClickListener(this);
            optionCRow.setOnClickListener(this);
        }
    }

    //填充布局
    private void inflateLayout(int type) {
        // Types 2 and 5 share one layout, and so do types 4 and 6. Any other value inflates
        // nothing, and findViews and bindContent then do nothing.
        if (type == 1) {
            LayoutInflater.from(hostActivity).inflate(R.layout.fragment_word_test_spell, container, true);
        } else if (type == 2) {
            LayoutInflater.from(hostActivity).inflate(R.layout.fragment_word_test_ch_en, container, true);
        } else if (type == 3) {
            LayoutInflater.from(hostActivity).inflate(R.layout.fragment_word_test_en_ch, container, true);
        } else if (type == 4) {
            LayoutInflater.from(hostActivity).inflate(R.layout.fragment_word_test_learning_identify_word, container, true);
        } else if (type == 5) {
            LayoutInflater.from(hostActivity).inflate(R.layout.fragment_word_test_ch_en, container, true);
        } else if (type == 6) {
            LayoutInflater.from(hostActivity).inflate(R.layout.fragment_word_test_learning_identify_word, container, true);
        } else if (type == 7) {
            LayoutInflater.from(hostActivity).inflate(R.layout.fragment_word_test_format, container, true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The English volume view posts event code 1 and the Usa view posts code 2. Event code 0
        // is the one posted when a question is shown.
        if(id == R.id.volumeEnView){
            EventBus.getDefault().postSticky(new WordTestEvent(1, position));
        }else if(id == R.id.volumeUsaView){
            EventBus.getDefault().postSticky(new WordTestEvent(2, position));
        }else if(id == R.id.rl_optionA){
                // The flag is cleared before grading, so a second tap on any option is ignored.
                if (answerEnabled) {
                    answerEnabled = false;
                    this.checkAnswer(v.getId());
                }
        }else if(id == R.id.rl_optionB){
                if (answerEnabled) {
                    answerEnabled = false;
                    this.checkAnswer(v.getId());
                }
        }else if(id == R.id.rl_optionC){
                if (answerEnabled) {
                    answerEnabled = false;
                    this.checkAnswer(v.getId());
                }
        }else if(id == R.id.tvSelectOne){
                if (answerEnabled) {
                    answerEnabled = false;
                    // The picked fragment fills the blank. The user answer joins the two parts
                    // with a comma in on-screen order: with wordLeft "happi" left of the pick
                    // "ness", it becomes "happi,ness", which must equal getAnswer exactly to count
                    // as correct.
                    String word = tvSelectOne.getText().toString();
                    tvWordEnd.setText(word);
                    tvWord.setVisibility(View.VISIBLE);
                    tvWord.setText(wordTest.getAnswer());
                    if (tvWordAbove.getX() < tvWordEnd.getX()) {
                        wordTest.setUserAnswer(tvWordAbove.getText().toString().concat(",").concat(tvWordEnd.getText().toString()));
                    } else {
                        wordTest.setUserAnswer(tvWordEnd.getText().toString().concat(",").concat(tvWordAbove.getText().toString()));
                    }
                    if (wordTest.getUserAnswer().equals(wordTest.getAnswer())) {
                        wordTest.setCorrect(true);
                    }
                    EventBus.getDefault().postSticky(wordTest);
                }
        }else if(id == R.id.tvSelectTwo){
                // Same flow as tvSelectOne, using the second candidate.
                if (answerEnabled) {
                    answerEnabled = false;
                    String word = tvSelectTwo.getText().toString();
                    tvWordEnd.setText(word);
                    tvWord.setVisibility(View.VISIBLE);
                    tvWord.setText(wordTest.getAnswer());
                    if (tvWordAbove.getX() < tvWordEnd.getX()) {
                        wordTest.setUserAnswer(tvWordAbove.getText().toString().concat(",").concat(tvWordEnd.getText().toString()));
                    } else {
                        wordTest.setUserAnswer(tvWordEnd.getText().toString().concat(",").concat(tvWordAbove.getText().toString()));
                    }
                    if (wordTest.getUserAnswer().equals(wordTest.getAnswer())) {
                        wordTest.setCorrect(true);
                    }
                    EventBus.getDefault().postSticky(wordTest);
                }
        }
    }

    /**
     * Plays the shake animation on the chosen wrong row.
     */
    private void shakeView(View v) {
        Animation shake = AnimationUtils.loadAnimation(hostActivity, R.anim.animal_shake);
        v.startAnimation(shake);
    }

    /**
     * 多选验证选项
     */
    private void checkAnswer(int id) {
        // The stored answer is trimmed and compared with the letters "A", "B" and "C".
        String answer = wordTest.getAnswer();
        answer = answer.trim();
        String answerA = wordTest.getAnswerA();
        String answerB = wordTest.getAnswerB();
        String answerC = wordTest.getAnswerC();
        // Example: the answer is " B " and A is tapped. The user answer becomes "A" and correct
        // becomes false. A gets a red border and text and is shaken, and B is marked green. If the
        // answer is not one of the three letters, the pick is marked wrong and no option turns
        // green.
        if (id == R.id.rl_optionA) {
            wordTest.setUserAnswer("A");
            if (answer.equals("A")) {//A对
                wordTest.setCorrect(true);
                optionARow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_green));
                tvOptionA.setTextColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
            } else {//A错
                wordTest.setCorrect(false);
                tvOptionA.setTextColor(AndroidUtils.getColor(R.color.line_border_red_color));
                optionARow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_red));

                if (answer.equals("B")) {
                    tvOptionB.setTextColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
                    optionBRow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_green));
                } else if (answer.equals("C")) {
                    tvOptionCText.setTextColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
                    optionCRow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_green));
                }
                shakeView(optionARow);
            }
        } else if (id == R.id.rl_optionB) {
            wordTest.setUserAnswer("B");
            if (answer.equals("B")) {//B对
                wordTest.setCorrect(true);
                tvOptionB.setTextColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
                optionBRow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_green));
            } else {//B错
                wordTest.setCorrect(false);
                tvOptionB.setTextColor(AndroidUtils.getColor(R.color.line_border_red_color));
                optionBRow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_red));
                if (answer.equals("A")) {
                    tvOptionA.setTextColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
                    optionARow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_green));
                } else if (answer.equals("C")) {
                    tvOptionCText.setTextColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
                    optionCRow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_green));
                }
                shakeView(optionBRow);
            }
        } else if (id == R.id.rl_optionC) {
            wordTest.setUserAnswer("C");
            if (answer.equals("C")) {//C对
                wordTest.setCorrect(true);
                tvOptionCText.setTextColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
                optionCRow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_green));
            } else {//C错
                wordTest.setCorrect(false);
                tvOptionCText.setTextColor(AndroidUtils.getColor(R.color.line_border_red_color));
                optionCRow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_red));
                if (answer.equals("A")) {
                    tvOptionA.setTextColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
                    optionARow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_green));
                } else if (answer.equals("B")) {
                    tvOptionB.setTextColor(AndroidUtils.getColor(R.color.line_border_app_theme_color));
                    optionBRow.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_border_green));
                }
                shakeView(optionCRow);
            }
        }
        // Every graded pick, right or wrong, posts the WordTest.
        EventBus.getDefault().postSticky(wordTest);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void playWordPerform(WordPlaybackEvent action) {
        // The sticky event is removed so it is handled once rather than redelivered to later
        // subscribers. The null checks cover question types whose layouts have no volume views.
        EventBus.getDefault().removeStickyEvent(action);
        switch (action.actionType) {
            case 0:
                if (volumeEnView != null) {
                    volumeEnView.playAnimation(200);
                }
                break;
            case 1:
                if (volumeUsaView != null) {
                    volumeUsaView.playAnimation(200);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // When the page becomes visible again, types 1, 3 and 4 repost event code 0. questionType
        // stays 0 until loadTest runs, so nothing is posted before the question is rendered.
        if (questionType == 1 || questionType == 3 || questionType == 4) {
            EventBus.getDefault().postSticky(new WordTestEvent(0, position));
        }
    }
}
