/*
 * Runs a sequence of word quiz pages in a non-swipeable ViewPager, in one of three modes taken
 * from the launching intent. In mode 0 the word ids come from the presenter for a plan and day, in
 * mode 1 from a list of WordTest items, and in mode 2 from a list of word ids. Each page change
 * loads that page's word, through presenter.loadWord into showTestWord or through loadTestWord,
 * and both rebuild the audio player. Answers arrive as sticky WordTest events that record the
 * result and play a success or error sound. The setTestEnabled callback advances to the next page
 * after 500 ms, or at the last page completes the day or opens PerformResultActivity. Playback
 * requests arrive as WordTestEvent, and readyToPlay, replayPending and audioPlaying keep them in
 * step with player setup.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.WordPlaybackEvent;
import com.gardavio.eng100.word.bean.event.WordTestEvent;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.WordTestPagerAdapter;
import com.gardavio.eng100.word.pro.presenter.WordPlanPresenter;
import com.gardavio.eng100.word.pro.view.WordTestView;
import com.xy.banner.BannerScroller;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordTestActivity extends BaseActivity implements WordTestView {

    private ConstraintLayout toolbarLayout, backLayout;
    private TextView titleView, currentCountView, allCountView;
    private RelativeLayout container;
    private NoScrollViewPager viewPager;
    /**
     * Page order for modes 0 and 2; it is filled by showTestResult in mode 0 and by the "words"
     * extra in mode 2.
     */
    private List<Integer> wordIds;
    private WordTestPagerAdapter pagerAdapter;
    private int studyType;
    private WordPlanPresenter presenter;
    private String planId;
    private BackWindowDialog backDialog;
    private PLMediaPlayer player;
    /**
     * Index of the shown page; it selects the word id or WordTest item and is matched against the
     * position carried by WordTestEvent.
     */
    private int currentIndex = 0;
    private int dayIndex;
    private SoundPool soundPool;
    // 音频播放
    private Handler mainHandler;
    /**
     * Posted by playAudio with a 100 ms delay; it feeds audioFile to the player, whose prepared
     * listener then starts playback.
     */
    private PlayerPreparer audioPreparer;
    private Word currentWord;
    private File audioFile = null;
    /**
     * Set when playAudio posts a prepare and cleared by the completion listener; callers that want
     * to force a replay reset it to false first.
     */
    private boolean audioPlaying = false;
    /**
     * Counts prepared callbacks; playAudioEvent resets it to 0 on each accepted request.
     */
    private long preparedCount = 0;
    //音频是否 可以播放
    private boolean readyToPlay = false;
    /**
     * Records a mode-0 automatic play request that arrived before the player existed; initPlayer
     * consumes it.
     */
    private boolean replayPending = false;
    //0：英音，其他：美音
    private int soundType;
    /**
     * Zero means user settings have not been applied yet, so playback requests fetch them first
     * and play from showTestSettings.
     */
    private int soundCount = 0;
    /*********用户完成学习和测试的后续操作***********/
    //测试
    private List<WordTest> testList = new ArrayList<>();
    private int testMode = 0; // 0:默认模式 1：测试智能模式  2：测试生词模式
    //学习
    private String wrongIds = "";
    private String rightIds = "";

    @Override
    protected void findViews() {
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        currentCountView = (TextView) findViewById(R.id.tvTestCurrentCount);
        allCountView = (TextView) findViewById(R.id.tvTestAllCount);

        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onPreInit() {

    }

    @Override
    protected void onLoadComplete() {
        if (testMode == 0) {
            presenter.loadWordIds(cachedValue, planId, dayIndex);
        }
    }

    @Override
    protected void initView() {
        immersionBar.titleBar(toolbarLayout).init();
        backLayout.setVisibility(View.VISIBLE);

        titleView.setText("");

        Intent intent = getIntent();
        planId = intent.getStringExtra("planid");
        // If the extra is absent the activity treats the session as recite, so the day index stays
        // 0.
        studyType = intent.getIntExtra("type", WordUtils.TYPE_RECITE);

        if (studyType == WordUtils.TYPE_LEARN) {
            dayIndex = intent.getIntExtra("day", 0);
        }

        // 测试智能模式
        testMode = intent.getIntExtra("testtype", 0);
        List<WordTest> testArray = intent.getParcelableArrayListExtra("tests");
        if (testArray != null && testArray.size() > 0) {
            testList.clear();
            testList.addAll(testArray);
            testMode = 1;
        }

        // 测试生词模式
        wordIds = intent.getIntegerArrayListExtra("words");
        if (wordIds != null && wordIds.size() > 0) {
            testMode = 2;
        }

        initScroller();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                readyToPlay = false;
                // Modes 0 and 2 ask the presenter for the word, which replies through
                // showTestWord; mode 1 builds it from testList, relying on currentIndex already
                // being advanced before setCurrentItem.
                if (testMode == 0 || testMode == 2) {
                    int wordId = wordIds.get(position);
                    // 加载单词信息
                    presenter.loadWord(wordId);
                } else if (testMode == 1) {
                    loadTestWord();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Modes 1 and 2 already hold their data and start at page 0 here; mode 0 waits for
        // onLoadComplete, then loadWordIds, then showTestResult.
        if (testMode == 1) {
            allCountView.setText(String.valueOf(testArray.size()));
            currentIndex = 0;
            showPage(0);
            loadTestWord();
        } else if (testMode == 2) {
            allCountView.setText(String.valueOf(wordIds.size()));
            currentIndex = 0;
            showPage(0);
        }
    }

    /**
     * Copies the current WordTest into a Word so playAudio can find the UK and US audio file
     * names, then rebuilds the player.
     */
    private void loadTestWord() {
        currentWord = null;
        currentWord = new Word();
        WordTest test = testList.get(currentIndex);
        currentWord.setId(test.getWordID());
        currentWord.setWord(test.getWord());
        currentWord.setChinese(test.getChinese());
        currentWord.setPart_Of_Speech(test.getPart_Of_Speech());
        currentWord.setEn_Phonetic_Symbol(test.getEn_Phonetic_Symbol());
        currentWord.setEn_Audio_File(test.getEn_Audio_File());
        currentWord.setUsa_Audio_File(test.getUsa_Audio_File());
        currentWord.setUsa_Phonetic_Symbol(test.getUsa_Phonetic_Symbol());

        initPlayer();
    }

    // 通过反射替换ViewPager的Scroller，设置切换时长
    private void initScroller() {
        try {
            Field mScroller = null;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            BannerScroller scroller = new BannerScroller(viewPager.getContext());
            scroller.setDuration(500);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_test;
    }

    @Override
    protected void createPresenter() {
        presenter = new WordPlanPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void showTest(WordTest test) {

    }

    /**
     * A learn session in mode 0 always starts at page 0; otherwise the presenter is asked for a
     * saved position, which returns through showTestIndex.
     */
    @Override
    public void showTestResult(List<Integer> data) {
        wordIds = data;
        allCountView.setText(String.valueOf(data.size()));
        if (testMode == 0 && studyType == WordUtils.TYPE_LEARN) {
            currentIndex = 0;
            showPage(0);
        } else {
            presenter.loadTestIndex(cachedValue, planId);
        }
    }

    @Override
    public void setTestEnabled(boolean isChecked) {
        if (testMode == 0 && studyType == WordUtils.TYPE_LEARN) {
            // mainHandler is assigned only in initPlayer, so advancing relies on a word having been
            // loaded first.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Inside this branch testMode is 0, so maxIndex is the last word index; with
                    // 10 words, index 9 completes the day instead of advancing.
                    int maxIndex = testMode == 0 ? wordIds.size() - 1 : 0;
                    if (currentIndex < maxIndex) {
                        readyToPlay = false;
                        currentIndex++;
                        viewPager.setCurrentItem(currentIndex, false);
                        // The counter is 1-based, so index 3 displays 4.
                        currentCountView.setText(String.valueOf(currentIndex + 1));
                    } else {
                        presenter.completeDay(cachedValue, planId, wrongIds, rightIds, dayIndex);
                    }
                }
            }, 500);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: mode 1 with 5 tests gives maxIndex 4, so the fifth answer leads to
                    // the result screen.
                    int maxIndex = testMode == 0 || testMode == 2 ? wordIds.size() - 1 : 0;
                    maxIndex = testMode == 1 ? testList.size() - 1 : maxIndex;
                    if (currentIndex < maxIndex) {
                        readyToPlay = false;
                        currentIndex++;
                        viewPager.setCurrentItem(currentIndex, false);
                        currentCountView.setText(String.valueOf(currentIndex + 1));
                    } else {
                        if (testMode == 0) {
                            Intent intent = new Intent(context, PerformResultActivity.class);
                            intent.putExtra("planid", planId);
                            intent.putExtra("type", studyType);
                            intent.putExtra("testtype", testMode);
                            startActivity(intent);
                            finish();
                        } else if (testMode == 2 || testMode == 1) {
                            Intent intent = new Intent(context, PerformResultActivity.class);
                            intent.putExtra("testtype", testMode);
                            intent.putParcelableArrayListExtra("tests", (ArrayList<? extends Parcelable>) testList);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }, 500);
        }
    }

    @Override
    public void showTestWord(Word word) {
        currentWord = word;
        initPlayer();
    }

    // 初始化播放器
    private void initPlayer() {
        // Any previous player is stopped and released so only one instance exists per word;
        // listeners are attached before readyToPlay opens the gate.
        mainHandler = null;
        audioPreparer = null;

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        mainHandler = AndroidUtils.getMainHandler();
        audioPreparer = new PlayerPreparer();

        player = new PLMediaPlayer(context);
        player.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                audioPlaying = false;
            }
        });

        player.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                preparedCount++;
                // Playback begins as soon as asynchronous preparation ends; there is no separate
                // start call elsewhere.
                player.start();
            }
        });

        readyToPlay = true;

        // 判断用户当前操作是否需要自动播放
        if (replayPending) {
            replayPending = false;
            if (soundCount > 0) {
                audioPlaying = false;
                playAudio(soundType, false);
            } else {
                presenter.loadUserSettings(cachedValue);
            }
        }
    }

    /**
     * A sound type of 0 selects the UK file and any other value selects the US file. A missing
     * file sends the user to DownloadAudioActivity only when isOverride is true, which is the case
     * for requests from playAudioEvent. Automatic plays with a missing file do nothing.
     */
    private void playAudio(int soundType, boolean isOverride) {
        if (soundType == 0) {
            audioFile = new File(Dir.getAudioUrl(0, currentWord.getEn_Audio_File()));
        } else {
            audioFile = new File(Dir.getAudioUrl(1, currentWord.getUsa_Audio_File()));
        }

        if (!audioPlaying) {
            if (audioFile.exists()) {
                audioPlaying = true;
                mainHandler.postDelayed(audioPreparer, 100);

                // The playback event is posted sticky, so a subscriber registered later still
                // receives the latest sound type.
                EventBus.getDefault().postSticky(new WordPlaybackEvent(soundType));
            } else {
                if (isOverride) {
                    // 声音不存在先去下载
                    Intent intent = new Intent(context, DownloadAudioActivity.class);
                    intent.putExtra("status", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        }
    }

    /**
     * Completes the deferred path: settings are stored and, if a player is ready, playback is
     * forced with the stored sound type.
     */
    @Override
    public void showTestSettings(UserWordSettingsInfo info) {
        soundType = info.getSoundType();
        soundCount = info.getSoundCount();

        if (readyToPlay) {
            audioPlaying = false;
            playAudio(soundType, false);
        }
    }

    @Override
    public void showTestIndex(int currentCount) {
        // Resumes a saved session: currentIndex is set before showPage because showPage reads it
        // to choose the word.
        currentIndex = currentCount;
        showPage(currentCount);
    }

    /**
     * Opens the result screen with the same plan, type and mode extras as the end of a mode-0
     * recite session.
     */
    @Override
    public void loadUserInfo() {
        Intent intent = new Intent(context, PerformResultActivity.class);
        intent.putExtra("planid", planId);
        intent.putExtra("type", studyType);
        intent.putExtra("testtype", testMode);
        startActivity(intent);
        finish();
    }

    private void showPage(int currentCount) {
        currentCountView.setText(String.valueOf(currentCount + 1));

        // The adapter is built once, with the lists as they stand at that moment; later calls only
        // move the page.
        if (pagerAdapter == null) {
            pagerAdapter = new WordTestPagerAdapter(getSupportFragmentManager(), wordIds);
            pagerAdapter.setTestType(testMode);
            pagerAdapter.setTests(testList);
            viewPager.setAdapter(pagerAdapter);
        }

        // Playback stays blocked until the word for the new page rebuilds the player.
        readyToPlay = false;
        viewPager.setCurrentItem(currentCount);
        if (testMode == 2 || testMode == 0) {
            int wordId = wordIds.get(currentIndex);
            // 加载单词信息
            presenter.loadWord(wordId);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateEventWordTest(WordTest test) {
        // Removing the sticky copy keeps the same answer from being delivered again.
        EventBus.getDefault().removeStickyEvent(test);
        if (testMode == 0) {
            // 学习
            if (studyType == WordUtils.TYPE_LEARN) {
                if (test.isCorrect()) {
                    // Learn mode tracks ids locally for completeDay, while recite mode submits
                    // each answer immediately.
                    rightIds = WordUtils.concatWord(rightIds, "#" + test.getWordID() + "#");
                } else {
                    wrongIds = WordUtils.concatWord(wrongIds, "#" + test.getWordID() + "#");
                }
                presenter.saveWrongAnswer(cachedValue, test);
            } else {
                presenter.submitAnswer(cachedValue, planId, test);
            }
        } else if (testMode == 2) {
            testList.add(test);
        }

        // 播放提示声音
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Each answer recreates the pool after releasing the previous one, so only the latest
        // feedback sound is held.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // 播放参数，参数1表示播放音频的id，参数2表示左声道的音量，参数3表示右声道的音量
                // 参数4表示Soundpool播放的优先级，参数5表示是否循环，0表示不循环，-1表示循环，
                // 参数6表示播放的速率，速率最低是0.5，最高是2，1代表正常速度，否则不生效。
                if (status == 0) {
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                }
            }
        });
        if (test.isCorrect()) {
            soundPool.load(this, R.raw.sound_success, 1);
        } else {
            soundPool.load(this, R.raw.sound_error, 1);
        }

        // 测试模式下保存答题结果
        if (testMode == 1 || testMode == 2) {
            // In modes 1 and 2 answers are saved through updateWrongRecord, with the mode passed
            // along.
            presenter.updateWrongRecord(cachedValue, test, testMode);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void playAudioEvent(WordTestEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        int type = event.actionType;
        int position = event.position;

        // Starts from the user's setting; type 1 forces UK (0) and type 2 forces US (1), while
        // type 0 keeps the setting.
        int soundType = this.soundType;
        // Events for pages other than the current one are ignored.
        if (position == currentIndex) {
            // 0：loadSound  1：英音  2：美音
            if (type == 1) {
                soundType = 0;
            } else if (type == 2) {
                soundType = 1;
            }

            // 可以播放
            if (readyToPlay) {
                preparedCount = 0;
                if (soundCount > 0) {
                    audioPlaying = false;
                    playAudio(soundType, true);
                } else {
                    presenter.loadUserSettings(cachedValue);
                }
            } else if (type == 0) {
                replayPending = true;
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the state has been saved; the
     * listener is set on the same instance after the commit.
     */
    private void openWindowDialog(final ActionListener listener) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        backDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", "确定退出吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);
        transaction.add(backDialog, "backwindowdialog");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
        backDialog.setOnActionEventListener(listener);
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation; only the secondary action finishes the activity, and
        // the primary action does nothing.
        openWindowDialog(new ActionListener() {
            @Override
            public void onPrimary() {

            }

            @Override
            public void onSecondary() {
                WordTestActivity.this.finish();
            }
        });
    }

    /**
     * Releases the player and drops every pending mainHandler callback, including delayed page
     * advances and queued audio preparation.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (audioPreparer != null) {
            audioPreparer = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (backDialog != null) {
            // Detaches a confirmation dialog that may still be showing so it is not left on the
            // fragment manager.
            getSupportFragmentManager().beginTransaction().remove(backDialog).commitAllowingStateLoss();
            backDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Reads player and audioFile when it runs, so it uses the file most recently chosen by
     * playAudio; the null check covers a player released by initPlayer or onDestroy in the
     * meantime.
     */
    class PlayerPreparer implements Runnable {
        @Override
        public void run() {
            try {
                if (player != null && audioFile != null) {
                    player.setDataSource(audioFile.getPath());
                    player.prepareAsync();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
