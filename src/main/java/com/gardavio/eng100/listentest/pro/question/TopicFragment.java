/*
 * Runs one listening-question screen and its audio. initData reads paper codes, mode and tables
 * from the activity's shared QuestionRealViewModel and then takes one of two paths. When
 * sampleType is "1" and mode is 1, it plays one joint paper audio under a countdown, and the pager
 * is only built after the audio presenter calls back. Otherwise it builds a pager of tables at
 * once and switches the audio file on each page change. One PLMediaPlayer, the audioStopped flag
 * and one Handler are shared by the play button, the start dialog and the progress timers.
 * EventBus events remove child fragments, switch pages and close the topic text, and submitting
 * scores the answers and hands them to AnswerRecordPresenter.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gyf.immersionbar.ImmersionBar;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.QuestionAudio;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.adapter.PagerAdapter2;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionAudioView;
import com.gardavio.eng100.listentest.pro.question.model.QuestionRealViewModel;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerRecordPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionAudioPresenter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicFragment extends BaseFragment implements PLOnCompletionListener, QuestionAudioView, AnswerEventView {
    /**
     * Submits answer records and also flattens the tables into one question list for scoring.
     */
    private AnswerRecordPresenter answerSubmitter;
    private BackWindowDialog backDialog;
    private ValueAnimator alphaAnimator;
    /**
     * Created in initData and set to null by releasePlayer or onDestroyView; resumeAudio,
     * pauseAudio, stopAudio and the play-button branch of onClick check for null first.
     */
    private PLMediaPlayer player;
    /**
     * In the timed flow this is the joint paper audio from applyPracticeLayout; in the pager flow
     * loadTopicAudio replaces it with the current table's audio.
     */
    private File audioFile;
    private Handler handler;
    private ProgressTicker progressTicker;
    /**
     * Written by the prepared listener and by ProgressTicker; currentPosition is read inside the
     * UI-thread runnable that ProgressTicker posts.
     */
    private long duration;
    private long currentPosition;

    /**
     * Used only in the timed flow (mode 1 with sampleType "1"); each start creates a new instance
     * from remainingTime.
     */
    private PlayCountdown countdown;

    private QuestionInfo questionInfo;
    ProgressBar audioProgressBar;
    Button submitButton;
    ImageView qCardImage;
    LinearLayout qCardWindow;
    TextView qCardText;
    ConstraintLayout audioControlLayout;
    RelativeLayout containerLayout;
    ConstraintLayout topIndicatorLayout;
    ConstraintLayout toolbar;
    FrameLayout fragmentContainer;
    ImageButton topicTextButton;
    private TopicTextFragment topicTextFragment;
    ViewPager2 topicPager;
    private Fragment currentFragment;
    /**
     * True while the question card sits at translation 0; the 2-second auto-hide in
     * showQCardWindow checks it so a card the user already slid out is not animated again.
     */
    private boolean qCardShown;
    ImageButton playButton;
    ConstraintLayout toolbarBack;
    ConstraintLayout toolbarRight;
    TextView toolbarTitle;
    TextView pagerIndicatorText;
    TextView pagerCountText;
    private PagerAdapter2 pagerAdapter;
    private QuestionAudioPresenter sampleLoader;
    Button spareButton;
    TextView timeText;
    TextView surplusTimeText;
    private final String tag=getClass().getSimpleName();
    /**
     * True means the player must be prepared again from audioFile before it can play; resumeAudio
     * refuses to start while this is set, and stopAudio, onCompletion and submitResult set it.
     */
    private boolean audioStopped=true;
    /**
     * Tables copied from the view model; the pager position indexes it, and submission, saving and
     * topic text all read from it.
     */
    private List<SampleQuestionInfo.TableBean> tableList = new ArrayList<>();
    private boolean topicTextShown=false;
    /**
     * Display mode from the view model's page index: 1 with sampleType "1" selects the timed flow,
     * 3 and 6 open the pager at pagerIndex, and removeFragmentAndNext switches every other mode to
     * 2.
     */
    private int mode = 1;
    private String paperId = "";
    private String questionType = "";
    private String recordId = "";
    private String answerSuffix = "";
    private String sampleType = "1";
    private List<SampleQuestionInfo.TableBean.QuestionListBean> answerList = new ArrayList<>();
    /**
     * Set when the start dialog begins playback and cleared when the countdown finishes or an
     * early submit stops the audio.
     */
    private boolean audioInFlight=false;
    /**
     * Milliseconds left on the timed countdown; each tick stores it, so a pause followed by a
     * resume continues from the last tick instead of restarting.
     */
    private long remainingTime=0;
    /**
     * Tick period in milliseconds for PlayCountdown.
     */
    private int countdownInterval = 200;
    private String paperName = "";
    private String titleText = "";
    private boolean sampleCountKnown=false;
    /**
     * Total number of questions across all tables, counted in showAudioAndTables and sent to the
     * start dialog as "QCount".
     */
    private int questionCount=0;

    /**
     * Page to open from the "PagerIndex" argument; it stays 0 when the argument is absent.
     */
    private int pagerIndex=0;

    /**
     * Binds the layout's views to fields and sends all clicks to onClick; initData uses these
     * fields, so this must run before it.
     */
    @Override
    protected void initView(View view) {
        // Inject views
        topicTextButton = view.findViewById(R.id.image_btn_topic_text);
        toolbarBack = view.findViewById(R.id.cons_toolbar_Back);
        toolbarRight = view.findViewById(R.id.cons_toolbar_Right);
        audioControlLayout = view.findViewById(R.id.cons_audio_control);
        playButton = view.findViewById(R.id.imageButton);
        qCardImage = view.findViewById(R.id.imageQCard);
        qCardWindow = view.findViewById(R.id.llQCardWindow);
        submitButton = view.findViewById(R.id.btnQSubmit);
        containerLayout = view.findViewById(R.id.rlContainer);
        topIndicatorLayout = view.findViewById(R.id.ll_top_indicator);
        toolbar = view.findViewById(R.id.toolbar);
        fragmentContainer = view.findViewById(R.id.flContainer);
        topicPager = view.findViewById(R.id.topic_pager);
        qCardText = view.findViewById(R.id.tvQCard);
        toolbarTitle = view.findViewById(R.id.toolbarTitle);
        pagerIndicatorText = view.findViewById(R.id.tv_pager_indicator);
        pagerCountText = view.findViewById(R.id.tv_pager_count);
        audioProgressBar = view.findViewById(R.id.audioProgressBar);
        timeText = view.findViewById(R.id.tvTimeText);
        surplusTimeText = view.findViewById(R.id.tvSurplusTime);

        // Set click listeners
        topicTextButton.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        toolbarRight.setOnClickListener(this);
        audioControlLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        qCardImage.setOnClickListener(this);
        qCardWindow.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
    /**
     * Returns the current display mode, which removeFragmentAndNext may have changed to 2.
     */
    public int loadUserInfo(){
        return mode;
    }

    /**
     * Creates both presenters, tags each with this class name and attaches this fragment as their
     * view, since it implements QuestionAudioView and AnswerEventView.
     */
    @Override
    public void initPresenter() {
        answerSubmitter = new AnswerRecordPresenter(hostActivity);
        answerSubmitter.setTag(getClass().getName());
        attachPresenter(answerSubmitter, this);
        sampleLoader = new QuestionAudioPresenter(hostActivity);
        sampleLoader.setTag(getClass().getName());
        attachPresenter(sampleLoader, this);
    }


    @Override
    protected void initListener() {
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void restoreState(Bundle bundle) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic;
    }

    /**
     * The handler and player are created before setupPager, because setupPager calls
     * loadTopicAudio, which posts to the handler. In the timed flow the pager is not built here;
     * showAudioAndTables builds it once the presenter has loaded the audio and tables.
     */
    @Override
    protected void initData() {
        // Get arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            pagerIndex = arguments.getInt("PagerIndex");
        }
        // Get data from ViewModel
        QuestionRealViewModel model = ViewModelProviders.of(hostActivity).get(QuestionRealViewModel.class);
        paperId = model.getBookCode();
        questionType = model.getBookTitle();
        recordId = model.getQuestionCode();
        titleText = model.getTitleText();
        sampleType = model.getBookType();
        paperName = model.getTitleAudio();
        mode = model.getPageIndex();
        sourceType = model.getAnswerType();
        questionInfo = model.getQuestionInfo();

        List<SampleQuestionInfo.TableBean> tables = model.getTableBeans();
        // An empty or null table list from the view model leaves tableList as it was.
        if (tables != null && tables.size() > 0) {
            tableList.clear();
            tableList.addAll(tables);
        }

        setupToolbar();
        qCardWindow.setVisibility(View.GONE);
        handler = new Handler();
        player = new PLMediaPlayer(hostActivity);
        player.setOnCompletionListener(this);
        progressTicker = new ProgressTicker();
        // This condition is the negation of the one below, so exactly one layout is applied, and
        // only the timed flow starts the presenter load.
        if ((!"1".equals(sampleType) || mode != 1)) {
            applySampleLayout();
            setupPager();
        } else {
            applyPracticeLayout();
        }
        if ("1".equals(sampleType) && mode == 1) {
            hostActivity.showLoading();
            LevelLogger.info("TopicFragment:titleText:"+titleText);
            sampleLoader.loadQuestionAudio(true, paperId, sampleType, recordId, paperName, titleText, tableList);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImmersionBar.setTitleBar(getActivity(), toolbar);
    }

    /**
     * Browsing layout: hides the timer and submit button, shows the play and topic-text buttons
     * and sets the audio bar height to y35.
     */
    private void applySampleLayout() {
        timeText.setVisibility(View.GONE);
        surplusTimeText.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        topicTextButton.setVisibility(View.VISIBLE);
        audioControlLayout.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.y35);
        audioControlLayout.requestLayout();
    }

    /**
     * Timed layout: points audioFile at the joint audio for this paper and question code, shows
     * the timer and submit button, and keeps the audio bar invisible until playback starts from
     * the start dialog.
     */
    private void applyPracticeLayout() {
        String mp3Path = AppUtils.getJointAudio(paperId, recordId);
        audioFile = new File(mp3Path);
        timeText.setVisibility(View.VISIBLE);
        surplusTimeText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        audioControlLayout.setVisibility(View.INVISIBLE);
        topicTextButton.setVisibility(View.GONE);
        audioControlLayout.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.y45);
        audioControlLayout.requestLayout();
    }

    /**
     * Shows the start dialog for the timed flow. Its primary action prepares the joint audio and
     * then starts the player and the countdown; its secondary action and the back key both finish
     * the activity.
     */
    private void showRealQuestionDialog() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        RealQuestionDialog dialog = new RealQuestionDialog();
        Bundle args = new Bundle();
        args.putString("QCount", String.valueOf(questionCount));
        dialog.setArguments(args);
        transaction.add(dialog, "realQuestionDialog");
        // commitNow runs the transaction immediately, so the dialog fragment has been added before
        // getDialog is called below.
        transaction.commitNowAllowingStateLoss();
        dialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                try {
                    // Both flags are set before preparation, so submitAnswers and the countdown
                    // see a session in progress.
                    audioStopped=false;
                    audioInFlight=true;
                    player.stop();
                    player.setDataSource(audioFile.getPath());
                    player.prepareAsync();
                    player.setOnPreparedListener(new PLOnPreparedListener() {

                        @Override
                        public void onPrepared(int i) {
                            player.start();
                            // The audio bar stays invisible from applyPracticeLayout until
                            // playback actually starts.
                            audioControlLayout.setVisibility(View.VISIBLE);
                            startProgressTimer();
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onSecondary() {
                hostActivity.finish();
            }
        });
        dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {


            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the host activity, just like the secondary action.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                hostActivity.finish();
                return true;
            }
        });
    }

    /**
     * Starts playback from a stopped state. A missing file only shows a message, and a player that
     * is not stopped is left alone, because onClick sends paused audio to resumeAudio instead.
     */
    private void prepareAndPlayAudio() {
        try {
            if (!audioFile.exists()) {
                hostActivity.showMessage(null, "音频已损坏，请到试题列表中重新下载");
            } else if (audioStopped) {
                player.stop();
                player.setDataSource(audioFile.getPath());
                player.prepareAsync();
                // Cleared before preparation ends so that resumeAudio, called from onPrepared,
                // passes its not-stopped guard.
                audioStopped=false;
                player.setOnPreparedListener(new PLOnPreparedListener() {

                    @Override
                    public void onPrepared(int i) {
                        duration = player.getDuration();
                        // The bar's maximum equals the duration in milliseconds, so ProgressTicker
                        // can pass player positions straight to it.
                        audioProgressBar.setMax((int) duration);
                        resumeAudio();
                    }
                });
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Restarts paused or freshly prepared audio and its progress timer; it does nothing when the
     * player is null, already playing or marked stopped.
     */
    public void resumeAudio() {
        if (player != null && !player.isPlaying() && !audioStopped) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_play_state);
            }
            player.start();
            startProgressTimer();
        }
    }

    /**
     * The timer is stopped before the pause; in the timed flow this cancels the countdown, while
     * remainingTime keeps its last tick for the next start.
     */
    public void pauseAudio() {
        if (player != null && player.isPlaying()) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_stop_state);
            }
            stopProgressTimer();
            player.pause();
        }
    }

    /**
     * Marks the audio stopped so the next play prepares again, and resets the bar. Only the ticker
     * callbacks are removed here; a running PlayCountdown is not cancelled.
     */
    private void stopAudio() {
        audioStopped = true;
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_stop_state);
        }
        handler.removeCallbacks(progressTicker);
        audioProgressBar.setProgress(0);
        if (player != null) {
            player.stop();
        }
    }

    public boolean isAudioStopped() {
        return this.audioStopped;
    }

    /**
     * Stops and frees the native player and sets it to null; afterwards the play button does
     * nothing, because onClick checks for null.
     */
    public void releasePlayer() {
        if (player != null) {
            stopProgressTimer();
            player.stop();
            player.release();
            player = null;
        }
    }

    public boolean isAudioInFlight() {
        return audioInFlight;
    }

    public void setAudioInFlight(boolean audioInFlight) {
        this.audioInFlight = audioInFlight;
    }

    /**
     * Builds the pager over tableList plus one trailing page. For example, with 3 tables pageCount
     * is 4, the count label shows 3, positions 0 to 2 show indicators 1 to 3, and position 3 is
     * the trailing page.
     */
    private void setupPager() {
        int pageCount = tableList.size() + 1;
        pagerIndicatorText.setText("1");
        pagerCountText.setText(String.valueOf(pageCount - 1));
        pagerAdapter = new PagerAdapter2(this, tableList, sampleType, mode);
        topicPager.setUserInputEnabled(true);
        topicPager.setOffscreenPageLimit(3);
        topicPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                // Table pages fade the top indicator and audio bar back in only when both are not
                // fully opaque.
                if (pageCount - 1 > position) {
                    pagerIndicatorText.setText(String.valueOf(position + 1));
                    if (topIndicatorLayout.getAlpha() != 1.0f && audioControlLayout.getAlpha() != 1.0f) {
                        animateVisibility(topIndicatorLayout, true);
                        animateVisibility(audioControlLayout, true);
                    }
                    // Outside the timed flow each table page gets its own audio; the timed flow
                    // keeps the single paper audio.
                    if ("2".equals(sampleType) ||mode != 1) {
                        loadTopicAudio(position);
                    }
                    return;
                }
                // The trailing page has no table of its own, so the audio is reset to the first
                // table's and the bars are faded out. The real-exam flow keeps its single paper audio.
                if ("2".equals(sampleType) || mode != 1) {
                    loadTopicAudio(0);
                }
                if (topIndicatorLayout.getAlpha() != 0.0f && audioControlLayout.getAlpha() != 0.0f) {
                    animateVisibility(topIndicatorLayout, false);
                    animateVisibility(audioControlLayout, false);
                }
            }
        });
        topicPager.setAdapter(pagerAdapter);
        // The audio for pagerIndex is loaded even though only modes 3 and 6 move the pager to that
        // page.
        loadTopicAudio(pagerIndex);
        if (mode == 3 || mode == 6) {
            topicPager.setCurrentItem(pagerIndex, false);
        }
    }

    /**
     * Switches audioFile to the table at index, which must be a valid tableList position; an empty
     * audio name keeps the previous file.
     */
    private void loadTopicAudio(int index) {
        String audioName = tableList.get(index).getTopicAudio();
        if (!TextUtils.isEmpty(audioName)) {
            audioFile = new File(AppDirs.listenDirPath.concat(audioName));
        }
        // The reset is posted to the handler and runs after the current work, setting audioStopped
        // so that the next play prepares the new file from the start.
        handler.post(new Runnable() {


            @Override
            public void run() {
                if (player != null) {
                    stopAudio();
                    player.seekTo(0);
                    audioProgressBar.setProgress(0);
                }
            }
        });
    }

    /**
     * Fades a view's alpha between 0 and 1 over 500 ms. The latest animator is kept in
     * alphaAnimator so onDestroyView can cancel it, and visibility is set on each frame to match
     * the direction.
     */
    private void animateVisibility(View view, boolean show) {
        if (show) {
            alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        } else {
            alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        }
        alphaAnimator.setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {


            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                view.setAlpha(f);
                if (show) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {


            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Listeners are dropped at the end so a finished animator holds no reference to
                // the view.
                animation.removeAllListeners();
            }
        });
        alphaAnimator.start();
    }

    /**
     * Shows the toolbar with titleText and the back area.
     */
    private void setupToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        toolbarTitle.setText(titleText);
        toolbarBack.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the pager's current position, or 0 when the pager view is not bound.
     */
    public int getCurrentPagerItem() {
        if (topicPager != null) {
            return topicPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Removes a child fragment (null is allowed) and navigates. For modes other than 3 and 6 it
     * switches to mode 2, writes that back to the shared view model, rebinds the adapter and, when
     * sampleType is "1", applies the browsing layout with a bar maximum of 100. A goToPage of -1
     * or -2 opens page 0, -1 also posts NEXT_SAMPLE, and any other value is taken as the page
     * number; the question card is shown in every case.
     */
    public void removeFragmentAndNext(Fragment fragment, int goToPage) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = null;
        if (mode != 3 && mode != 6) {
            EventBus.getDefault().post(EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_TRUE);
            if ("1".equals(sampleType)) {
                applySampleLayout();
                audioProgressBar.setMax(100);
            }
            // After this, startProgressTimer takes the ticker branch and page changes load
            // per-page audio, because the timed-flow checks all require mode 1.
            mode = 2;
            ViewModelProviders.of(hostActivity).get(QuestionRealViewModel.class).setPageIndex(mode);
            pagerAdapter.setDisplayType(mode);
            pagerAdapter.notifyDataSetChanged();
        }

        // Handle different navigation actions
        if (goToPage == -1) {
            goToPage(0);
            showQCardWindow();
            EventBus.getDefault().post(EventBusType.NEXT_SAMPLE); // 进入下一个测试题组
        } else if (goToPage == -2) {
            goToPage(0);
            showQCardWindow();
        } else {
            goToPage(goToPage);
            showQCardWindow();
        }
    }

    /**
     * Shows the question card and slides it out after 2 s, unless the user has already slid it out
     * by then.
     */
    private void showQCardWindow() {
        qCardWindow.setVisibility(View.VISIBLE);
        qCardShown = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (qCardShown) {
                    qCardShown = false;
                    slideQCard(0);
                }
            }
        }, 2000L);
    }

    /**
     * State 0 slides the card right by the x49 dimension, hiding it; any other state slides it
     * back to 0. The animation lasts 200 ms and the flag is updated at the start.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void slideQCard(int state) {
        ObjectAnimator objectAnimator;
        int translationX = AndroidUtils.getDimensionPixelSize(R.dimen.x49);
        if (qCardWindow != null) {
            if (state == 0) {
                qCardShown = false;
                objectAnimator = ObjectAnimator.ofFloat(qCardWindow, "TranslationX", new float[]{0.0f, translationX});
            } else {
                qCardShown = true;
                objectAnimator = ObjectAnimator.ofFloat(qCardWindow, "TranslationX", new float[]{translationX, 0.0f});
            }
            objectAnimator.setDuration(200L);
            objectAnimator.start();
        }
    }

    /**
     * A type of -3 only switches to the page in extra1. Any other type is passed on to
     * removeFragmentAndNext as its page argument.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRmoveQuestionCard(EventActionRemoveQuestionCard action) {
        int actionType = action.getType();
        // 切换页面
        if (actionType == -3) {
            goToPage(action.getExtra1());
        }
        // 关闭Fragment并切换页面
        else if (action.getFragment() != null) {
            removeFragmentAndNext(action.getFragment(), actionType);
        }
        else {
            // With no fragment given, the cached fragment is used first, then the child fragment
            // added last while the back stack holds one.
            if (currentFragment == null) {
                int fragmentCount = getChildFragmentManager().getBackStackEntryCount();
                if (fragmentCount > 0) {
                    List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                    // The last entry of getFragments is taken as the fragment to remove.
                    currentFragment = fragmentList.get(fragmentList.size() - 1);
                }
            }
            removeFragmentAndNext(currentFragment, actionType);
        }
    }

    /**
     * The adapter is notified first so the pages are rebound for the current mode and answers
     * before the jump.
     */
    public void goToPage(int position) {
        pagerAdapter.notifyDataSetChanged();
        topicPager.setCurrentItem(position, false);
    }

    /**
     * Toggles a TopicTextFragment that shows the current table's topic text in flContainer,
     * swapping the button icon each time. The current pager position is used as a tableList index.
     */
    public void toggleTopicText() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!topicTextShown) {
            topicTextShown = true;
            String topicText = tableList.get(topicPager.getCurrentItem()).getTopicText();
            Bundle bundle = new Bundle();
            bundle.putString("TopicText", topicText);
            topicTextFragment = new TopicTextFragment();
            topicTextFragment.setArguments(bundle);
            if (topicTextFragment != null) {
                transaction.replace(R.id.flContainer, topicTextFragment, topicTextFragment.getClass().getName());
                transaction.commitAllowingStateLoss();
            }
            topicTextButton.setImageResource(R.drawable.ic_audio_remove);
        } else {
            topicTextShown = false;
            if (topicTextFragment != null) {
                transaction.remove(topicTextFragment);
                transaction.commitAllowingStateLoss();
                topicTextFragment = null;
                topicTextButton.setImageResource(R.drawable.ic_topic_text);
            }
        }
    }


    public boolean isTopicTextShown() {
        return topicTextShown;
    }

    /**
     * Back closes the topic text first when it is open, otherwise it goes to the activity's back
     * handling. Clicks on the audio bar itself are ignored. The play button pauses while playing,
     * prepares again when stopped, and otherwise resumes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            if (topicTextShown) {
                toggleTopicText();
            } else {
                hostActivity.onBackPressed();
            }
        } else if (id == R.id.cons_toolbar_Right) {
            showMessage((StateValue) null, "点击了分享事件按钮");
        } else if (id != R.id.cons_audio_control) {
            if (id == R.id.image_btn_topic_text) {
                toggleTopicText();
            } else if (id == R.id.imageQCard) {
                if (qCardShown) {
                    slideQCard(0);
                    qCardShown = false;
                } else {
                    slideQCard(1);
                    qCardShown = true;
                }
            } else if (id == R.id.btnQSubmit) {
                submitAnswers();
            } else if (id == R.id.imageButton && player != null) {
                if (player.isPlaying()) {
                    pauseAudio();
                } else if (audioStopped) {
                    prepareAndPlayAudio();
                } else {
                    resumeAudio();
                }
            }
        }
    }

    /**
     * Scores the flattened answers. A question counts as correct when its right answer equals the
     * selected one and as unanswered when the selection is empty. The score is rounded to a whole
     * number: 7 correct out of 9 gives 77.78, which is formatted as "78".
     */
    private void submitAnswers() {
        try {
            AnswerRecordPresenter answerPresenter = answerSubmitter;
            answerList = answerPresenter.flattenQuestions(tableList);
            boolean firstUnanswered = true;
            int unansweredCount = 0;
            int correctCount = 0;

            for (int i = 0; i < answerList.size(); i++) {
                SampleQuestionInfo.TableBean.QuestionListBean question = answerList.get(i);
                String selectedAnswer = question.getSelectorAnswer();
                if (question.getRightAnswer().equals(selectedAnswer)) {
                    correctCount++;
                }
                if (TextUtils.isEmpty(selectedAnswer)) {
                    if (firstUnanswered) {
                        firstUnanswered = false;
                        question.getPager();
                    }
                    unansweredCount++;
                }
            }

            // Calculate score
            final String score = new DecimalFormat("#").format((correctCount * 1.0f / answerList.size()) * 100.0f);
            // Confirmation is asked only when some questions are unanswered and the audio is not
            // stopped; in every other case the answers are submitted at once.
            if (unansweredCount > 0 && !audioStopped) {
                showUnansweredDialog(unansweredCount, new ActionListener() {

                    @Override
                    public void onPrimary() {
                        // Submitting early in the timed flow ends the session: the player and
                        // countdown are stopped and both flags are reset, so onFinish never has
                        // to.
                        if ("1".equals(sampleType) && mode == 1 && audioInFlight) {
                            // Stop any playing audio
                            if (player != null && player.isPlaying()) {
                                player.stop();
                            }
                            audioInFlight=false;
                            audioStopped=true;
                            if (countdown != null) {
                                countdown.cancel();
                            }
                        }
                        submitResult(score,answerSuffix);

                    }

                    @Override
                    public void onSecondary() {
                    }
                });
            } else {
                submitResult(score,answerSuffix);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Adds a confirmation dialog that shows the unanswered count; the left action submits and the
     * right action continues answering.
     */
    private void showUnansweredDialog(int unansweredCount, ActionListener listener) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        backDialog = new BackWindowDialog();
        Bundle args = new Bundle();
        String message = "你还有".concat(String.valueOf(unansweredCount).concat("道题没有答，是否要提交？"));
        args.putString("Title", "提交答案");
        args.putString("Content", message);
        args.putString("ActionLeft", "提交答案");
        args.putString("ActionRight", "继续答题");
        backDialog.setArguments(args);
        transaction.add(backDialog, "backwindowdialog");
        transaction.commitAllowingStateLoss();
        backDialog.setOnActionEventListener(listener);
    }
    /**
     * Answer type from the view model, passed on with each submission.
     */
    private String sourceType = "1";

    /**
     * Pauses and marks the audio stopped, submits all tables under a new random record id
     * alongside the question code in this.recordId, and posts answerList on EventBus. It then logs
     * an analytics event whose label is a fixed string when questionType is "1" and otherwise
     * questionType (empty when null), followed by suffix.
     */
    private void submitResult(String score, String suffix) {
        pauseAudio();
        audioStopped=true;
        String recordId = UUID.randomUUID().toString();
        AnswerRecordPresenter answerPresenter = answerSubmitter;
        answerPresenter.submitSectionAnswers("", titleText, paperId, sampleType, sourceType, recordId, cachedValue, userId, this.recordId, questionInfo, tableList);
        EventBus.getDefault().post(answerList);
        String intervalNameID;
        if ("1".equals(questionType)) {
            intervalNameID = "真题";
        } else {
            if (TextUtils.isEmpty(questionType)) {
                questionType = "";
            }
            intervalNameID = questionType;
        }
        AnalyticsUtils.trackEventWithPairs("d19a57f40cef456cadde12febd643751", "QuestionType", intervalNameID.concat(suffix));
    }

    /**
     * Closes the topic text on CLOSE_AUDIO_TEXT; it ignores the event when the text is not shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusCloseAudioText(EventBusType type) {
        if (type == EventBusType.CLOSE_AUDIO_TEXT && topicTextShown) {
            toggleTopicText();
        }
    }

    /**
     * Saves the tables as JSON in preferences under the question code, but only if at least one
     * question has a selected answer; for example, 0 answers out of 20 writes nothing, and 1
     * answer saves all 20.
     */
    public void saveSampleRecord() {
        int savedCount = 0;
        LevelLogger.info("saveSampleRecord:保存数据----" + recordId);
        Iterator<SampleQuestionInfo.TableBean> it = tableList.iterator();
        while (it.hasNext()) {
            for (SampleQuestionInfo.TableBean.QuestionListBean question : it.next().getQuestionList()) {
                if (!TextUtils.isEmpty(question.getSelectorAnswer())) {
                    savedCount++;
                }
            }
        }
        if (savedCount > 0) {
            SampleQuestionInfo sampleInfo = new SampleQuestionInfo();
            sampleInfo.setTable(tableList);
            String json = JsonHelper.toJson(sampleInfo);
            SpUtils.putString(PrefKeys.cacheName, recordId, json);
        }
    }

    @Override
    public void showLoading() {
        hostActivity.showLoading();
    }

    @Override
    public void hideLoading() {
        hostActivity.hideLoading();
    }

    @Override
    public void onRetry() {
    }

    /**
     * Called once the presenter has loaded the timed-flow data. Non-empty topic titles are copied
     * onto tableList at the same table and question indices, so tableList must have at least the
     * shape of tables. The questions are counted across all tables (tables of 3 and 4 give 7), and
     * the pager is built afterwards.
     */
    @Override
    public void showAudioAndTables(List<QuestionAudio> audios, List<SampleQuestionInfo.TableBean> tables) {
        int globalQuestionIndex = 0;

        for (int tableIdx = 0; tableIdx < tables.size(); tableIdx++) {
            List<SampleQuestionInfo.TableBean.QuestionListBean> questions = tables.get(tableIdx).getQuestionList();

            for (int qIdx = 0; qIdx < questions.size(); qIdx++) {
                globalQuestionIndex++;
                String topicTitle = questions.get(qIdx).getTopicTitle();
                if (!TextUtils.isEmpty(topicTitle)) {
                    tableList.get(tableIdx).getQuestionList().get(qIdx).setTopicTitle(topicTitle);
                }
            }
        }

        hostActivity.hideLoading();

        // The question count is recorded only in mode 1.
        if (mode == 1) {
            sampleCountKnown = true;
            questionCount = globalQuestionIndex;
        }

        setupPager();
    }



    @Override
    public void showTextAnswer(String answer, String questionSetId) {
    }

    @Override
    public void showSelectedAnswer(String answer) {
    }

    /**
     * Countdown for the timed flow; it drives the remaining-time text and the bar but does not
     * stop the player when it ends.
     */
    class PlayCountdown extends CountDownTimer {
        private long startTime;

        public PlayCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.startTime = millisInFuture;
        }

        @Override
        public void onTick(long remainingMillis) {
            long formattedTime = remainingMillis;
            remainingTime = (int) formattedTime;
            String timeString = FileHelper.formatDurationHms(formattedTime);
            surplusTimeText.setText(timeString);
            audioProgressBar.setProgress((int) (((long) audioProgressBar.getMax()) - remainingMillis));
        }

        @Override
        public void onFinish() {
            audioInFlight = false;
            audioStopped = true;
        }
    }


    /**
     * Stops the ticker and countdown, frees the player and cancels the fade animator before the
     * view goes away, so none of them calls back into views that are gone.
     */
    @Override
    public void onDestroyView(){
        this.handler.removeCallbacks(this.progressTicker);
        if(countdown!=null) {
            this.countdown.cancel();
        }
        this.countdown=null;
        this.progressTicker=null;
        if(player!=null) {
            this.player.release();
            this.player=null;
        }
        if(alphaAnimator!=null) {
            alphaAnimator.cancel();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.removeAllListeners();
            alphaAnimator=null;
        }
        super.onDestroyView();
    }

    /**
     * In the timed flow a remainingTime of zero or less, as on the first start or after a finish,
     * is reloaded from the player's duration, which also becomes the bar maximum; otherwise a new
     * countdown resumes from the stored value. In the other flow the ticker runs once on a new
     * thread and then reposts itself on the handler.
     */
    private void startProgressTimer() {
        if (mode == 1 && "1".equals(sampleType)) {
            if (remainingTime <= 0 && player != null) {
                remainingTime = player.getDuration();
                audioProgressBar.setMax((int) remainingTime);
            }
            countdown = new PlayCountdown(remainingTime, countdownInterval);
            countdown.start();
        } else {
            new Thread(progressTicker).start();
        }
    }

    /**
     * Cancels whichever timer startProgressTimer would use for the current mode and sampleType.
     */
    private void stopProgressTimer() {
        if (mode == 1 && "1".equals(sampleType)) {
            if (countdown != null) {
                countdown.cancel();
            }
        } else {
            handler.removeCallbacks(progressTicker);
        }
    }


    /**
     * Marks the audio stopped at the end of playback, so the next press prepares the audio again
     * from the start.
     */
    @Override
    public void onCompletion() {
        LevelLogger.info("onCompletion:音频播放完毕！");
        stopAudio();
    }

    // Polls the player position every 10 ms and mirrors it on the progress bar
    class ProgressTicker implements Runnable {
        ProgressTicker() {
        }


        /**
         * Reposts itself first so polling continues. While the player is playing, it copies the
         * duration and position and updates the bar on the UI thread, because the first run
         * happens on a background thread. A negative position stops the polling and resets the
         * audio, and a player that is not playing removes the repost just made, which ends the
         * loop.
         */
        @Override
        public void run() {
            handler.postDelayed(this, 10L);
            if (player != null && player.isPlaying()) {
                duration = player.getDuration();
                currentPosition = player.getCurrentPosition();
                hostActivity.runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        audioProgressBar.setProgress((int) currentPosition);
                    }
                });
                if (currentPosition >= 0) {
                    return;
                }
                handler.removeCallbacks(this);
                currentPosition = 0;
                hostActivity.runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        audioProgressBar.setProgress(0);
                        stopAudio();
                    }
                });
                return;
            }
            handler.removeCallbacks(this);
        }
    }





}
