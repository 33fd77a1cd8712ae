/*
 * Shows every word in a list and can play their British pronunciations one after another,
 * scrolling to and highlighting each word as it plays and advancing a progress bar. The play
 * button starts the chain at playWordAudio, which schedules message 1 on the handler.
 * handleMessage then either skips a word without audio or builds a MediaPlayer in
 * playCurrentAudio, whose completion callback advances currentIndex and calls playWordAudio again.
 * The playing flag is the stop signal: the button, screen-off and incoming calls clear it, and
 * each step checks it before it continues.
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
import com.gardavio.eng100.base.utils.WakeLockUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.pro.adapter.WordQueryAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.WordReviewPresenter;
import com.gardavio.eng100.word.pro.view.WordReviewView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单词列表
 */
public class WordListActivity extends BaseActivity implements WordReviewView {

    private WordReviewPresenter presenter;
    //是否在播放声音
    private boolean playing;
    //当前列表被选中的元素位置
    private int currentIndex;
    /**
     * File for the word at currentIndex, or null when that word has no audio URL; handleMessage
     * uses null to skip the word.
     */
    private File currentAudioFile;
    //每个的已经播放了几遍了
    private int playedCount;
    //监听audio的焦点变化
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioManager audioManager;
    private PhoneReceiver phoneReceiver;
    private ScreenStateMonitor screenStateMonitor;
    /**
     * A new instance is made for each word and released on completion, on a pause during prepare,
     * on a failed source, or in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    private ConstraintLayout toolbarBack;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageButton playButton;
    private LinearLayoutManager layoutManager;
    private WordQueryAdapter adapter;
    /**
     * showReviewWords replaces the contents in place without resetting currentIndex or the
     * progress bar.
     */
    private List<Word> words = new ArrayList<>();

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the delayed step that playWordAudio schedules, or that a completion
        // schedules when the word needs another play.
        switch (msg.what) {
            case 1:
                // A word without audio is skipped: progress and index advance, and the next word
                // is queued only if playback was not paused during the 500 ms delay.
                if (currentAudioFile == null) {
                    progressBar.setProgress(currentIndex + 1);
                    currentIndex++;
                    if (playing) {
                        playWordAudio();
                    }
                } else {
                    try {
                        // playCurrentAudio only prepares asynchronously; its prepared and
                        // completion listeners carry the chain on from there.
                        playCurrentAudio();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // When the data source fails, the partly built player is released and
                        // playback stops with the button back on its idle icon.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        playing = false;
                        playButton.setImageResource(R.drawable.ic_stop_state);
                    }
                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_plan_word_list;
    }

    @Override
    protected void createPresenter() {
        presenter = new WordReviewPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        toolbarBack = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        playButton = (ImageButton) findViewById(R.id.imagePlayAudio);
        progressBar = (ProgressBar) findViewById(R.id.audioProgressBar);
        toolbarBack.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        presenter.loadAllWords();
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar).init();
        toolbarBack.setVisibility(View.VISIBLE);
        titleView.setText("单词列表");
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        // The listener only logs focus changes; losing focus does not pause playback.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        //获取到了焦点
                        Log.e("PlanWordListActivity", "AUDIOFOCUS_GAIN");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        //失去了焦点
                        Log.e("PlanWordListActivity", "AUDIOFOCUS_LOSS");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        //失去了焦点,一段时间内会重新获得焦点
                        Log.e("PlanWordListActivity", "AUDIOFOCUS_LOSS_TRANSIENT");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        Log.e("PlanWordListActivity", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        break;
                    default:
                        break;
                }
            }
        };

        // Completes a two-step scroll: when scrollRecyclerToPosition had to bring a far target
        // into view, the idle state (0) triggers a second call that pulls the now visible row to
        // the top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (scrollPending && newState == 0) {
                    scrollPending = false;
                    scrollRecyclerToPosition(rv, scrollTargetPosition);
                }
            }
        });

        // Audio focus is requested once during setup, not for each word.
        loadUserInfo();

        //屏幕锁屏监听
        screenStateMonitor = new ScreenStateMonitor(AndroidUtils.getAppContext());
        // Screen-off pauses playback; screen-on and unlock only log.
        screenStateMonitor.register(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.e("PlanWordListActivity", "开屏");
            }

            @Override
            public void onScreenOff() {
                Log.e("PlanWordListActivity", "锁屏");
                pausePlayback();
            }

            @Override
            public void onUserPresent() {
                Log.e("PlanWordListActivity", "解屏");
            }
        });
        // The null check stops a second registration of the receiver; onDestroy unregisters it.
        if (phoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallCallback() {
                @Override
                public void onCallStart() {
                    //来电话了
                    Log.e("PlanWordListActivity", "来电话了");
                    pausePlayback();
                }

                @Override
                public void onCallEnd() {
                    Log.e("PlanWordListActivity", "挂断了");
                }
            });
            registerReceiver(phoneReceiver, intentFilter);
        }
    }


    private void loadUserInfo() {
        //获取AudioManager引用
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Request audio focus");
            // A refused request is only logged and does not block playback.
            int audioFocusResult = audioManager.requestAudioFocus(audioFocusListener,
                    //用在播放语音时
                    AudioManager.STREAM_MUSIC,
                    //请求得到焦点
                    AudioManager.AUDIOFOCUS_GAIN);
            if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(simpleClassName, "request audio focus fail. " + audioFocusResult);
            }
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Abandon audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            // Clearing the reference marks focus as given up, so the onDestroy call that follows
            // onBackPressed skips this block.
            audioManager = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //获取CPU锁
        WakeLockUtils.acquireWakeLock(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //释放CPU锁，让其进入休眠
        WakeLockUtils.releaseWakeLock();
    }

    @Override
    protected void initPresenters() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.imagePlayAudio) {
            // Pressing play after the last word (currentIndex equal to words.size()) restarts from
            // the first word with an empty bar.
            if (!playing) {
                //开始播放
                playing = true;
                if (words.size() <= currentIndex) {
                    currentIndex = 0;
                    progressBar.setProgress(0);
                }
                playButton.setImageResource(R.drawable.ic_play_state);
                // Drops a step still queued from before a pause, which would otherwise run
                // alongside the new chain.
                handler.removeMessages(1);
                playWordAudio();
            } else {
                //暂停播放
                playing = false;
                playButton.setImageResource(R.drawable.ic_stop_state);
            }
        }
    }

    private void pausePlayback() {
        //暂停
        if (playing && handler != null) {
            playing = false;
            playButton.setImageResource(R.drawable.ic_stop_state);
        }
    }

    private void playCurrentAudio() throws IOException {
        // Each word gets a fresh player; the previous one was released in its completion callback.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                Log.i("PLOnPreparedListener", "准备播放：" + playing);
                //当播放准备完成时回调此方法
                if (playing) {
                    // Started only if still playing. A pause during preparation releases the
                    // player instead, which ends the chain.
                    player.start();
                    // playedCount counts the starts of the current word; the completion callback
                    // compares it with 1.
                    playedCount++;
                } else {
                    player.release();
                    if (mediaPlayer == player) {
                        mediaPlayer = null;
                    }
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                Log.i("PLOnCompletionListener", "完成播放");
                // The finished player is released before the next step is decided, so the next
                // word gets its own player from playCurrentAudio.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (playing) {
                    //播放完了
                    if (playedCount >= 1) {
                        playedCount = 0;
                        progressBar.setProgress(currentIndex + 1);
                        currentIndex++;
                        if (playing) {
                            playWordAudio();
                        }
                    } else {
                        // A word that has not played yet is tried again after the same 500 ms gap,
                        // through message 1.
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                }
            }
        });
        // The partial wake lock keeps the CPU running while audio plays with the screen off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setDataSource(currentAudioFile.getPath());
        mediaPlayer.prepareAsync();
    }

    //播放声音
    private void playWordAudio() {
        // Running past the end (for example currentIndex 10 with 10 words) stops playback but
        // keeps currentIndex, so the next press of play restarts from 0.
        if (words.size() > currentIndex) {
            //播放声音
            String audioUrl = Dir.getAudioUrl(0, words.get(currentIndex).getEn_Audio_File());
            if (!TextUtils.isEmpty(audioUrl)) {
                File file = new File(audioUrl);
                if (file.exists()) {
                    //播放声音
                    currentAudioFile = file;
                    scrollListToPosition(currentIndex);
                    adapter.setSelectedPosition(currentIndex);
                    // The 500 ms delay puts a gap before each word's audio.
                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    //暂停播放，并且将currentIndex清空
                    playing = false;
                    currentIndex = 0;
                    //重新初始值
                    progressBar.setProgress(0);
                    playButton.setImageResource(R.drawable.ic_stop_state);
                    Intent intent = new Intent(context, DownloadAudioActivity.class);
                    intent.putExtra("status", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            } else {
                //没有音频，跳过当前单词
                currentAudioFile = null;
                scrollListToPosition(currentIndex);
                adapter.setSelectedPosition(currentIndex);
                handler.sendEmptyMessageDelayed(1, 500);
            }
        } else {
            //暂停播放
            playing = false;
            playButton.setImageResource(R.drawable.ic_stop_state);
        }
    }

    //跳转到某个位置
    private void scrollListToPosition(final int position) {
        // Posted so that it runs after the current step returns; a position of -1 is mapped to row
        // 0.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (position != -1) {
                    scrollRecyclerToPosition(recyclerView, position);
                } else {
                    scrollRecyclerToPosition(recyclerView, position + 1);
                }
            }
        });
    }

    private boolean scrollPending;
    private int scrollTargetPosition;

    /**
     * 使目标项滚动到RecyclerView的顶部。
     *
     * @param recyclerView RecyclerView实例
     * @param position     目标项的位置
     */
    private void scrollRecyclerToPosition(RecyclerView recyclerView, int position) {
        //第一个可见位置
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        //最后一个可见位置
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        // For example, with rows 5 to 12 visible, target 3 scrolls directly; target 8 uses child 3
        // and scrolls by its top offset to bring it to the top; target 20 scrolls until it appears
        // and is recorded as pending.
        if (position < firstItem) {
            //如果要跳转的位置在第一个可见项位置之上，那么直接使用smoothScrollToPosition()滚动
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            //如果要跳转的位置已经可见，那么计算它与第一个可见项位置之间的距离，然后使用smoothScrollBy（）进行滚动
            int movedDistance = position - firstItem;
            if (movedDistance >= 0 && movedDistance < recyclerView.getChildCount()) {
                View moveView = recyclerView.getChildAt(movedDistance);
                int top = moveView.getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            //如果要跳转的位置不可见，则使用smoothScrollToPosition()滚动列表以最终使目标项显示，
            //然后在滚动事件的回调中再处理这种情况！
            recyclerView.smoothScrollToPosition(position);
            // smoothScrollToPosition stops once the row just becomes visible, usually at the
            // bottom edge, so the target is kept for the scroll listener to align it.
            scrollTargetPosition = position;
            scrollPending = true;
        }
    }


    @Override
    public void onBackPressed() {
        // Focus is given up on back, and in onDestroy if still held.
        abandonAudioFocus();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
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
        }
        if (handler != null) {
            // Dropping queued steps stops handleMessage from running after teardown.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void showReviewWords(List<Word> wordList) {
        words.clear();
        words.addAll(wordList);
        // The adapter is built over the words field itself, so playback indexes, item clicks and
        // highlighted rows all refer to one list.
        adapter = new WordQueryAdapter(words);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Word word = words.get(position);
                //跳转到单词详情
                Intent intent = new Intent(WordListActivity.this, WordDetailActivity.class);
                intent.putExtra("wordid", word.getId());
                intent.putExtra("word", word.getWord());
                intent.putExtra("partOfSpeech", word.getPart_Of_Speech());
                intent.putExtra("chinese", word.getChinese());
                intent.putExtra("enPhoneticSymbol", word.getEn_Phonetic_Symbol());
                intent.putExtra("usPhoneticSymbol", word.getUsa_Phonetic_Symbol());
                startActivity(intent);
                // Opening the detail screen also pauses playback, though a word that is already
                // playing still finishes.
                pausePlayback();
            }
        });
        adapter.setQueryMode(false);
        recyclerView.setAdapter(adapter);

        // One bar step per word, so progress equals the number of words finished or skipped.
        progressBar.setMax(words.size());
    }

}
