/*
 * Runs one study session for a plan. It reads the plan id and jump type from the launching intent,
 * asks PlanRecordPresenter for the plan record, and pages through a ViewPager of word fragments
 * backed by a study id list and a review id list. The fragments post WordPerformEvent answers and
 * sound taps over EventBus, and this activity forwards them to the presenter. The presenter calls
 * back through the WordStudyView methods to load a word, advance the pager, open word details or
 * end the session. Each shown word resolves an English or US audio file and plays it on a single
 * MediaPlayer, repeating according to the user's sound settings.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.WordPerformEvent;
import com.gardavio.eng100.word.bean.event.WordPlaybackEvent;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.WordPerformPagerAdapter;
import com.gardavio.eng100.word.pro.presenter.PlanRecordPresenter;
import com.gardavio.eng100.word.pro.view.WordStudyView;
import com.xy.banner.BannerScroller;
import com.xy.banner.transformer.BackgroundToForegroundTransformer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordPerformActivity extends BaseActivity implements WordStudyView {

    private WordPerformPagerAdapter pagerAdapter; // 单词表演ViewPager适配器
    private PlanRecordPresenter presenter; // 执行任务学习记录presenter
    private BackWindowDialog windowDialog; // 退出提示弹窗

    /**
     * Read from the "planid" extra; sent with every presenter request that needs the plan and
     * passed on to the next screen.
     */
    private String planId = null; // 计划id
    /**
     * From the "type" extra, defaulting to WordUtils.TYPE_RECITE; forwarded unchanged to the test
     * or result screen and in UpdatePlanMain on exit.
     */
    private int actionType = 0; // Activity跳转标识
    private PlanInfo planInfo = null; // 学习计划对象
    private PlanRecord planRecord = null; // 学习记录
    /**
     * Pager index. Positions below studyWordIds.size() are looked up in the study list; the rest
     * are looked up in the review list at currentPosition - studyWordIds.size().
     */
    private int currentPosition = 0; // 当前学习word位置
    /**
     * 0 while studying and 1 while reviewing; set in showStudyResult and showStudyIndex and passed
     * to the mark calls.
     */
    private int playMode = 0; // 播放模式
    private int reserveIndex = 0;
    /**
     * Gate for answer events: cleared when an answer is forwarded, and set again only when the
     * presenter calls back, so a second tap before that callback is ignored.
     */
    private boolean awaitingNext = false; // 等待下一步
    /**
     * False from a page change until showStudyWord runs, so answers for a word not yet shown are
     * dropped.
     */
    private boolean wordLoaded = false; // 单词是否显示成功
    private List<Integer> reviewWordIds = new ArrayList<>(); // 待复习单词ID列表
    private List<Integer> studyWordIds = new ArrayList<>(); // 待学习单词ID列表
    private MediaPlayer mediaPlayer; // 媒体播放器
    /**
     * Counts auto-play starts of the current word and is compared with soundRepeatCount on each
     * completion.
     */
    private int playedRepeatCount = 0; // 已播放重复次数计数
    private boolean isPlaying; // 是否正在播放
    /**
     * Set by a manual sound tap. It lets prepare and start go ahead even with auto play off, and
     * it ends the repeat loop after one play.
     */
    private boolean stopRequested; // 是否停止播放请求中
    private Word currentWord = null;
    private File audioFile;
    private AudioPrepareHandler audioHandler; // 处理音频播放的handler
    /**
     * soundRepeatCount, soundType and autoPlay are filled from the user settings in
     * showStudySettings; soundType 0 selects the English audio file, and any other value selects
     * the US file.
     */
    private int soundRepeatCount = 0;
    private int soundType = 0;
    private boolean autoPlay = false;

    // view
    private TextView titleView;
    private RelativeLayout rootLayout;
    private NoScrollViewPager viewPager;
    private ProgressBar progressBar;
    private TextView studyCountView;
    private TextView reviewCountView;
    private TextView studyAllCountView;
    private TextView reviewAllCountView;
    private LinearLayout reviewContainer;
    private ConstraintLayout backLayout;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_perform;
    }

    @Override
    protected void initPresenter() {
        presenter = new PlanRecordPresenter(this);
        bindPresenter(presenter, this);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        backLayout.setOnClickListener(this);
        rootLayout = findViewById(R.id.rlContainer);
        viewPager = findViewById(R.id.viewPager);
        progressBar = findViewById(R.id.studyProgressBar);
        studyCountView = findViewById(R.id.tvStudyCurrentCount);
        reviewCountView = findViewById(R.id.tvReviewCurrentCount);
        studyAllCountView = findViewById(R.id.tvStudyAllCount);
        reviewAllCountView = findViewById(R.id.tvReviewAllCount);
        reviewContainer = findViewById(R.id.llReviewContainer);
        // Kept invisible until showStudyResult has filled the pager and counters and sets alpha
        // back to 1.
        rootLayout.setAlpha(0f);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Plan loading starts here, and the result arrives in showStudyResult.
        presenter.loadPlanRecord(cachedValue, planId);
    }

    @Override
    protected void initEvents() {
        Intent intent = this.getIntent();
        // A missing "planid" leaves planId null for the presenter.
        actionType = intent.getIntExtra("type", WordUtils.TYPE_RECITE);
        planId = intent.getStringExtra("planid");
        immersionBar.titleBar(R.id.toolbar).init();
        titleView.setText("");
        backLayout.setVisibility(View.VISIBLE);
        // 修改ViewPage切换速度
        setupPagerScroller();
        audioHandler = new AudioPrepareHandler();
        // Keeps up to three pages on each side alive, so neighbouring word fragments are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        viewPager.setPageTransformer(false,
                new BackgroundToForegroundTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change, including one made by setCurrentItem, stops the audio and
                // marks the new word as not shown before the presenter checks the position against
                // both list sizes.
                wordLoaded = false;
                currentPosition = position;
                releaseAudio();
                presenter.checkPlanProgress(studyWordIds.size(),
                        reviewWordIds.size(), currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        startLoading();
        // requestAudioFocus needs a listener object, so this one is created before loadUserInfo
        // uses it.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {
                // 音频焦点变化不做处理
            }
        };
        loadUserInfo();
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioManager audioManager;

    /**
     * Requests music audio focus. The focus listener ignores changes, and focus is given back when
     * the user confirms exit or the session completes.
     */
    private void loadUserInfo() {
        // Fetched again if abandonAudioFocus has cleared it.
        if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Request audio focus");
            int audioFocusResult = audioManager.requestAudioFocus(
                    audioFocusListener, android.media.AudioManager.STREAM_MUSIC,
                    android.media.AudioManager.AUDIOFOCUS_GAIN);
            // A refused request is only logged, and the session carries on.
            if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(simpleClassName,
                        "request audio focus fail. " + audioFocusResult);
            }
        }
    }

    /**
     * Clearing audioManager makes every later call from exit, session end or onDestroy do nothing.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Abandon audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * ViewPager 动画效果控制
     */
    private void setupPagerScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            BannerScroller mScroller = new BannerScroller(viewPager.getContext());
            mScroller.setDuration(500);
            scrollerField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void eventBusAction(WordPerformEvent ev) {
        switch (ev.actionType) {
            case 0:
                if (awaitingNext && wordLoaded) {
                    this.awaitingNext = false;
                    // Playback state is reset so the next word's audio starts from a fresh repeat
                    // count.
                    isPlaying = false;
                    playedRepeatCount = 0;
                    stopRequested = false;
                    presenter.markWordNotKnown(studyWordIds, reviewWordIds,
                            currentPosition, playMode, planRecord, planInfo);
                }
                break;
            case 1:
                if (awaitingNext && wordLoaded) {
                    this.awaitingNext = false;
                    isPlaying = false;
                    playedRepeatCount = 0;
                    stopRequested = false;
                    presenter.markWordKnown(studyWordIds, reviewWordIds,
                            currentPosition, playMode, planRecord, planInfo);
                }
                break;
            case 2:
                ++currentPosition;
                viewPager.setCurrentItem(currentPosition, false);
                updateProgress();
                break;
            case 3:
                // With a repeat count known, the tap plays at once and may open the download
                // screen for a missing file. Otherwise settings are loaded first, and
                // showStudySettings plays because stopRequested is now true.
                stopRequested = true;
                if (soundRepeatCount > 0) {
                    playOrDownloadAudio(true);
                } else {
                    presenter.loadUserSettings(cachedValue);
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id ==R.id.cons_toolbar_Back) {
            this.onBackPressed();
        }
    }


    @Override
    public void showStudyIndex(int index) {
        playMode = index;
        if (index == 0) {
            presenter.loadWord(studyWordIds.get(currentPosition));
        }else {
            presenter.loadWord(reviewWordIds.get(currentPosition - studyWordIds.size()));
        }
        releaseAudio();
    }

    @Override
    public void showStudyProgress(int count) {
        ++currentPosition;
        viewPager.setCurrentItem(currentPosition, false);
        updateProgress();
        awaitingNext = true;
    }

    /**
     * If the offset past the study list exceeds the bar's progress, the bar and study counter move
     * to that offset; otherwise the review counter shows currentPosition. For example, 5 study
     * ids, progress 2 and position 8 give offset 3 > 2, so the bar shows 3. At a position equal to
     * both sizes combined (15 for 5 + 10), the presenter checks for words still not known.
     */
    private void updateProgress() {
        if ((currentPosition - studyWordIds.size()) > this.progressBar.getProgress()) {
            this.progressBar.setProgress(currentPosition - studyWordIds.size());
            studyCountView.setText(String.valueOf(currentPosition - studyWordIds.size()));
        }else {
            reviewCountView.setText(String.valueOf(currentPosition));
        }
        if (currentPosition == (studyWordIds.size() + reviewWordIds.size())) {
            presenter.hasNotKnownWords(cachedValue, planId);
        }
    }

    @Override
    public void showStudyCount(int count) {
        Intent detailIntent = new Intent(context, WordDetailActivity.class);
        if (currentPosition < studyWordIds.size()) {
            detailIntent.putExtra("wordid", studyWordIds.get(currentPosition));
            detailIntent.putExtra("word", currentWord.getWord());
            detailIntent.putExtra("partOfSpeech", currentWord.getPart_Of_Speech());
            detailIntent.putExtra("chinese", currentWord.getChinese());
            detailIntent.putExtra("enPhoneticSymbol", currentWord.getEn_Phonetic_Symbol());
            detailIntent.putExtra("usPhoneticSymbol",currentWord.getUsa_Phonetic_Symbol());
        }else {
            detailIntent.putExtra("wordid", reviewWordIds.get(currentPosition - studyWordIds.size()));
            detailIntent.putExtra("word", currentWord.getWord());
            detailIntent.putExtra("partOfSpeech", currentWord.getPart_Of_Speech());
            detailIntent.putExtra("chinese", currentWord.getChinese());
            detailIntent.putExtra("enPhoneticSymbol", currentWord.getEn_Phonetic_Symbol());
            detailIntent.putExtra("usPhoneticSymbol",currentWord.getUsa_Phonetic_Symbol());
        }
        detailIntent.putExtra("action", 1); // 跳转类型为查看
        this.startActivity(detailIntent);
        awaitingNext = true;
    }


    @Override
    public void showStudyResult(List<Integer> reviewWordIds, List<Integer> studyWordIds, PlanInfo planInfo, PlanRecord planRecord) {
        // Lists are cleared before copying, so a repeated load does not duplicate ids.
        this.reviewWordIds.clear();
        this.studyWordIds.clear();
        this.reviewWordIds.addAll(reviewWordIds);
        this.studyWordIds.addAll(studyWordIds);
        this.planInfo = planInfo;
        this.planRecord = planRecord;
        pagerAdapter = new WordPerformPagerAdapter(this.getSupportFragmentManager(),
                reviewWordIds, studyWordIds);
        viewPager.setAdapter(pagerAdapter);
        // 界面方案显示设置
        int allReviewCount = WordUtils.getWordCount(planRecord.getReviewWords());
        int allStudyCount = WordUtils.getWordCount(planRecord.getWordList());
        int studyCount = planRecord.getStudyCount();
        // Resume position: if review words remain, start at the number reviewed; otherwise, if
        // study words remain, start after all review words plus the number studied. For example,
        // 10 review words with 4 done gives 4, and all 10 done with 3 of 20 studied gives 13. If
        // both are complete, currentPosition keeps its value.
        if (allReviewCount > planRecord.getReviewCount()) {
            currentPosition = planRecord.getReviewCount();
        }else if(allStudyCount > studyCount) {
            currentPosition = allReviewCount + studyCount;
        }
        viewPager.setCurrentItem(currentPosition);
        studyAllCountView.setText(String.valueOf(reviewWordIds.size()));
        // With no study ids the review row stays hidden, because the position can never fall below
        // a size of zero.
        if (studyWordIds.size() == 0) {
            reviewContainer.setVisibility(View.GONE);
        }
        if (currentPosition < studyWordIds.size()) { // 学习模式
            reviewContainer.setVisibility(View.VISIBLE);
            this.playMode = 0;
            studyCountView.setText(String.valueOf(0));
        }else {
            this.playMode = 1;
            studyCountView.setText(String.valueOf(planRecord.getStudyCount()));
        }
        reviewCountView.setText(String.valueOf(planRecord.getReviewCount()));
        reviewAllCountView.setText(String.valueOf(allReviewCount));
        // The bar's range is the review list size, and it starts at the studied count from the
        // record.
        progressBar.setMax(reviewWordIds.size());
        progressBar.setProgress(planRecord.getStudyCount());
        presenter.checkPlanProgress(studyWordIds.size(), reviewWordIds.size(), currentPosition);
        // The first answer is accepted once its word is shown; the content then becomes visible
        // and the loading indicator stops.
        this.awaitingNext = true;
        rootLayout.setAlpha(1f);
        this.stopLoading();
    }

    @Override
    public void showStudyWord(Word word) {
        // Resets repeat state for the new word. If no repeat count is known yet or auto play is
        // off, settings are loaded and showStudySettings decides; otherwise playback starts
        // directly. wordLoaded is set last, which enables answers.
        currentWord = word;
        audioFile = new File(Dir.getAudioUrl(0, word.getEn_Audio_File()));
        if (soundType != 0) {
            audioFile = new File(Dir.getAudioUrl(1, word.getUsa_Audio_File()));
        }
        playedRepeatCount = 0;
        stopRequested = false;
        if (soundRepeatCount <= 0 || !autoPlay) { // 手动播放
            presenter.loadUserSettings(cachedValue);
        }else {
            playOrDownloadAudio(false);
        }
        wordLoaded = true;
    }

    /**
     * Every play, including each repeat, builds a fresh MediaPlayer after releasing the previous
     * one. The source is set and prepared asynchronously only while isPlaying or stopRequested is
     * true, and onPrepared checks the same flags before starting.
     */
    private void prepareAudio() {
        releaseAudio();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Repeats while the auto-play count is below soundRepeatCount and no manual tap
                // occurred. For example, with soundRepeatCount 3 and auto play, the starts count
                // 1, 2 and 3; the third completion finds 3 < 3 false and resets. A manual play has
                // stopRequested set, so it ends after one play.
                if (playedRepeatCount < soundRepeatCount && !stopRequested) {
                    prepareAudio();
                } else {
                    isPlaying = false;
                    playedRepeatCount = 0;
                    stopRequested = false;
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isPlaying || stopRequested) {
                    if (autoPlay) { // 自动播放
                        // Only auto play counts toward the repeat limit.
                        ++playedRepeatCount;
                    }
                    mp.start();
                    // Tells the fragments to animate the volume view.
                    EventBus.getDefault().post(new WordPlaybackEvent(0));
                }
            }
        });
        if (mediaPlayer != null && audioFile != null) {
            if (isPlaying || stopRequested) {
                try {
                    mediaPlayer.setDataSource(audioFile.getPath());
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void showStudySettings(UserWordSettingsInfo userWordSettingsInfo) {
        soundRepeatCount = userWordSettingsInfo.getSoundCount();
        autoPlay = userWordSettingsInfo.isAutoPlay() == 1;
        soundType = userWordSettingsInfo.getSoundType();
        // 音频播放地址
        audioFile = new File(Dir.getAudioUrl(0, currentWord.getEn_Audio_File()));
        if (soundType != 0) {
            audioFile = new File(Dir.getAudioUrl(1, currentWord.getUsa_Audio_File()));
        }
        if (autoPlay || stopRequested) {
            playOrDownloadAudio(false);
        }
    }

    @Override
    public void setStudyEnabled(boolean success) {
        abandonAudioFocus();
        if (success) { // 开始测试
            Intent testIntent = new Intent(this, WordTestActivity.class);
            testIntent.putExtra("planid", planId);
            testIntent.putExtra("type", actionType);
            this.startActivity(testIntent);
            this.finish();
        } else { // 展示结果
            Intent resultIntent = new Intent(this, PerformResultActivity.class);
            resultIntent.putExtra("planid", planId);
            resultIntent.putExtra("type", actionType);
            this.startActivity(resultIntent);
            this.finish();
        }
    }

    /**
     * Starts only when nothing is playing, or when a manual tap overrides. isPlaying is set before
     * prepareAudio because prepareAudio needs it. A missing file opens the download screen with
     * status 1 only when show is true, which only the manual tap path passes, so auto play stays
     * silent.
     */
    private void playOrDownloadAudio(boolean show) {
        if (!isPlaying || stopRequested) {
            if (audioFile.exists()) { // 音频存在
                isPlaying = true;
                prepareAudio();
            }else if (show) {
                Intent downIntent = new Intent(context, DownloadAudioActivity.class);
                downIntent.putExtra("status", 1);
                this.startActivity(downIntent);
                overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
            }
        }
    }

    /**
     * Stops and frees the player, then clears every pending callback and message on handler.
     */
    private void releaseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // The dialog is removed with state loss allowed, because the activity may already have
        // saved its state.
        releaseAudio();
        abandonAudioFocus();
        isPlaying = false;
        stopRequested = false;
        if (windowDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(windowDialog).commitAllowingStateLoss();
            windowDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never exits directly. The dialog's primary action does nothing, and the secondary
        // action gives back audio focus, posts UpdatePlanMain with the jump type and finishes.
        openWindowDialog(new ActionListener() {
            @Override
            public void onPrimary() {

            }

            @Override
            public void onSecondary() {
                abandonAudioFocus();
                UpdatePlanMain planMain = new UpdatePlanMain();
                planMain.type = actionType;
                EventBus.getDefault().post(planMain);
                finish();
            }
        });
    }

    private void openWindowDialog(ActionListener actionListener) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Kept in windowDialog so onDestroy can remove it. The confirm and cancel labels and the
        // highlighted right button go in as arguments.
        windowDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", "确定退出吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        windowDialog.setArguments(bundle);
        ft.add(windowDialog, "backwindowdialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
        windowDialog.setOnActionEventListener(actionListener);
    }

    /**
     * On message 0, sets the audio path on the current player and starts async preparation when
     * both the player and the file exist; any exception is printed.
     */
    class AudioPrepareHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0 :
                    try {
                        if (mediaPlayer != null && audioFile != null) {
                            mediaPlayer.setDataSource(audioFile.getPath());
                            mediaPlayer.prepareAsync();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
