/*
 * Hosts the word test pages in a NoScrollViewPager under a toolbar with a back button. initEvents
 * sets up the toolbar, swaps the pager's scroller for one with a 500 duration, and requests music
 * audio focus through loadUserInfo. Audio focus is given up both in onBackPressed and in
 * onDestroy. Because abandonAudioFocus nulls the manager, the second call does nothing. onDestroy
 * also stops and releases the media player, clears the handler's queue and releases the sound
 * pool, each only if it exists.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.pili.pldroid.player.PLMediaPlayer;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.adapter.WordTestPagerAdapter;
import com.gardavio.eng100.word.pro.presenter.DefaultPresenter;
import com.gardavio.eng100.word.pro.view.WordBaseView;
import com.xy.banner.BannerScroller;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Hosts the word test pages in a non-swipeable pager. Music audio focus is requested on start and
 * abandoned on back or destroy.
 */
public class TestActivity extends BaseActivity implements WordBaseView {

    private ConstraintLayout toolbar;
    private NoScrollViewPager viewPager;
    private ConstraintLayout backLayout;
    private TextView toolbarTitle;
    private TextView currentCountText;
    private TextView allCountText;
    private int pageIndex = 0;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private WordTestPagerAdapter pagerAdapter;
    // 获得用于播放的句柄
    private PLMediaPlayer mediaPlayer;
    private Handler playerHandler;
    private PrepareAudioRunnable prepareAudioRunnable;
    private boolean pageChanged;
    private SoundPool soundPool;
    private DefaultPresenter presenter;

    private File audioFile = null;

    @Override
    protected void initViews() {
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);

        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);

        currentCountText = (TextView) findViewById(R.id.tvTestCurrentCount);
        allCountText = (TextView) findViewById(R.id.tvTestAllCount);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        // immersionBar comes from BaseActivity. The toolbar is registered as its title bar before
        // init is called.
        immersionBar.titleBar(toolbar)
                .init();
        backLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("");
        replaceViewPagerScroller();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page resets pageChanged to false.
                pageChanged = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Every focus change is received, but each case is empty, so gaining or losing focus does
        // not alter playback here.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    /* 重新获得焦点  */
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    /* 永久失去焦点：比如其他播放软件  */
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    /* 暂时失去焦点 ：比如来电话 */
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    /* 短暂性丢失焦点，可降音 */
                        break;
                }
            }
        };

        loadUserInfo();

    }

    /**
     * Gets the AudioManager lazily and requests permanent focus on the music stream. A refusal is
     * only logged, and the activity carries on.
     */
    private void loadUserInfo() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Request audio focus");

            int audioFocusRequestResult = audioManager.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            if (audioFocusRequestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(simpleClassName, "request audio focus fail. " + audioFocusRequestResult);
            }
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            LevelLogger.info(simpleClassName, "Abandon audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            // Nulling the manager makes a repeat call do nothing, so back followed by destroy
            // abandons focus once. A later request would fetch the manager again.
            audioManager = null;
        }
    }

    /**
     * 替换mScroller对象 ,修改页面切换的时间
     */
    private void replaceViewPagerScroller() {
        // Uses reflection to replace ViewPager's private mScroller field. Any failure, such as the
        // field not existing, is caught and printed, which leaves the default scroller and its
        // timing in place.
        try {
            //mScroller对象
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);

            //实例化自定义Scroller对象，并替换mScroller
            BannerScroller scroller = new BannerScroller(viewPager.getContext());
            scroller.setDuration(500);
            mField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_test;
    }

    @Override
    protected void createPresenter() {
        presenter = new DefaultPresenter(this);
        attachPresenter(this.presenter,this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int viewId = v.getId();
        // Only the toolbar back layout is handled. It goes through onBackPressed so that audio
        // focus is abandoned as well.
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        abandonAudioFocus();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        abandonAudioFocus();
        // The player is stopped before release and then nulled, so it cannot be used after being
        // freed.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerHandler != null) {
            // A null token removes every pending callback and message, so nothing queued runs
            // after the activity is gone.
            playerHandler.removeCallbacksAndMessages(null);
        }
        if (prepareAudioRunnable != null) {
            prepareAudioRunnable = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();

    }

    /**
     * Points the media player at audioFile and starts asynchronous preparation. It does nothing
     * when either is null, and an IOException from setDataSource is only printed.
     */
    class PrepareAudioRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    if (audioFile != null) {
                        mediaPlayer.setDataSource(audioFile.getPath());
                        mediaPlayer.prepareAsync();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int playCount = 0;


}
