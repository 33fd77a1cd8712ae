/*
 * Shows the scored result of one answered speaking question in one of three layouts, chosen by the
 * part type extra. Part 1 is read-aloud, with per-word coloured original text and three
 * sub-scores. Part 2 is role-play, with three ask blocks and five question blocks. Part 3 is
 * retelling, which reuses the read-aloud block without the sub-score row. initEvents reads the
 * intent and arranges the layout, then onLoadComplete broadcasts refresh events and asks one of
 * two presenters for the result, which arrives in showResult and fills the views and the
 * audioPaths map. onClick turns each tap into an audio index, and playAudio, startPlayer and
 * resetPlayIcon share playingIndex and one AudioPlayer, so a single clip plays and its indicator
 * is reset when it stops.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.view.VoiceLayoutView;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.ListenTalkResultInfo;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.RefreshEvent;
import com.wh.listen.talk.bean.ScoreJsonBean;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.io.TalkPathHelper;
import com.wh.listen.talk.pro.presenter.ListenTalkPartPresenter;
import com.wh.listen.talk.pro.presenter.TalkPresenter;
import com.wh.listen.talk.pro.view.ListenTalkEventView;
import com.wh.listen.talk.pro.view.ListenTalkPartView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试题作答结果页面
 */
public class QuestionResultActivity extends BaseActivity implements ListenTalkEventView, ListenTalkPartView {


    /**
     * Path under filePath, set only for parts 2 and 3; it stays null for part 1.
     */
    private String partFilePath;
    /**
     * Folder for this part and question from TalkPathHelper; in test mode initEvents appends a
     * part-specific subfolder before any other path is derived from it.
     */
    private String filePath;
    /**
     * Part type text "1", "2" or "3". It selects the title, the layout, the audio index mapping
     * and the showResult branch; any other value skips every part branch and leaves the inflated
     * layout as it is.
     */
    private String partType;
    /**
     * Rating text from the intent; initEvents parses it with Float.valueOf when it is non-empty,
     * so it must then be numeric.
     */
    private String userLevel;
    private String questionCode;
    private String questionTitle;
    /**
     * Total score text. initEvents shows it raw, onLoadComplete passes it to buildResult, and
     * showResult replaces it with its formatted form, so it must be numeric text by then.
     */
    private String fullScore;
    /**
     * A non-empty answerCode together with a non-empty workId makes onLoadComplete fetch the
     * stored answer through the talk presenter instead of building the result locally.
     */
    private String answerCode;
    /**
     * A non-empty workId also triggers the sticky homework refresh event in onLoadComplete.
     */
    private String workId;

    private ConstraintLayout backButtonLayout;
    private TextView titleView;
    private ConstraintLayout toolbarLayout;
    private View toolbarLine;
    private ImageView backImage;
    private ImageView audioButton;
    private VoiceLayoutView mainVoiceLayout;
    private TextView originalText;
    private LinearLayout scoreContainer;
    private LinearLayout scoreTopLayout;
    private TextView scoreView;
    private TextView allScoreView;
    private SimpleRatingBar ratingBar;
    private TextView pronView;
    private TextView fluencyView;
    private TextView integrityView;
    private RelativeLayout partALayout;
    private RelativeLayout partBLayout;
    private TextView partBOriginalText;
    private ImageButton partBAudioButton;
    /**
     * The single player instance; releasePlayer and onDestroy set it back to null, and startPlayer
     * creates a new one for every clip.
     */
    private AudioPlayer mediaPlayer;
    private VoiceLayoutView askOneVoiceLayout;
    private ImageButton askOneAudioButton;
    private TextView askOneContent;
    private TextView askOneResult;
    private VoiceLayoutView askTwoVoiceLayout;
    private ImageButton askTwoAudioButton;
    private TextView askTwoContent;
    private TextView askTwoResult;
    private VoiceLayoutView askThreeVoiceLayout;
    private ImageButton askThreeAudioButton;
    private TextView askThreeContent;
    private TextView askThreeResult;
    private VoiceLayoutView questionOneVoiceLayout;
    private ImageButton questionOneAudioButton;
    private TextView questionOneContent;
    private TextView questionOneResult;
    private VoiceLayoutView questionTwoVoiceLayout;
    private ImageButton questionTwoAudioButton;
    private TextView questionTwoContent;
    private TextView questionTwoResult;
    private VoiceLayoutView questionThreeVoiceLayout;
    private ImageButton questionThreeAudioButton;
    private TextView questionThreeContent;
    private TextView questionThreeResult;
    private VoiceLayoutView questionFourVoiceLayout;
    private ImageButton questionFourAudioButton;
    private TextView questionFourContent;
    private TextView questionFourResult;
    private VoiceLayoutView questionFiveVoiceLayout;
    private ImageButton questionFiveAudioButton;
    private TextView questionFiveContent;
    private TextView questionFiveResult;

    /**
     * Clip paths keyed by the indices that onClick passes to playAudio. Parts 1 and 3 use 0 for
     * the result audio and 1 for the recording. Part 2 uses 0 for the overall audio, and for
     * question q from 0 to 7 it uses 3q+1 for question audio, 3q+2 for the recording and 3q+3 for
     * answer audio. Question q=3 therefore gets 10, 11 and 12.
     */
    private Map<Integer, String> audioPaths = new HashMap<>();
    /**
     * 正在播放的音频 ID
     */
    private int playingIndex = -1;
    private List<QuestionInfo.PartInfo> partInfoList = new ArrayList<>();
    /**
     * "1" marks test mode: filePath then points to a part subfolder, and the flag is passed on to
     * buildResult.
     */
    private String isTest;

    /**
     * Title views that showResult fills in part 2 with each item's score over its full score.
     */
    private TextView askOneTitleView;
    private TextView askTwoTitleView;
    private TextView askThreeTitleView;
    private TextView questionOneTitleView;
    private TextView questionTwoTitleView;
    private TextView questionThreeTitleView;
    private TextView questionFourTitleView;
    private TextView questionFiveTitleView;


    /**
     * Binds every view and routes the back area, all audio buttons and all voice layouts to
     * onClick. initEvents writes to ratingBar, allScoreView and the layout blocks, so it depends
     * on these bindings being made first.
     */
    @Override
    protected void initViews() {
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);
        originalText = findViewById(R.id.tvOriginal);
        backImage = findViewById(R.id.toolbarImageBack);
        audioButton = findViewById(R.id.btnAudio);
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        mainVoiceLayout = findViewById(R.id.rlAudioButton);
        scoreContainer = findViewById(R.id.llScoreContainer);
        scoreTopLayout = findViewById(R.id.llScoreTop);
        scoreView = findViewById(R.id.tvScore);
        allScoreView = findViewById(R.id.tvAllScore);
        ratingBar = findViewById(R.id.rattingView);
        pronView = findViewById(R.id.tvPron);
        fluencyView = findViewById(R.id.tvFluency);
        integrityView = findViewById(R.id.tvIntegrity);
        partALayout = findViewById(R.id.rlPartA);
        partBLayout = findViewById(R.id.rlPartB);

        partBOriginalText = findViewById(R.id.tvPartBOriginal);
        partBAudioButton = findViewById(R.id.btnPartBAudio);

        askOneTitleView = findViewById(R.id.tvAskOne);
        askOneVoiceLayout = findViewById(R.id.rlPartBAskOneAudioButton);
        askOneAudioButton = findViewById(R.id.btnAskOneAudio);
        askOneContent = findViewById(R.id.tvAskOneContent);
        askOneResult = findViewById(R.id.tvAskOneResult);

        askTwoTitleView = findViewById(R.id.tvAskTwo);
        askTwoVoiceLayout = findViewById(R.id.rlPartBAskTwoAudioButton);
        askTwoAudioButton = findViewById(R.id.btnAskTwoAudio);
        askTwoContent = findViewById(R.id.tvAskTwoContent);
        askTwoResult = findViewById(R.id.tvAskTwoResult);

        askThreeTitleView = findViewById(R.id.tvAskThree);
        askThreeVoiceLayout = findViewById(R.id.rlPartBAskThreeAudioButton);
        askThreeAudioButton = findViewById(R.id.btnAskThreeAudio);
        askThreeContent = findViewById(R.id.tvAskThreeContent);
        askThreeResult = findViewById(R.id.tvAskThreeResult);

        questionOneTitleView = findViewById(R.id.tvQuestionOne);
        questionOneVoiceLayout = findViewById(R.id.rlPartBQuestionOneAudioButton);
        questionOneAudioButton = findViewById(R.id.btnQuestionOneAudio);
        questionOneContent = findViewById(R.id.tvQuestionOneContent);
        questionOneResult = findViewById(R.id.tvQuestionOneResult);

        questionTwoTitleView = findViewById(R.id.tvQuestionTwo);
        questionTwoVoiceLayout = findViewById(R.id.rlPartBQuestionTwoAudioButton);
        questionTwoAudioButton = findViewById(R.id.btnQuestionTwoAudio);
        questionTwoContent = findViewById(R.id.tvQuestionTwoContent);
        questionTwoResult = findViewById(R.id.tvQuestionTwoResult);

        questionThreeTitleView = findViewById(R.id.tvQuestionThree);
        questionThreeVoiceLayout = findViewById(R.id.rlPartBQuestionThreeAudioButton);
        questionThreeAudioButton = findViewById(R.id.btnQuestionThreeAudio);
        questionThreeContent = findViewById(R.id.tvQuestionThreeContent);
        questionThreeResult = findViewById(R.id.tvQuestionThreeResult);

        questionFourTitleView = findViewById(R.id.tvQuestionFour);
        questionFourVoiceLayout = findViewById(R.id.rlPartBQuestionFourAudioButton);
        questionFourAudioButton = findViewById(R.id.btnQuestionFourAudio);
        questionFourContent = findViewById(R.id.tvQuestionFourContent);
        questionFourResult = findViewById(R.id.tvQuestionFourResult);

        questionFiveTitleView = findViewById(R.id.tvQuestionFive);
        questionFiveVoiceLayout = findViewById(R.id.rlPartBQuestionFiveAudioButton);
        questionFiveAudioButton = findViewById(R.id.btnQuestionFiveAudio);
        questionFiveContent = findViewById(R.id.tvQuestionFiveContent);
        questionFiveResult = findViewById(R.id.tvQuestionFiveResult);

        // Each view's id is what onClick switches on, so a control added here also needs a branch
        // there and an audioPaths index.
        backButtonLayout.setOnClickListener(this);
        mainVoiceLayout.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        partBAudioButton.setOnClickListener(this);

        askOneAudioButton.setOnClickListener(this);
        askTwoAudioButton.setOnClickListener(this);
        askThreeAudioButton.setOnClickListener(this);

        questionOneAudioButton.setOnClickListener(this);
        questionTwoAudioButton.setOnClickListener(this);
        questionThreeAudioButton.setOnClickListener(this);
        questionFourAudioButton.setOnClickListener(this);
        questionFiveAudioButton.setOnClickListener(this);

        askOneVoiceLayout.setOnClickListener(this);
        askTwoVoiceLayout.setOnClickListener(this);
        askThreeVoiceLayout.setOnClickListener(this);

        questionOneVoiceLayout.setOnClickListener(this);
        questionTwoVoiceLayout.setOnClickListener(this);
        questionThreeVoiceLayout.setOnClickListener(this);
        questionFourVoiceLayout.setOnClickListener(this);
        questionFiveVoiceLayout.setOnClickListener(this);

        // The rating bar only displays a level. Clicks are disabled, and the touch listener
        // returns true, which consumes every touch so the stars cannot be dragged.
        ratingBar.setClickable(false);
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Tells other screens to refresh, clears the saved in-progress answer for this question, and
     * then starts loading the result by one of two routes.
     */
    @Override
    protected void onLoadComplete() {
        // postSticky keeps the last homework refresh event for subscribers that register after
        // this point.
        if (!TextUtils.isEmpty(workId)) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new RefreshHomeworkEvent(1));
        }
        // Both RefreshEvent codes are always posted, whether or not the question belongs to a
        // work.
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent(2));
        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent(1));
        // Removes the stored progress for this question, keyed by the progress key followed by
        // questionCode; concat needs questionCode to be non-null.
        SpUtils.remove(TalkConstants.MODULE_NAME, TalkConstants.ANSWER_PROGRESS_KEY.concat(questionCode));
        // Only when both answerCode and workId are present is the saved answer fetched. Otherwise
        // the part presenter builds the result from answerInfo, with an empty record dir and no
        // question info.
        if (!TextUtils.isEmpty(answerCode) && !TextUtils.isEmpty(workId)) {
            talkPresenter.fetch(cachedValue, answerCode, userId);
        } else {
            listenPresenter.buildResult(isTest, partType, questionCode, answerInfo, fullScore, "", null);
        }
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    /**
     * Lays the status bar over the toolbar and tints it with the app main colour.
     */
    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        immersionBar.titleBar(R.id.toolbar).statusBarColor(R.color.app_main_color).init();
    }

    /**
     * Reads the launch extras, resolves the recording folder and adapts the title and layout to
     * the part type. It only prepares the views; loading starts in onLoadComplete.
     */
    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        partType = intent.getStringExtra("QPart");
        questionCode = intent.getStringExtra("QCode");
        questionTitle = intent.getStringExtra("QTitle");
        userLevel = intent.getStringExtra("UserLevel");
        fullScore = intent.getStringExtra("FullScore");
        // workId, answerCode and answerInfo decide which loading route onLoadComplete takes and
        // what data it passes.
        workId = (intent.getStringExtra("WorkID"));
        answerCode = (intent.getStringExtra("AnswerCode"));
        answerInfo = (intent.getStringExtra("AnswerInfo"));
        isTest = (intent.getStringExtra("IsTest"));

        // Base folder for this part and question; the test-mode step below may extend it before
        // partFilePath is built from it.
        filePath = TalkPathHelper.getFilePath(partType, questionCode);
        if (!TextUtils.isEmpty(userLevel)) {
            // Float.valueOf throws on non-numeric text, so only a non-empty level is parsed.
            Float rate = Float.valueOf(userLevel);
            ratingBar.setRating(rate);
        }

        // Example: partType "2" with isTest "1" gives base, separator, PART_B_NAME, and
        // partFilePath then appends PART_B_QUESTION1_FILE under that folder.
        if ("1".equals(isTest)) {
            //考试的时候保存的录音和文件路径不一样
            if ("1".equals(partType)) {
                filePath = filePath.concat(File.separator).concat(TalkConstants.PART_A_NAME);
            } else if ("2".equals(partType)) {
                filePath = filePath.concat(File.separator).concat(TalkConstants.PART_B_NAME);
            } else if ("3".equals(partType)) {
                filePath = filePath.concat(File.separator).concat(TalkConstants.PART_C_NAME);
            }
        }
        // Shows the raw total first; showResult later replaces it with the formatted value.
        allScoreView.setText(fullScore);

        // Part 1 shows the sub-score row and uses a taller top score area (x110) than parts 2 and
        // 3 (x70).
        if ("1".equals(partType)) {
            titleView.setText("模仿朗读");
            scoreContainer.setVisibility(View.VISIBLE);
            scoreTopLayout.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.x110);
            scoreTopLayout.requestLayout();
            partALayout.setVisibility(View.VISIBLE);
            partBLayout.setVisibility(View.GONE);
        } else if ("2".equals(partType)) {
            titleView.setText("角色扮演");
            // Role-play hides the sub-score row and swaps the read-aloud block for the eight-item
            // part B block.
            partFilePath = filePath.concat(File.separator).concat(TalkConstants.PART_B_QUESTION1_FILE);

            scoreContainer.setVisibility(View.GONE);
            scoreTopLayout.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.x70);
            scoreTopLayout.requestLayout();
            partBLayout.setVisibility(View.VISIBLE);
            partALayout.setVisibility(View.GONE);
        } else if ("3".equals(partType)) {
            titleView.setText("故事复述");
            partFilePath = filePath.concat(File.separator).concat(TalkConstants.PART_C_RECORD_FILE);
            scoreContainer.setVisibility(View.GONE);
            scoreTopLayout.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.x70);
            scoreTopLayout.requestLayout();
            partBLayout.setVisibility(View.GONE);
            // Retelling reuses the read-aloud block. The next statement casts its layout params to
            // RelativeLayout's, so that block must sit in a RelativeLayout, and it adds a small
            // top margin.
            partALayout.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) partALayout.getLayoutParams()).topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            partALayout.requestLayout();
        }

        // The toolbar, its divider, title and back icon are recoloured for every part type, after
        // the part-specific layout.
        toolbarLayout.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
        toolbarLine.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color));
        titleView.setTextColor(AndroidUtils.getColor(R.color.white));
        backImage.setImageResource(R.drawable.ic_white_back);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_result;
    }

    private ListenTalkPartPresenter listenPresenter;
    private TalkPresenter talkPresenter;

    /**
     * Both presenters report back to this activity, which implements both of their view
     * interfaces. onLoadComplete and the record callbacks call them, so they must exist before
     * those run.
     */
    @Override
    protected void createPresenters() {
        listenPresenter = new ListenTalkPartPresenter(this);
        listenPresenter.setTitle(getClass().getName());
        attachPresenter(listenPresenter, this);

        talkPresenter = new TalkPresenter(this);
        talkPresenter.setTitle(getClass().getName());
        attachPresenter(talkPresenter, this);
    }

    /**
     * Maps each clickable view to an audioPaths index. In parts 1 and 3, the play button gives 0
     * (result audio) and the voice layout gives 1 (recording). In part 2, the top button gives 0;
     * the ask buttons give their answer audio (3, 6, 9); the question buttons give their question
     * audio (10 to 22 in steps of 3); the voice layouts give recordings (2, 5, 8, then 11 to 23).
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (v.getId() == R.id.rlAudioButton) {
            playAudio(1);
        } else if (v.getId() == R.id.btnAudio) {
            playAudio(0);
        } else if (v.getId() == R.id.btnPartBAudio) {
            playAudio(0);
        } else if (v.getId() == R.id.btnAskOneAudio) {
            playAudio(3);
        } else if (v.getId() == R.id.btnAskTwoAudio) {
            playAudio(6);
        } else if (v.getId() == R.id.btnAskThreeAudio) {
            playAudio(9);
        } else if (v.getId() == R.id.rlPartBAskOneAudioButton) {
            playAudio(2);
        } else if (v.getId() == R.id.rlPartBAskTwoAudioButton) {
            playAudio(5);
        } else if (v.getId() == R.id.rlPartBAskThreeAudioButton) {
            playAudio(8);
        } else if (v.getId() == R.id.btnQuestionOneAudio) {
            playAudio(10);
        } else if (v.getId() == R.id.btnQuestionTwoAudio) {
            playAudio(13);
        } else if (v.getId() == R.id.btnQuestionThreeAudio) {
            playAudio(16);
        } else if (v.getId() == R.id.btnQuestionFourAudio) {
            playAudio(19);
        } else if (v.getId() == R.id.btnQuestionFiveAudio) {
            playAudio(22);
        } else if (v.getId() == R.id.rlPartBQuestionOneAudioButton) {
            playAudio(11);
        } else if (v.getId() == R.id.rlPartBQuestionTwoAudioButton) {
            playAudio(14);
        } else if (v.getId() == R.id.rlPartBQuestionThreeAudioButton) {
            playAudio(17);
        } else if (v.getId() == R.id.rlPartBQuestionFourAudioButton) {
            playAudio(20);
        } else if (v.getId() == R.id.rlPartBQuestionFiveAudioButton) {
            playAudio(23);
        }
    }

    /**
     * Resets and releases the player and clears the field, so the next startPlayer builds a fresh
     * instance. It does nothing when no player exists.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds a new player for one clip. Paths that ApiUrls.isHttpUrl accepts are parsed as URIs;
     * anything else is treated as a local file path. Playback starts once asynchronous preparation
     * finishes.
     */
    private void startPlayer(String filePath) {
        mediaPlayer = new AudioPlayer(this);

        if (ApiUrls.isHttpUrl(filePath)) {
            mediaPlayer.setDataSource(Uri.parse(filePath));
        } else {
            mediaPlayer.setDataSource(Uri.fromFile(new File(filePath)));
        }
        mediaPlayer.setOnPreparedListener(new com.devbrackets.android.exomedia.listener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Playback starts only from the prepared callback, because prepareAsync returns
                // before the source is ready.
                mediaPlayer.start();
            }
        });
        // On completion, the indicator for the index still held in playingIndex is reset before
        // playingIndex is cleared, because resetPlayIcon needs that index to find the view.
        mediaPlayer.setOnCompletionListener(new com.devbrackets.android.exomedia.listener.OnCompletionListener() {
            @Override
            public void onCompletion() {
                resetPlayIcon(playingIndex);
                playingIndex = -1;
                releasePlayer();
            }
        });
        // Preparation is requested last, so both listeners are attached before it can finish.
        mediaPlayer.prepareAsync();
    }

    /**
     * Toggles playback for an audioPaths index; playingIndex -1 means nothing is playing. Tapping
     * the playing index stops it. For any other index, the path is checked, the old clip is
     * released and its indicator reset, the new indicator is set, and the clip starts. Part 2
     * example: with 2 playing, tapping 3 stops the ask-one recording animation, shows the
     * play-state image on the ask-one answer button, sets playingIndex to 3 and plays that clip.
     */
    private void playAudio(int index) {
        final String filePath;
        // A second tap on the playing control stops it: the player is released, playingIndex is
        // cleared and the indicator is reset, so the next tap starts the clip again.
        if (index == playingIndex) {
            releasePlayer();
            playingIndex = -1;
            resetPlayIcon(index);
        } else {
            // An index that showResult has not filled, or filled with null or empty text, fails
            // the next check.
            filePath = audioPaths.get(index);
            // On a missing path the message is shown and the method returns before anything is
            // released, so the current clip keeps playing.
            if (filePath == null || TextUtils.isEmpty(filePath)) {
                showMessage((StateValue) null, "音频文件为空！");
                return;
            } else if (!ApiUrls.isHttpUrl(filePath) && !new File(filePath).exists()) {
                showMessage((StateValue) null, "音频不存在！");
                return;
            } else {
                // The current clip is released only after the new path has passed both checks.
                releasePlayer();
            }
            //释放上次动画
            if ("1".equals(partType) || "3".equals(partType)) {
                if (index == 0) {
                    mainVoiceLayout.stopAnimation();
                    audioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                } else if (index == 1) {
                    audioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    mainVoiceLayout.startAnimation();
                }
            } else if ("2".equals(partType)) {
                // Part 2 first resets the indicator of the clip being replaced. Recording indices
                // stop their voice-layout animation, and button indices return to the stop image,
                // as resetPlayIcon does.
                if (this.playingIndex == 0) {
                    partBAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                } else if (this.playingIndex == 2) {
                    askOneVoiceLayout.stopAnimation();
                } else if (this.playingIndex == 3) {
                    askOneAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                } else if (this.playingIndex == 5) {
                    askTwoVoiceLayout.stopAnimation();
                } else if (this.playingIndex == 6) {
                    askTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                } else if (this.playingIndex == 8) {
                    askThreeVoiceLayout.stopAnimation();
                } else if (this.playingIndex == 9) {
                    askThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                } else if (this.playingIndex == 11) {
                    questionOneVoiceLayout.stopAnimation();
                } else if (this.playingIndex == 10) {
                    questionOneAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                } else if (this.playingIndex == 14) {
                    questionTwoVoiceLayout.stopAnimation();
                } else if (this.playingIndex == 13) {
                    questionTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                } else if (this.playingIndex == 17) {
                    questionThreeVoiceLayout.stopAnimation();
                } else if (this.playingIndex == 16) {
                    questionThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                } else if (this.playingIndex == 20) {
                    questionFourVoiceLayout.stopAnimation();
                } else if (this.playingIndex == 19) {
                    questionFourAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                } else if (this.playingIndex == 23) {
                    questionFiveVoiceLayout.stopAnimation();
                } else if (this.playingIndex == 22) {
                    questionFiveAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                }


                // Then marks the new index: recording indices start their voice-layout animation,
                // and button indices show the play-state image.
                if (index == 0) {
                    partBAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                } else if (index == 2) {
                    askOneVoiceLayout.startAnimation();
                } else if (index == 3) {
                    askOneAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                } else if (index == 5) {
                    askTwoVoiceLayout.startAnimation();
                } else if (index == 6) {
                    askTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                } else if (index == 8) {
                    askThreeVoiceLayout.startAnimation();
                } else if (index == 9) {
                    askThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                } else if (index == 11) {
                    questionOneVoiceLayout.startAnimation();
                } else if (index == 10) {
                    questionOneAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                } else if (index == 14) {
                    questionTwoVoiceLayout.startAnimation();
                } else if (index == 13) {
                    questionTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                } else if (index == 17) {
                    questionThreeVoiceLayout.startAnimation();
                } else if (index == 16) {
                    questionThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                } else if (index == 20) {
                    questionFourVoiceLayout.startAnimation();
                } else if (index == 19) {
                    questionFourAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                } else if (index == 23) {
                    questionFiveVoiceLayout.startAnimation();
                } else if (index == 22) {
                    questionFiveAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                }
            }


            // playingIndex is set before startPlayer, so the completion listener resets the
            // indicator of this clip.
            playingIndex = index;
            startPlayer(filePath);
        }
    }

    /**
     * 释放资源后重置音频播放状态
     */
    private void resetPlayIcon(int index) {
        // Maps an index back to its view exactly as playAudio does, so both index tables and
        // onClick must change together when a control is added.
        if ("1".equals(partType) || "3".equals(partType)) {
            if (index == 0) {
                audioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 1) {
                mainVoiceLayout.stopAnimation();
            }
        } else if ("2".equals(partType)) {
            if (index == 0) {
                partBAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 2) {
                askOneVoiceLayout.stopAnimation();
            } else if (index == 3) {
                askOneAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 5) {
                askTwoVoiceLayout.stopAnimation();
            } else if (index == 6) {
                askTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 8) {
                askThreeVoiceLayout.stopAnimation();
            } else if (index == 9) {
                askThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 11) {
                questionOneVoiceLayout.stopAnimation();
            } else if (index == 10) {
                questionOneAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 14) {
                questionTwoVoiceLayout.stopAnimation();
            } else if (index == 13) {
                questionTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 17) {
                questionThreeVoiceLayout.stopAnimation();
            } else if (index == 16) {
                questionThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 20) {
                questionFourVoiceLayout.stopAnimation();
            } else if (index == 19) {
                questionFourAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 23) {
                questionFiveVoiceLayout.stopAnimation();
            } else if (index == 22) {
                questionFiveAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            }
        }
    }

    @Override
    public void showData(List<QuestionInfo.PartInfo> partInfos) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void loadUserInfo() {

    }

    @Override
    public void hideListLoading() {

    }

    /**
     * The presenters' loading state is shown with the base activity's loading indicator;
     * hideLoading below stops it.
     */
    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void onRetry() {

    }

    /**
     * Fills the page from a result. It formats the total and the score, sets the rating, then runs
     * the branch for the part type, which also fills audioPaths for playback. fullScore, the part
     * 1 sub-scores and the part 2 per-item scores must be numeric text, or Double.valueOf throws.
     */
    @Override
    public void showResult(ListenTalkResultInfo result) {
        // The field is replaced by its formatted text, so any later read sees the formatted value.
        fullScore = NumberFormatUtils.formatTwoDecimals(Double.valueOf(fullScore));
        allScoreView.setText(fullScore);
        // An empty score is shown as 0 rather than parsed.
        if (TextUtils.isEmpty(result.getScore())) {
            scoreView.setText("0");
        } else {
            String score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(result.getScore()));
            scoreView.setText(score);
        }
        // The rating is updated only when the result carries a level; otherwise the value set from
        // the intent stays.
        String rate = result.getsLevel();
        if (!TextUtils.isEmpty(rate)) {
            ratingBar.setRating(Float.valueOf(rate));
        }

        if ("1".equals(partType)) {
            String orginalText = result.getOrginalText();
            // Each dash is swapped one character for one, so the text length does not change and
            // the word offsets below still line up.
            orginalText = orginalText.replaceAll("—", "-");
            SpannableString sp = new SpannableString(orginalText);
            ListenTalkResultInfo.Question question = result.getQuestionList().get(0);
            // The word scoring detail is URL-decoded JSON: an array of sentence objects, each with
            // a words array whose entries carry score, beginindex and an inclusive endindex.
            String details = question.getDetails();
            if (!TextUtils.isEmpty(details)) {
                details = TextFormatUtils.decodeUrl(details);
                try {
                    JSONArray array = new JSONArray(details);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jb = array.getJSONObject(i);
                        JSONArray words = jb.getJSONArray("words");
                        for (int j = 0; j < words.length(); j++) {
                            JSONObject word = words.getJSONObject(j);

                            double score = word.getDouble("score");

                            int start = word.getInt("beginindex");
                            int end = word.getInt("endindex");

                            // Colour bands: above 80 is the main colour, above 50 up to 80 is
                            // yellow, and 50 or below is red. A word scored 80 is yellow, and one
                            // scored 50 is red.
                            int color = AndroidUtils.getColor(R.color.color_red_ff5959);
                            if (score > 80) {
                                color = AndroidUtils.getColor(R.color.app_main_color);
                            } else if (score > 50) {
                                color = AndroidUtils.getColor(R.color.yellow_bg_color_ff9c00);
                            }
                            // endindex is inclusive, hence end + 1: a word at offsets 0 to 4
                            // colours five characters.
                            sp.setSpan(new ForegroundColorSpan(color), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    originalText.setText(sp);
                } catch (Exception e) {
                    e.printStackTrace();
                    originalText.setText(orginalText);
                }
            } else {
                originalText.setText(orginalText);
            }

            String pron = result.getPron();
            String fluencyStr = result.getFluency();
            String integrityStr = result.getIntegrity();

            // The three sub-scores are parsed without an emptiness check, so they must be present
            // and numeric.
            pron = NumberFormatUtils.formatTwoDecimals(Double.valueOf(pron));
            fluencyStr = NumberFormatUtils.formatTwoDecimals(Double.valueOf(fluencyStr));
            integrityStr = NumberFormatUtils.formatTwoDecimals(Double.valueOf(integrityStr));

            pronView.setText(pron);
            fluencyView.setText(fluencyStr);
            integrityView.setText(integrityStr);

            // waveTimes gives the recording length shown on the voice layout; when it is empty, no
            // length is set.
            String waveTimes = result.getWaveTimes();
            if (!TextUtils.isEmpty(waveTimes)) {
                long time = Long.valueOf(waveTimes);
                mainVoiceLayout.setVoiceTime(time);
            }

            String recordAudio = question.getRecordAudio();
            // Index 0 is the result's audio path and index 1 the first question's recording,
            // matching the play button and voice layout in onClick.
            audioPaths.put(0, result.getAudioPath());
            audioPaths.put(1, recordAudio);

            System.out.println(recordAudio);
        } else if ("2".equals(partType)) {
            // Role-play shows the passage above the eight items.
            partBOriginalText.setText(result.getOrginalText());
            List<ListenTalkResultInfo.Question> questions = result.getQuestionList();
            // The first three entries are asks: they show the Chinese question and the spoken
            // answer, with the English question text as the reference. Entries 3 to 7 show the
            // English question, with the answer text as the reference. Entries beyond index 7 are
            // not displayed.
            for (int i = 0; i < questions.size(); i++) {
                ListenTalkResultInfo.Question question = questions.get(i);
                if (i < 3) {
                    String questionCHText = question.getQuestionCHText();
                    String questionENGText = question.getQuestionENGText();
                    String answer = question.getAnswerENGText();
                    if (i == 0) {
                        // concat throws if any of these texts is null, so each ask needs its
                        // Chinese text, English text and answer.
                        askOneContent.setText("问题：".concat(questionCHText.concat("\n").concat("回答：").concat(answer)));
                        askOneResult.setText("参考答案：".concat(questionENGText));

                        String waveTimes = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimes)) {
                            long time = Long.valueOf(waveTimes);
                            askOneVoiceLayout.setVoiceTime(time);
                        }
                    } else if (i == 1) {
                        askTwoContent.setText("问题：".concat(questionCHText.concat("\n").concat("回答：").concat(answer)));
                        askTwoResult.setText("参考答案：".concat(questionENGText));

                        String waveTimes = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimes)) {
                            long time = Long.valueOf(waveTimes);
                            askTwoVoiceLayout.setVoiceTime(time);
                        }
                    } else {
                        askThreeContent.setText("问题：".concat(questionCHText.concat("\n").concat("回答：").concat(answer)));
                        askThreeResult.setText("参考答案：".concat(questionENGText));

                        String waveTimes = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimes)) {
                            long time = Long.valueOf(waveTimes);
                            askThreeVoiceLayout.setVoiceTime(time);
                        }
                    }

                } else {
                    String questionENGText = question.getQuestionENGText();
                    String answer = question.getAnswerENGText();
                    if (i == 3) {
                        questionOneContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionOneResult.setText("参考答案：".concat(answer));

                        String waveTimes = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimes)) {
                            long time = Long.valueOf(waveTimes);
                            questionOneVoiceLayout.setVoiceTime(time);
                        }
                    } else if (i == 4) {
                        questionTwoContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionTwoResult.setText("参考答案：".concat(answer));

                        String waveTimes = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimes)) {
                            long time = Long.valueOf(waveTimes);
                            questionTwoVoiceLayout.setVoiceTime(time);
                        }
                    } else if (i == 5) {
                        questionThreeContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionThreeResult.setText("参考答案：".concat(answer));
                        String waveTimes = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimes)) {
                            long time = Long.valueOf(waveTimes);
                            questionThreeVoiceLayout.setVoiceTime(time);
                        }
                    } else if (i == 6) {
                        questionFourContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionFourResult.setText("参考答案：".concat(answer));

                        String waveTimes = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimes)) {
                            long time = Long.valueOf(waveTimes);
                            questionFourVoiceLayout.setVoiceTime(time);
                        }
                    } else if (i == 7) {
                        questionFiveContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionFiveResult.setText("参考答案：".concat(answer));

                        String waveTimes = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimes)) {
                            long time = Long.valueOf(waveTimes);
                            questionFiveVoiceLayout.setVoiceTime(time);
                        }
                    }
                }

            }

            // Unlike the loop above, these titles read entries 0 to 7 directly, so part 2 needs at
            // least eight questions or get throws.
            String score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(0).getScore()));
            // This local shadows the field, so the field keeps the overall total formatted at the
            // top of the method.
            String fullScore = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(0).getFullScore()));
            askOneTitleView.setText("1、(得分：" + score + "分/" + fullScore + "分)");
            score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(1).getScore()));
            fullScore = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(1).getFullScore()));
            askTwoTitleView.setText("2、(得分：" + score + "分/" + fullScore + "分)");
            score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(2).getScore()));
            fullScore = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(2).getFullScore()));
            askThreeTitleView.setText("3、(得分：" + score + "分/" + fullScore + "分)");

            score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(3).getScore()));
            fullScore = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(3).getFullScore()));
            questionOneTitleView.setText("1、(得分：" + score + "分/" + fullScore + "分)");

            score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(4).getScore()));
            fullScore = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(4).getFullScore()));
            questionTwoTitleView.setText("2、(得分：" + score + "分/" + fullScore + "分)");

            score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(5).getScore()));
            fullScore = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(5).getFullScore()));
            questionThreeTitleView.setText("3、(得分：" + score + "分/" + fullScore + "分)");

            score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(6).getScore()));
            fullScore = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(6).getFullScore()));
            questionFourTitleView.setText("4、(得分：" + score + "分/" + fullScore + "分)");

            score = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(7).getScore()));
            fullScore = NumberFormatUtils.formatTwoDecimals(Double.valueOf(questions.get(7).getFullScore()));
            questionFiveTitleView.setText("5、(得分：" + score + "分/" + fullScore + "分)");

            // Fills the part 2 index layout described at the field: 0 is the overall audio, and
            // question q fills 3q+1 to 3q+3, ending at 24 for q=7.
            String audioPath = result.getAudioPath();
            audioPaths.put(0, audioPath);
            questions = result.getQuestionList();
            audioPaths.put(1, questions.get(0).getQuestionAudio());
            audioPaths.put(2, questions.get(0).getRecordAudio());
            audioPaths.put(3, questions.get(0).getAnswerAudio());
            audioPaths.put(4, questions.get(1).getQuestionAudio());
            audioPaths.put(5, questions.get(1).getRecordAudio());
            audioPaths.put(6, questions.get(1).getAnswerAudio());
            audioPaths.put(7, questions.get(2).getQuestionAudio());
            audioPaths.put(8, questions.get(2).getRecordAudio());
            audioPaths.put(9, questions.get(2).getAnswerAudio());
            audioPaths.put(10, questions.get(3).getQuestionAudio());
            audioPaths.put(11, questions.get(3).getRecordAudio());
            audioPaths.put(12, questions.get(3).getAnswerAudio());
            audioPaths.put(13, questions.get(4).getQuestionAudio());
            audioPaths.put(14, questions.get(4).getRecordAudio());
            audioPaths.put(15, questions.get(4).getAnswerAudio());
            audioPaths.put(16, questions.get(5).getQuestionAudio());
            audioPaths.put(17, questions.get(5).getRecordAudio());
            audioPaths.put(18, questions.get(5).getAnswerAudio());
            audioPaths.put(19, questions.get(6).getQuestionAudio());
            audioPaths.put(20, questions.get(6).getRecordAudio());
            audioPaths.put(21, questions.get(6).getAnswerAudio());
            audioPaths.put(22, questions.get(7).getQuestionAudio());
            audioPaths.put(23, questions.get(7).getRecordAudio());
            audioPaths.put(24, questions.get(7).getAnswerAudio());
        } else if ("3".equals(partType)) {
            // Retelling shows plain original text, with no word colouring or sub-scores, but fills
            // indices 0 and 1 as part 1 does.
            String orginalText = result.getOrginalText();
            originalText.setText(orginalText);
            String waveTimes = result.getWaveTimes();
            if (!TextUtils.isEmpty(waveTimes)) {
                long time = Long.valueOf(waveTimes);
                mainVoiceLayout.setVoiceTime(time);
            }

            // Only the first question's recording is used; it becomes index 1 for the voice
            // layout.
            ListenTalkResultInfo.Question question = result.getQuestionList().get(0);
            String recordAudio = question.getRecordAudio();
            audioPaths.put(0, result.getAudioPath());
            audioPaths.put(1, recordAudio);

        }
    }

    @Override
    public void showScore(ScoreJsonBean bean, String audioPath) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    /**
     * Releases the player before the base class tears down, so a playing clip does not keep
     * running after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void setRecording(boolean isRecording) {

    }

    @Override
    public void onPlayStart(String url) {

    }

    /**
     * Set by onRecordSaved. showQuestion passes recordDir and answerInfo on to buildResult, and
     * answerInfo is also read from the intent in initEvents.
     */
    private String recordDir;
    private String recordFile;
    private String recordInfo;
    private String answerInfo;

    /**
     * Stores the saved answer and record location, then asks the part presenter to load the
     * question file, whose result comes back through showQuestion.
     */
    @Override
    public void onRecordSaved(String answerInfo, String recordInfo, String recordDir, String recordFile) {
        this.answerInfo = answerInfo;
        this.recordInfo = recordInfo;
        this.recordDir = recordDir;
        this.recordFile = recordFile;
        // recordDir and recordFile are joined without a separator, so recordDir must already end
        // with one if the path needs it.
        listenPresenter.loadQuestion(recordDir.concat(recordFile));
    }

    /**
     * Second step after onRecordSaved: it builds the result with the stored record dir and the
     * loaded question, whereas the local route in onLoadComplete passes an empty dir and no
     * question.
     */
    @Override
    public void showQuestion(QuestionInfo info) {
        listenPresenter.buildResult(isTest, partType, questionCode, answerInfo, fullScore, recordDir, info);
    }

    @Override
    public void onPlayStop(String url) {

    }
}
