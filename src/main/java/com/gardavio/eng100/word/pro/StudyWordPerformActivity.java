/*
 * Runs one day's word-study session: it pages through a plan's words, plays each word's recorded
 * pronunciation a configured number of times, and records and scores the learner's own reading.
 * StudyPlanPresenter supplies the data through the WordPracticeView callbacks in a fixed chain:
 * showPracticeResult gives the word ids and resume position, showPracticeWord gives each word's
 * audio files, and showPracticeSettings gives the playback settings that start auto-play. Page
 * fragments ask for actions with sticky WordPerformEvents and are told about playback, recording
 * and scores through sticky WordPlaybackEvents. Shared flags such as playing, wordReady,
 * skipRequested and evaluated decide whether each request is acted on, and finishing the list
 * opens WordTestActivity.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.lanvatia.aiengine.EvalResult;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.ViewClicks;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.PermissionUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.event.UpdateScheduleEvent;
import com.gardavio.eng100.word.bean.event.WordPerformEvent;
import com.gardavio.eng100.word.bean.event.WordPlaybackEvent;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.StudyWordPerformPagerAdapter;
import com.gardavio.eng100.word.pro.presenter.StudyPlanPresenter;
import com.gardavio.eng100.word.pro.view.WordPracticeView;
import com.gardavio.eng100.word.view.WaveLineView;
import com.wh.chvoxlib.AIEngineCommon;
import com.wh.chvoxlib.CoreType;
import com.wh.chvoxlib.OnAIEngineListener;
import com.wh.eng100.media.RecordListener;
import com.xy.banner.BannerScroller;
import com.xy.banner.transformer.DefaultTransformer;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyWordPerformActivity extends BaseActivity implements WordPracticeView {

    private TextView toolbarTitle;
    private View toolbarLine;
    private ConstraintLayout toolbarBackLayout;
    private ImageView toolbarBackImage;
    private WaveLineView waveLineView;
    private TextView waveLineTextView;
    private ConstraintLayout toolbarLayout;
    private NoScrollViewPager viewPager;
    private TextView currentCountView;
    private TextView allCountView;
    private Button nextWordButton;

    private StudyPlanPresenter presenter;
    private String planId;
    private int day;

    private List<Integer> wordIds = new ArrayList<>();

    private boolean playing = false;
    /**
     * Counts plays that have reached onPrepared for the current word; completion replays while it
     * stays below soundCount, and it is reset to 0 on page change, on next and when a play
     * sequence ends.
     */
    private int playCount = 0;      //标记发音的次数
    /**
     * Plays per word, taken from the user settings in showPracticeSettings; while it is 0,
     * auto-play never starts.
     */
    private int soundCount = 0;
    private boolean autoPlay = false;
    /**
     * False from page selection until showPracticeWord or showPracticeResult has run; the next
     * button and the manual play events (types 4 and 5) do nothing while it is false.
     */
    private boolean wordReady = false;
    /**
     * Passed to playWordAudio as routePath, so 0 picks the British file and any other value the
     * American one.
     */
    private int soundType = 0; //发音类型

    private AIEngineCommon aiEngine;

    private File enAudioFile;
    private File usAudioFile;
    private File currentAudioFile;
    private Word currentWord;

    private int currentIndex = 0;
    private MediaPlayer mediaPlayer;
    private PlanInfo planInfo;
    private PlanRecord planRecord;
    /**
     * Fixed temp file that the evaluation engine records into and that event type 7 plays back.
     */
    private String recordPath = Dir.getTempUrl(Dir.word_record_audio_temp);
    private boolean recordFailed = false;
    /**
     * Set by a manual play request (event types 4 and 5); it lets playback start even when
     * auto-play is off and stops replay after one play, then completion clears it.
     */
    private boolean skipRequested = false;      //手动触发发音
    private Disposable disposable;
    private BackWindowDialog backWindowDialog;
    /**
     * Set only after a score arrives and cleared on each page change, so event type 7 plays a
     * recording only once the current word has been scored.
     */
    private boolean evaluated = false;

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_study_word_perform;
    }

    @Override
    protected void initPresenter() {
        presenter = new StudyPlanPresenter(this);
        attachView(presenter, this);
    }

    @Override
    protected void initViews() {
        // 标题栏、波形
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarBackImage = findViewById(R.id.toolbarImageBack);
        waveLineView = findViewById(R.id.waveLineView);
        waveLineTextView = findViewById(R.id.tvWaveLineView);

        toolbarLayout = findViewById(R.id.toolbar);

        toolbarBackLayout.setOnClickListener(this);

        // 进度、下一个
        viewPager = findViewById(R.id.viewPager);
        currentCountView = findViewById(R.id.tvStudyCurrentCount);
        allCountView = findViewById(R.id.tvStudyAllCount);
        nextWordButton = findViewById(R.id.btnNextWord);

        // Registered through ViewClicks.throttleClicks; the work is posted to the handler, and
        // nothing happens until the current word has loaded.
        ViewClicks.throttleClicks(new ViewClicks.ClickCallback<View>() {
            @Override
            public void accept(View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wordReady) {
                            playing = false;
                            playCount = 0;
                            // Only then does it advance, and showPracticeIndex enables the button
                            // again unless the list ends; the AI engine is stopped and then
                            // destroyed, so a recording in progress is dropped.
                            nextWordButton.setEnabled(false);
                            showPracticeIndex(0);
                            stopPlayback();
                            stopWaveAnimation(true);
                            stopAIEngine();
                            destroyAIEngine();
                        }
                    }
                });
            }
        }, nextWordButton);

        // Tapping the wave view stops the engine, which ends a recording before the 10000 ms limit
        // set in onStartRecord.
        ViewClicks.throttleClicks(new ViewClicks.ClickCallback<View>() {
            @Override
            public void accept(View view) {
                stopAIEngine();
            }
        }, waveLineView);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Uses the planId and day read from the intent in initEvents; the presenter answers
        // through showPracticeResult.
        presenter.loadPlanRecord(cachedValue, planId, day);
    }

    @Override
    protected void initEvents() {

        immersionBar.titleBar(R.id.toolbar)
                .transparentStatusBar()
                .init();
        toolbarLayout.setBackgroundColor(AndroidUtils.getColor(R.color.translate));

        toolbarTitle.setText("");
        toolbarBackImage.setImageResource(R.drawable.vector_drawable_white_back);
        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarLine.setVisibility(View.GONE);

        waveLineTextView.setVisibility(View.INVISIBLE);
        waveLineView.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        planId = intent.getStringExtra("planid");
        // A missing "day" extra falls back to day 1.
        day = intent.getIntExtra("day", 1);

        //背景设置为透明
        waveLineView.setZOrderOnTop(true);
        waveLineView.getHolder().setFormat(PixelFormat.TRANSPARENT);//　使背景透明

        // 设置单词滑动
        viewPager.setOffscreenPageLimit(3);
        setScrollerDuration();
        viewPager.setPageTransformer(true, new DefaultTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each new page starts fresh: the flags are cleared so play, record playback and
                // next all wait for the new word, the player and engine are torn down, and
                // loadWord leads back into showPracticeWord.
                wordReady = false;
                evaluated = false;
                playCount = 0;
                resetPlayer();
                presenter.loadWord(wordIds.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // 音频设置
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    default:
                        break;
                }
            }
        };
        requestAudioFocus();
    }

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /** 申请获取系统音频焦点 */
    private void requestAudioFocus() {

        // The AudioManager is fetched lazily; if focus is refused the result is only logged and
        // playback still goes ahead.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Request audio focus");
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(simpleClassName, "request audio focus fail. " + result);
            }
        }
    }

    /** 释放系统焦点 */
    private void abandonAudioFocus() {
        // Clearing audioManager makes later calls do nothing, so the back-dialog path, the
        // end-of-list path and onDestroy can each call this.
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Abandon audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * Replaces ViewPager's private mScroller through reflection with a BannerScroller of duration
     * 1000 to slow page changes; if the field lookup or set throws, the error is printed and the
     * pager keeps its default scroller.
     */
    private void setScrollerDuration() {

        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            BannerScroller scroller = new BannerScroller(viewPager.getContext());
            scroller.setDuration(1000);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPracticeResult(List<Integer> ids, PlanInfo planInfo, PlanRecord planRecord) {

        this.wordIds.clear();
        this.wordIds.addAll(ids);
        this.planInfo = planInfo;
        this.planRecord = planRecord;

        StudyWordPerformPagerAdapter adapter = new StudyWordPerformPagerAdapter(getSupportFragmentManager(), wordIds);
        viewPager.setAdapter(adapter);

        // Resume rule: a study count equal to the list size restarts at 0, and anything else
        // resumes at that index. For example, with 10 ids, studyCount 3 gives currentIndex 3 and
        // the counter shows 4, while studyCount 10 gives index 0 and shows 1.
        int count = planRecord.getStudyCount();
        if (count == wordIds.size()) {
            currentIndex = 0;
        } else {
            currentIndex = count;
        }
        viewPager.setCurrentItem(currentIndex, true);
        presenter.loadWord(wordIds.get(currentIndex));

        currentCountView.setText(String.valueOf(currentIndex + 1));
        allCountView.setText(String.valueOf(ids.size()));
        wordReady = true;
    }

    @Override
    public void showPracticeWord(Word word) {
        currentWord = word;
        // Both accent files are resolved up front; playWordAudio picks one and checks that it
        // exists only when asked to play.
        usAudioFile = new File(Dir.getAudioUrl(1, word.getUsa_Audio_File()));
        enAudioFile = new File(Dir.getAudioUrl(0, word.getEn_Audio_File()));
        wordReady = true;
        // A new task object is needed because releasePlayer sets playAudioTask to null.
        playAudioTask = new PlayAudioTask();

        // With a non-zero playCount and auto-play already known, it plays straight away; otherwise
        // it fetches the settings, and showPracticeSettings then starts playback.
        if (playCount > 0 && autoPlay) {
            playWordAudio(soundType, false);
        } else {
            presenter.loadUserSettings(this.cachedValue);
        }
    }

    private StudyWordPerformActivity.PlayAudioTask playAudioTask;

    /**
     * 播放当前单词发音，不满足播放条件时加载用户配置
     */
    public void loadUserInfo() {
        releasePlayer();

        playAudioTask = new StudyWordPerformActivity.PlayAudioTask();

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setVolume(1f, 1f);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Replay rule: another play is scheduled 100 ms later while playCount is below
                // soundCount, no manual request is active and playing is still set. For example,
                // with soundCount 2 the first completion sees 1 < 2 and replays, and the second
                // sees 2 < 2 and clears playing, playCount and skipRequested.
                if (playCount < soundCount && !skipRequested && playing) {
                    handler.postDelayed(playAudioTask, 100);
                    WordPlaybackEvent event = new WordPlaybackEvent(soundType);
                    event.wordId = currentWord.getId();
                    EventBus.getDefault().postSticky(event);
                } else {
                    playing = false;
                    playCount = 0;
                    skipRequested = false;
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // If playing was cleared between prepareAsync and this callback, the prepared
                // audio is never started and playCount stays the same.
                if (playing) {
                    playCount++;
                    mediaPlayer.start();
                    mediaPlayer.seekTo(-1);
                }
            }
        });
        // Only auto-play with a positive count, or a manual request, prepares the file; an
        // IOException from setDataSource is only printed before prepareAsync is still called.
        if ((soundCount > 0 && autoPlay) || skipRequested) {
            playing = true;
            try {
                mediaPlayer.setDataSource(currentAudioFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.prepareAsync();
        } else {
            // With nothing to play, the settings are requested again, and the cycle returns
            // through showPracticeSettings.
            presenter.loadUserSettings(this.cachedValue);
        }
    }

    @Override
    public void showPracticeIndex(int index) {
        if (currentIndex <= wordIds.size() - 1) {
            nextWordButton.setEnabled(true);
            currentIndex++;
            viewPager.setCurrentItem(currentIndex, true);
            if (currentIndex == wordIds.size()) {
                Intent intent = new Intent(context, WordTestActivity.class);
                intent.putExtra("planid", planId);
                intent.putExtra("day", day);
                intent.putExtra("type", WordUtils.TYPE_LEARN);
                startActivity(intent);
                abandonAudioFocus();
                finish();
            } else {
                currentCountView.setText(String.valueOf(currentIndex + 1));
            }
        }
    }

    @Override
    public void showPracticeSettings(UserWordSettingsInfo userWordSettingsInfo) {
        // isAutoPlay is an int flag here, and only the value 1 turns auto-play on.
        soundCount = userWordSettingsInfo.getSoundCount();
        autoPlay = userWordSettingsInfo.isAutoPlay() == 1;
        soundType = userWordSettingsInfo.getSoundType();

        if ((autoPlay && soundCount > 0) || skipRequested) {
            // playing is cleared first because playWordAudio does nothing while it is true.
            playing = false;
            playWordAudio(soundType, false);
        }
    }

    /**
     * routePath : 发音类型，0为英音，其他为美音
     * isDownload : 音频不存在时是否跳转下载
     */
    private void playWordAudio(int routePath, boolean isDownload) {

        if (routePath == 0) {
            currentAudioFile = enAudioFile;
        } else {
            currentAudioFile = usAudioFile;
        }
        if (!playing) {
            if (currentAudioFile.exists()) {
                playing = true;
                handler.postDelayed(playAudioTask, 100);
                WordPlaybackEvent event = new WordPlaybackEvent(routePath);
                event.wordId = currentWord.getId();
                EventBus.getDefault().postSticky(event);
            } else {
                if (isDownload) {
                    Intent intent = new Intent(context, DownloadAudioActivity.class);
                    intent.putExtra("status", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusAction(WordPerformEvent event) {
        // The sticky event is removed at once so it is not delivered again when this subscriber
        // registers later.
        EventBus.getDefault().removeStickyEvent(event);
        final int type = event.actionType;
        // currentWord is replaced by the event's word for every action type, including ones the
        // switch ignores.
        currentWord = event.word;
        switch (type) {
            // Types 4 and 5 are manual plays of the American (route 1) and British (route 0)
            // audio; they may send the learner to download a missing file, and any running player
            // or engine is torn down first.
            case 4:
                if (!isIdle()) {
                    resetPlayer();
                }
                if (wordReady) {
                    skipRequested = true;
                    playWordAudio(1, true);
                }
                break;
            case 5:
                if (!isIdle()) {
                    resetPlayer();
                }
                if (wordReady) {
                    skipRequested = true;
                    playWordAudio(0, true);
                }
                break;
            // Type 6 records for scoring; it needs a network connection and the RECORD_AUDIO
            // permission, and it announces recording with a type 3 WordPlaybackEvent before
            // startEvaluation.
            case 6:
                if (!isIdle()) {
                    resetPlayer();
                }

                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt));
                } else {
                    PermissionUtils.requestPermissions(activity, 5, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            WordPlaybackEvent recordEvent = new WordPlaybackEvent(3);
                            recordEvent.wordId = currentWord.getId();
                            EventBus.getDefault().postSticky(recordEvent);
                            startEvaluation();
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showShortToast("您拒绝了录音权限，不能进行录音！");
                        }
                    }, "android.permission.RECORD_AUDIO");
                }
                break;
            // Type 7 replays the learner's recording through the engine, and only after a score
            // has arrived for this word.
            case 7:
                //播放录音
                if (!evaluated) {
                    ToastUtils.showShortToast("请录音！");
                    return;
                }
                if (playing && !isIdle()) {
                    resetPlayer();
                }
                try {
                    if (aiEngine != null) {
                        aiEngine.playAudio(recordPath);
                    }
                } catch (Exception e) {
                    recordFailed = false;
                    e.printStackTrace();
                }

                break;
            // Type 8 stops any audio or recording and opens WordDetailActivity with the current
            // word's id, text, part of speech, meaning and both phonetic symbols.
            case 8:
                if (!isIdle()) {
                    stopPlayback();
                    stopWaveAnimation(true);
                    stopAIEngine();
                    destroyAIEngine();
                    resetPlayer();
                }
                Intent intent = new Intent(this, WordDetailActivity.class);
                intent.putExtra("wordid", wordIds.get(currentIndex));
                intent.putExtra("word", currentWord.getWord());
                intent.putExtra("partOfSpeech", currentWord.getPart_Of_Speech());
                intent.putExtra("chinese", currentWord.getChinese());
                intent.putExtra("enPhoneticSymbol", currentWord.getEn_Phonetic_Symbol());
                intent.putExtra("usPhoneticSymbol", currentWord.getUsa_Phonetic_Symbol());
                startActivity(intent);
                break;
        }
    }

    /**
     * Returns false if the engine exists and reports it is running or playing audio through
     * AIEngineCommon's static flags, or if this screen's playing flag is set.
     */
    private boolean isIdle() {
        boolean flag = true;
        if (aiEngine != null && AIEngineCommon.isRunning) {
            flag = false;
        }
        if (playing) {
            flag = false;
        }
        if (aiEngine != null && AIEngineCommon.isPlayAudio) {
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Backgrounding stops the wave without posting a type 2 event and destroys the engine;
        // onResume does not restart anything, so recording must be started again by the user.
        stopWaveAnimation(false);
        stopAIEngine();
        destroyAIEngine();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void stopPlayback() {
        try {
            // Calls playAudio on the record path again, and only while AIEngineCommon reports
            // audio playing; a failure is only printed.
            if (aiEngine != null && AIEngineCommon.isPlayAudio) {
                aiEngine.playAudio(recordPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the background between green and grey so the button's look matches its enabled state.
     */
    private void setNextButtonEnabled(boolean enabled) {
        nextWordButton.setEnabled(enabled);
        if (enabled) {
            nextWordButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_corner_bg_green));
        } else {
            nextWordButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_corner_bg_grey));
        }
    }

    private void startEvaluation() {
        // The network is checked again here because this is also reached from the permission
        // callback, which may run later than the first check.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showShortToast("请检查网络！");
            return;
        }
        final String word = currentWord.getWord();

        // Configures word-level scoring against the word's text: the engine records to recordPath,
        // reports sound intensity, scores on a 100 rank with VAD off, and tags the request with
        // cachedValue as the user id.
        AIEngineCommon.Builder builder = new AIEngineCommon.Builder(context);
        builder.setAttachAudioUrl(true);
        builder.setAudioPath(recordPath);
        builder.setCoreType(CoreType.en_word_score);
        builder.setExt_cur_snt(true);
        builder.setExt_word_details(false);
        builder.setExt_subitem_rank4(false);
        builder.setRank(100);
        builder.setVadEnable(false);
        builder.setRecordEnable(true);
        builder.setRefText(word);
        builder.setSoundIntensityEnable(true);
        builder.setUserId(this.cachedValue);
        builder.setOnAIEngineListener(new OnAIEngineListener() {
            @Override
            public void onResult(EvalResult evalResult) {
                // The JSON must contain result.overall and result.pron as ints, or the failure
                // toast is shown. On success, evaluated is set and a sticky type 4
                // WordPlaybackEvent carries the overall score to the page.
                String res = evalResult.text();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    JSONObject result = jsonObject.getJSONObject("result");
                    final int overall = result.getInt("overall");
                    final int pron = result.getInt("pron");//发音准确度
                    runOnUiThread(() -> {
                        evaluated = true;
                        WordPlaybackEvent event = new WordPlaybackEvent(4);
                        event.overall = overall;
                        event.wordId = currentWord.getId();
                        EventBus.getDefault().postSticky(event);
                    });
                } catch (JSONException e) {
                    e.toString();
                    ToastUtils.showShortToast("评测失败");
                }
            }

            @Override
            public void onError(int errId, String errMessage) {
                runOnUiThread(() -> {
                    // errId 60010 gets the network prompt, and every other error gets the generic
                    // failure toast.
                    if (errId == 60010) {
                        ToastUtils.showShortToast("请检查网络");
                    } else {
                        ToastUtils.showShortToast("评测失败");
                    }
                });
            }
        });
        builder.setOnAIRecordListener(new RecordListener() {
            @Override
            public void onStartRecord() {
                // Recording start disables next, shows the wave and queues waveStopMessage for
                // 10000 ms; any earlier pending message is removed first, so only one limit is
                // active at a time.
                runOnUiThread(() -> {
                    setNextButtonEnabled(false);
                    startWaveAnimation();
                    if (handler != null) {
                        handler.removeMessages(waveStopMessage);
                        handler.sendEmptyMessageDelayed(waveStopMessage, 10000);
                    }
                    LevelLogger.info("开始录音");
                });
            }

            @Override
            public void onRecording(byte[] bytes, double v) {
                if (waveLineView != null) {
                    LevelLogger.info("onRecording-" + v);
                    // The level from the recorder is cast to int to set the wave amplitude.
                    waveLineView.setVolume((int) v);
                }
            }

            @Override
            public void onEndRecord(String path) {
                // Recording end enables next again and hides the wave, and stopWaveAnimation(true)
                // posts a type 2 event to the page.
                runOnUiThread(() -> {
                    setNextButtonEnabled(true);
                    stopWaveAnimation(true);
                    LevelLogger.info("结束录音");
                });
            }
        });
        // The builder is attached to the instance returned by getInstance, and that instance is
        // kept in aiEngine for later stop, destroy and playback calls.
        aiEngine = AIEngineCommon.getInstance();
        aiEngine.setBuilder(builder);
        aiEngine.start();
    }

    private void stopAIEngine() {
        if (aiEngine != null) {
            aiEngine.stop();
        }
    }

    private void destroyAIEngine() {
        if (aiEngine != null) {
            aiEngine.destroy();
        }
    }

    /**
     * Acts only while the animation runs. send controls whether a WordPlaybackEvent of type 2 is
     * handed to the event bus.
     */
    private void stopWaveAnimation(boolean send) {
        if (waveLineView != null && waveLineView.isRunning()) {
            LevelLogger.info("stopWaveLineView");
            waveLineTextView.setVisibility(View.INVISIBLE);
            waveLineView.stopAnim();
            waveLineView.setVisibility(View.INVISIBLE);
            if (send) {
                WordPlaybackEvent event = new WordPlaybackEvent(2);
                EventBus.getDefault().post(event);
            }
        }
    }

    private void startWaveAnimation() {
        // A wave that is already running is stopped first without posting an event, so the start
        // below always runs on a stopped view.
        stopWaveAnimation(false);

        if (waveLineView != null && !waveLineView.isRunning()) {
            LevelLogger.info("startWaveLineView");
            waveLineTextView.setVisibility(View.VISIBLE);
            waveLineView.setVisibility(View.VISIBLE);
            waveLineView.setRecord_type(0);
            waveLineView.startAnim();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving takes a confirmation in BackWindowDialog: the primary action does nothing, and
        // the secondary posts a sticky UpdateScheduleEvent(0), releases audio focus and finishes.
        openWindowDialog(new ActionListener() {
            @Override
            public void onPrimary() {
            }

            @Override
            public void onSecondary() {
                EventBus.getDefault().postSticky(new UpdateScheduleEvent(0));
                abandonAudioFocus();
                finish();
            }
        });
    }

    private void openWindowDialog(ActionListener listener) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        backWindowDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", "确定退出吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backWindowDialog.setArguments(bundle);
        ft.add(backWindowDialog, "backwindowdialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets the dialog be added even after state has been saved, and
        // the listener is attached right after the commit.
        ft.commitAllowingStateLoss();
        backWindowDialog.setOnActionEventListener(listener);
    }

    /**
     * Frees the player and drops the pending task reference but leaves playing and the engine
     * alone; loadUserInfo calls it before building a new player.
     */
    private void releasePlayer() {
        playAudioTask = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * A fuller teardown than releasePlayer: it also destroys the engine and clears the wave
     * drawing. playing is cleared only when a player existed, so a play scheduled but not yet
     * prepared keeps the flag.
     */
    private void resetPlayer() {
        destroyAIEngine();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
        }

        if (waveLineView!=null) {
            waveLineView.clearDraw();
            waveLineView.stopAnim();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: focus and any pending permission request go first, then the player and
        // engine; waveLineView is set to null after release, so the wave helpers' null checks skip
        // it from then on.
        abandonAudioFocus();
        PermissionUtils.cancelRequest(activity);
        resetPlayer();
        waveLineView.release();
        waveLineView = null;

        if (backWindowDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(backWindowDialog).commitAllowingStateLoss();
            backWindowDialog = null;
        }
        super.onDestroy();
    }

    /**
     * The message code that handleMessage matches for the 10000 ms recording limit scheduled in
     * onStartRecord.
     */
    private int waveStopMessage=179026945;
    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what==waveStopMessage){
            // Reaching the limit stops the engine, which ends the recording and leads to
            // onEndRecord; every message is still passed to the superclass.
            stopAIEngine();
        }
        return super.handleMessage(msg);
    }

    /**
     * Handler task that rebuilds the player and plays the current file; the check on playing lets
     * a stop that lands between posting and running cancel the play.
     */
    class PlayAudioTask implements Runnable {

        @Override
        public void run() {
            try {
                if (currentAudioFile != null && playing) {
                    loadUserInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
