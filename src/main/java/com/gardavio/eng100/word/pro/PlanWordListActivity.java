/*
 * Shows the words of one study plan in a list and can read them aloud one after another. The
 * presenters deliver the words through showCollectedWords and the user's sound settings through
 * showPracticeSettings. The play button then drives a loop: playCurrentWord picks the current
 * word's audio file, highlights and scrolls to it and posts message 1; handleMessage prepares a
 * MediaPlayer; and the completion listener either replays the same file or moves currentWordIndex
 * on. Each step checks the shared isPlaying flag before it continues, so clearing it ends the loop
 * at the next step. Screen-off, incoming calls, onPause and list item clicks all clear it through
 * stopPlayback.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.common.ScreenStateMonitor;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.WakeLockUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.adapter.WordQueryAdapter;
import com.gardavio.eng100.word.pro.presenter.StudyPlanPresenter;
import com.gardavio.eng100.word.pro.presenter.WordListPresenter;
import com.gardavio.eng100.word.pro.view.WordCollectView;
import com.gardavio.eng100.word.pro.view.WordPracticeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlanWordListActivity extends BaseActivity implements WordPracticeView, WordCollectView {

    /**
     * Both presenters are created and attached in onInitPresenter and queried in onLoadComplete,
     * the first for the user's settings and the second for the plan's words.
     */
    private StudyPlanPresenter userSettingsPresenter;
    private WordListPresenter planWordsPresenter;

    /**
     * Read from the launching intent in initEvents; category and resourceId are passed to
     * planWordsPresenter to select the words.
     */
    private  int category;
    private int type;
    private int resourceId;

    private TextView toolbarTitle;
    private ConstraintLayout backButtonLayout;
    private RecyclerView wordRecyclerView;
    private ImageButton playAudioButton;
    private ProgressBar audioProgressBar;
    private AudioManager audioManager;
    private PhoneReceiver phoneReceiver;
    private ScreenStateMonitor screenStateMonitor;

    private LinearLayoutManager layoutManager;
    private WordQueryAdapter wordAdapter;
    /**
     * Set when scrollToPosition targets an item below the visible range; the scroll listener then
     * repeats that scroll once, after the first smooth scroll comes to rest.
     */
    private boolean hasPendingScroll;
    private int pendingScrollPosition;
    /**
     * Null until settings arrive. The play button does nothing while it is null, and
     * playCurrentWord and the completion listener read the sound type and repeat count from it.
     */
    private UserWordSettingsInfo userSettings;
    /**
     * The same list object is kept, so the adapter built in showCollectedWords and the playback
     * loop see the same entries.
     */
    private List<Word> words = new ArrayList<>();
    /**
     * Times the current word has started playing. Each completion compares it with the settings'
     * sound count, and it is reset to 0 when the loop moves to the next word.
     */
    private int soundPlayedCount = 0;
    /**
     * Index of the word being played. It may equal words.size() after the last word, which
     * playCurrentWord treats as the end of the list.
     */
    private int currentWordIndex = 0;
    private boolean isPlaying = false;
    /**
     * Audio file of the current word, or null when the word has no audio path; handleMessage uses
     * null to skip straight to the next word.
     */
    private File audioFile = null;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private MediaPlayer mediaPlayer;


    @Override
    protected void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        wordRecyclerView = findViewById(R.id.recyclerView);
        playAudioButton = findViewById(R.id.imagePlayAudio);
        audioProgressBar = findViewById(R.id.audioProgressBar);
        backButtonLayout.setOnClickListener(this);
        playAudioButton.setOnClickListener(this);
    }

    /**
     * Message 1 is the 500 ms step posted by playCurrentWord and by the completion listener. A
     * word with no audio file counts as done at once and the index moves on. Otherwise a fresh
     * player is prepared for the same audioFile, which is how each repeat of a word is played. If
     * isPlaying was cleared in the meantime, a word with audio stops here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (audioFile == null) {
                    audioProgressBar.setProgress(currentWordIndex + 1);
                    currentWordIndex++;
                    if (isPlaying) playCurrentWord();
                } else if (isPlaying) {
                    try {
                        preparePlayer();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void initPresenters() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_plan_word_list;
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Words and settings are requested here; play button taps are ignored until the settings
     * arrive.
     */
    @Override
    protected void onLoadComplete() {

        planWordsPresenter.loadWords(cachedValue, category, resourceId);
        userSettingsPresenter.loadUserSettings(cachedValue);
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar).init();
        backButtonLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("单词列表");

        Intent intent = getIntent();
        // Missing extras fall back to the unit category, the recite type and resource id 0.
        category = intent.getIntExtra("cate", WordUtils.CATE_UNIT);
        type = intent.getIntExtra("type", WordUtils.TYPE_RECITE);
        resourceId = intent.getIntExtra("resourceid", 0);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        wordRecyclerView.setLayoutManager(layoutManager);

        //设置监听.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Focus changes are only logged; playback is neither paused nor resumed by them.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        //获得焦点
                        Log.e("PlanWordListActivity", "AUDIOFOCUS_GAIN");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        //失去焦点
                        Log.e("PlanWordListActivity", "AUDIOFOCUS_LOSS");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        Log.e("PlanWordListActivity", "AUDIOFOCUS_LOSS_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        Log.e("PlanWordListActivity", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        break;
                }
            }
        };

        wordRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a scroll that scrollToPosition marked as pending is repeated, and only once
                // motion stops. By then the target is on screen and the second pass can align it
                // to the top.
                if (hasPendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    hasPendingScroll = false;
                    scrollToPosition(recyclerView, pendingScrollPosition);
                }
            }
        });

        // Audio focus is requested with the listener built above, so that listener must be
        // assigned before this call.
        loadUserInfo();
        screenStateMonitor = new ScreenStateMonitor(AndroidUtils.getAppContext());
        screenStateMonitor.register(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.e("PlanWordListActivity", "开屏");
            }

            @Override
            public void onScreenOff() {
                //暂停处理
                Log.e("PlanWordListActivity", "锁屏");
                // Locking the screen ends the read-aloud loop at its next step.
                stopPlayback();
            }

            @Override
            public void onUserPresent() {
                Log.e("PlanWordListActivity", "解屏");
            }
        });

        //监听电话振铃和通话.
        if (phoneReceiver == null) {
            // The receiver is registered only when none exists, and onDestroy unregisters and
            // clears it. A call starting stops the loop; a call ending does not restart it.
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallCallback() {
                @Override
                public void onCallStart() {
                    Log.e("PlanWordListActivity", "来电话了");
                    stopPlayback();
                }

                @Override
                public void onCallEnd() {
                    Log.e("PlanWordListActivity", "挂断了");
                }
            });
            registerReceiver(phoneReceiver, filter);
        }
    }

    /**
     * Fetches the AudioManager if it is not yet held and asks for lasting focus on the music
     * stream. A refusal is only logged, and playback still works.
     */
    private void loadUserInfo() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Request audio focus");
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(simpleClassName, "request audio focus fail. " + result);
            }
        }
    }

    /**
     * Releases focus and drops the manager reference, so the second call, from onBackPressed
     * followed by onDestroy, does nothing.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Abandon audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The wake lock taken here is released in onPause.
        WakeLockUtils.acquireWakeLock(context);
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopPlayback();
        WakeLockUtils.releaseWakeLock();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.imagePlayAudio) {
            // Playback needs the sound type and repeat count from the settings, so taps before the
            // settings arrive are ignored.
            if (userSettings == null) return;
            if (!isPlaying) {
                isPlaying = true;
                // Starting again after the last word wraps to the first one. For example, with 10
                // words and currentWordIndex 10, the index and the progress bar return to 0.
                // Otherwise playback resumes at the word where it stopped.
                if (words.size() <= currentWordIndex) {
                    currentWordIndex = 0;
                    audioProgressBar.setProgress(0);
                }
                playAudioButton.setImageResource(R.drawable.ic_play_state);
                // Drops any step still queued from an earlier run, so two loops cannot advance the
                // index together.
                handler.removeMessages(1);
                playCurrentWord();
            } else {
                // Only the flag is cleared: a clip that is already playing finishes, and its
                // completion listener then does not continue.
                isPlaying = false;
                playAudioButton.setImageResource(R.drawable.ic_stop_state);
            }
        }
    }

    /**
     * Does nothing unless playback is running. It clears the flag and resets the icon, and leaves
     * queued steps and the current clip to notice the cleared flag.
     */
    private void stopPlayback() {
        if (isPlaying && handler != null) {
            isPlaying = false;
            if (playAudioButton != null) {
                playAudioButton.setImageResource(R.drawable.ic_stop_state);
            }
        }
    }

    @Override
    protected void onInitPresenter() {
        userSettingsPresenter = new StudyPlanPresenter(this);
        attachView(userSettingsPresenter, this);

        planWordsPresenter = new WordListPresenter(this);
        attachView(planWordsPresenter, this);
    }

    @Override
    public void showPracticeIndex(int index) {

    }

    @Override
    public void showPracticeWord(Word word) {

    }

    @Override
    public void showPracticeResult(List<Integer> planRecords, PlanInfo planInfo, PlanRecord planRecord) {
    }

    @Override
    public void showPracticeSettings(UserWordSettingsInfo userWordSettingsInfo) {
        userSettings = userWordSettingsInfo;
    }

    /**
     * Replaces the list contents, builds a new adapter over the same list and sets the progress
     * bar's maximum to the word count. After the k-th word finishes, the bar shows k of
     * words.size().
     */
    @Override
    public void showCollectedWords(List<Word> wordList) {
        words.clear();
        words.addAll(wordList);
        wordAdapter = new WordQueryAdapter(words);
        wordAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View child, int position) {
                // Opens the detail screen with the word's fields as extras, then stops the
                // read-aloud loop.
                Word word = words.get(position);
                Intent intent = new Intent(PlanWordListActivity.this, WordDetailActivity.class);
                intent.putExtra("wordid", word.getId());
                intent.putExtra("word", word.getWord());
                intent.putExtra("partOfSpeech", word.getPart_Of_Speech());
                intent.putExtra("chinese", word.getChinese());
                intent.putExtra("enPhoneticSymbol", word.getEn_Phonetic_Symbol());
                intent.putExtra("usPhoneticSymbol", word.getUsa_Phonetic_Symbol());
                startActivity(intent);
                stopPlayback();
            }
        });
        wordAdapter.setQueryMode(false);
        wordRecyclerView.setAdapter(wordAdapter);
        audioProgressBar.setMax(words.size());
    }

    /**
     * Builds a new MediaPlayer for audioFile on each call and prepares it asynchronously. The
     * previous player is released in its own completion listener before the next one is made.
     */
    private void preparePlayer() throws IOException {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                Log.i("PLOnPreparedListener", "准备播放：" + isPlaying);
                // A start is counted only if playback is still on when preparation ends. For
                // example, with soundCount 2 the word is prepared and started twice, and the count
                // reaches 1 and then 2.
                if (isPlaying) {
                    //音频已准备好，可以开始播放了.
                    player.start();
                    // 再自己记录, 更明确控制声音播放完成时机.
                    soundPlayedCount++;
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                //播放完成了
                Log.i("PLOnCompletionListener", "完成播放");
                // The finished player is released here, so each repeat uses a fresh player from
                // preparePlayer.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (isPlaying) {
                    //判断是接着播放还是跳到下一个单词.
                    int soundCount = userSettings.getSoundCount();
                    // Traced with soundCount 2: after the first completion the count is 1, so
                    // message 1 is posted and the same file is prepared again 500 ms later. After
                    // the second completion the count is 2, so it resets to 0, the bar advances
                    // and the next word starts.
                    if (soundPlayedCount >= soundCount) {
                        //播放下一个单词
                        soundPlayedCount = 0;
                        audioProgressBar.setProgress(currentWordIndex + 1);
                        currentWordIndex++;
                        if (isPlaying) playCurrentWord();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                }
            }
        });
        // Keeps the CPU awake while the player is running, for example with the screen off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setDataSource(audioFile.getPath());
        mediaPlayer.prepareAsync();
    }

    //播放当前单词
    private void playCurrentWord() {
        // An index at or past the end means every word has been played; the loop ends and the
        // button shows the stopped icon.
        if (words.size() <= currentWordIndex) {
            isPlaying = false;
            //播放完了
            playAudioButton.setImageResource(R.drawable.ic_stop_state);
            return;
        }

        Word word = words.get(currentWordIndex);
        int soundType = userSettings.getSoundType(); // 0 为英音
        int soundCount = userSettings.getSoundCount();
        String audioFilePath;
        // Sound type 0 selects the English audio file; any other value selects the American one.
        if (soundType == 0)
            audioFilePath = Dir.getAudioUrl(0, word.getEn_Audio_File());
        else
            audioFilePath = Dir.getAudioUrl(1, word.getUsa_Audio_File());

        // An empty path marks a word without audio: audioFile becomes null and handleMessage skips
        // the word. If the path names a file that does not exist, the whole loop stops, resets to
        // the first word and opens the audio download screen instead.
        if (!TextUtils.isEmpty(audioFilePath)) {
            File f = new File(audioFilePath);
            if (!f.exists()) {
                //暂停
                isPlaying = false;
                currentWordIndex = 0;
                audioProgressBar.setProgress(0);
                playAudioButton.setImageResource(R.drawable.ic_stop_state);
                // 跳转至音频下载界面
                Intent intent = new Intent(context, DownloadAudioActivity.class);
                intent.putExtra("status", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                return;
            }
            audioFile = f;
        } else {
            audioFile = null;
        }

        // Scrolling and highlighting happen before the 500 ms step, so the word is on screen
        // before its sound plays.
        scrollToWordLater(currentWordIndex);
        wordAdapter.setSelectedPosition(currentWordIndex);
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Posts the scroll to the RecyclerView's queue, so it runs after any pending layout; a
     * position of -1 becomes 0.
     */
    private void scrollToWordLater(final int position) {
        wordRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (position != -1) {
                    scrollToPosition(wordRecyclerView, position);
                } else {
                    scrollToPosition(wordRecyclerView, position+1);
                }
            }
        });
    }

    /**
     * Picks one of three scrolls from the first and last visible layout positions. Example with
     * items 5 to 12 on screen: target 3 uses smoothScrollToPosition. Target 8 is child 3, and
     * scrolling by that child's top puts item 8 at the top. Target 20 uses smoothScrollToPosition,
     * which only brings it into view, and marks it pending. The scroll listener then calls this
     * method again when motion stops, and the second case applies.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {
        int firstVisibleItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisibleItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (position < firstVisibleItem) {
            // 第一种可能：跳转位置在第一个可见项之前，使用smoothScrollToPosition
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisibleItem) {
            // 第二种可能：跳转位置在第一个可见项之后，且是已经显示的项里，计算index调用smoothScrollBy
            int movePosition = position - firstVisibleItem;
            // Skips the scroll if the offset does not name a current child view.
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能：跳转位置在最后可见项之后，则先调用smoothScrollToPosition，滚动停止后再继续滚动到该项
            recyclerView.smoothScrollToPosition(position);
            pendingScrollPosition = position;
            hasPendingScroll = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Focus is given up before the activity finishes.
        abandonAudioFocus();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Undoes what initEvents registered. If a player is live it is stopped and released, and
        // in that same case the handler's queued steps are removed and the handler is dropped, so
        // no step message runs after destroy.
        abandonAudioFocus();
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
        if (screenStateMonitor != null) {
            screenStateMonitor.unregister();
            screenStateMonitor = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
        super.onDestroy();
    }
}
