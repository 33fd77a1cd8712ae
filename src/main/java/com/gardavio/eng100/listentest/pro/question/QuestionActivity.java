/*
 * Runs the screen that plays and answers one listening-test question. initEvents reads the
 * launching intent into fields and into an activity-scoped QuestionRealViewModel, and
 * onLoadComplete uses those fields to load the question or to show the one the intent carried.
 * Presenter callbacks turn the question into section tables. setupPager then hosts a single
 * TopicFragment, which every back press, phone call, screen-off and leave event acts on. A list of
 * tables arriving over EventBus is submitted as answers, and a result callback opens
 * QuestionResultDetailActivity and finishes this one.
 */
package com.gardavio.eng100.listentest.pro.question;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.eventbus.EventActionShare;
import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.common.ScreenStateMonitor;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.CommonQuestionInfo;
import com.gardavio.eng100.listentest.bean.CommonQuestionType;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.common.presenter.CommonQuestionPresenter;
import com.gardavio.eng100.listentest.pro.common.view.CommonQuestionView;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerRecordPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionAudioPresenter;
import com.gardavio.eng100.listentest.pro.question.presenter.QuestionPresenter;
import com.gardavio.eng100.listentest.pro.question.adapter.PlayerPagerAdapter;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionInfoView;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;
import com.gardavio.eng100.listentest.pro.question.model.QuestionRealViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionActivity extends BaseActivity
        implements CommonQuestionView, QuestionInfoView, AnswerEventView {
    /**
     * The class's simple name, used as the log tag for the audio-focus and share messages.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * initEvents replaces this with the "BookType" extra, which is null when absent; every later
     * test is written "1".equals(bookType) or "2".equals(bookType), so a null value simply matches
     * neither.
     */
    private String bookType = "2";
    NoScrollViewPager pager;
    private List<Fragment> fragments = new ArrayList<>();
    private QuestionPresenter samplePresenter;
    private QuestionAudioPresenter exercisePresenter;
    private AnswerRecordPresenter questionPresenter;
    private CommonQuestionPresenter answerSubmitPresenter;
    /**
     * Values 3 and 6 mark viewing an existing answer: the QuestionInfo comes from the intent, no
     * load is started, and back leaves without the exit dialog. openWindowDialog overwrites this
     * with topicFragment.loadUserInfo(), and confirmExit's confirm handler reads that new value.
     */
    private int modelType = 1;
    private String qCode;
    private String bookCode;
    private String titleAudio;
    private String titleText;
    /**
     * Starts true so the first onLoadComplete starts the question load.
     */
    private boolean canSubmitAnswer = true;
    private boolean dialogEnabled = true;//显示关闭对话框
    private String bookTitle = "";
    /**
     * Set by the OPEN_LOOK_RECORD_QCARD_STATE event; when the exit dialog is disabled, back then
     * posts a remove-card event instead of leaving.
     */
    private boolean isLookRecordQCard;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. Passing it to acquire makes the lock free itself after that
     * time even if onStop never runs.
     */
    private long wakeLockTimeout = 30 * 60 * 1000;//30min
    private AudioManager audioManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Set by pauseMedia and cleared by resumeMedia, so audio is resumed only after a pause has
     * happened since the last resume.
     */
    private boolean isLeftByUser = false;
    private PhoneReceiver phoneReceiver;
    private PlayerPagerAdapter pagerAdapter;
    private BackWindowDialog backDialog;
    private boolean canExit = true;
    private int flag = 0;
    private String answerType = "1";
    /**
     * Forwarded to TopicFragment through its arguments in setupPager.
     */
    private int pagerIndex;
    /**
     * In answer type "2", an empty WorkID selects refreshTypes and a non-empty one selects
     * loadTypes.
     */
    private String workId;
    private TopicFragment topicFragment;

    /**
     * Holds the question from the intent (modes 3 and 6) or from showQuestion. It is the source
     * that showError, showQuestionError and showTypes rebuild tables from, and it is sent on to
     * the result screen.
     */
    private QuestionInfo questionInfo;
    /**
     * Read from the intent only in modes 3 and 6; it is passed to the type requests and copied
     * onto matching questions in showTypes.
     */
    private String answerCode;
    /**
     * Watches screen state so that the screen turning off pauses playback; it is unregistered in
     * onDestroy.
     */
    private ScreenStateMonitor playerController;

    @Override
    protected void initViews() {
        pager = findViewById(R.id.topic_pager);
    }

    @Override
    protected void createPresenters() {
        // Each presenter is given to addPresenter together with this activity, which implements
        // all three view contracts. The class name is set as title on three of them.
        samplePresenter = new QuestionPresenter(activity);
        samplePresenter.setTitle(getClass().getName());
        addPresenter(samplePresenter, this);
        exercisePresenter = new QuestionAudioPresenter(activity);
        addPresenter(exercisePresenter, this);
        questionPresenter = new AnswerRecordPresenter(activity);
        questionPresenter.setTitle(getClass().getName());
        addPresenter(questionPresenter, this);

        answerSubmitPresenter = new CommonQuestionPresenter(activity);
        answerSubmitPresenter.setTitle(getClass().getName());
        addPresenter(answerSubmitPresenter, this);
    }

    @Override
    protected void initPresenters() {
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        // The load is skipped once any EventBusType event has arrived, and in modes 3 and 6, where
        // the question came with the intent.
        if (canSubmitAnswer && modelType != 3 && modelType != 6) {
            samplePresenter.loadQuestion(qCode, titleAudio, titleText, cachedValue, bookCode,
                    bookType, bookTitle, userId);
        }

        // In modes 3 and 6 the parcelled question is shown directly, without a network load.
        if (questionInfo != null) {
            showQuestion(questionInfo);
        }
    }

    @Override
    protected void initEvents() {
        // Fills the fields that onLoadComplete and the presenters read, so it must run before the
        // load starts.
        Intent intent = getIntent();
        if (intent != null) {
            bookTitle = intent.getStringExtra("BookTitle");
            modelType = intent.getIntExtra("ModelType", modelType);
            qCode = intent.getStringExtra("QCode");
            bookCode = intent.getStringExtra("BookCode");
            titleAudio = intent.getStringExtra("TitleAudio");
            titleText = intent.getStringExtra("TitleText");
            bookType = intent.getStringExtra("BookType");

            flag = intent.getIntExtra("Flag", 0);
            answerType = intent.getStringExtra("AnswerType");
            pagerIndex = intent.getIntExtra("PagerIndex", 0);
            workId = intent.getStringExtra("WorkID");
            // Only modes 3 and 6 take AnswerCode and the parcelled QuestionInfo; in other modes
            // questionInfo stays null until showQuestion sets it.
            if(modelType==3 || modelType==6) {
                qCode = intent.getStringExtra("QCode");
                bookCode = intent.getStringExtra("BookCode");
                titleAudio = intent.getStringExtra("TitleAudio");
                titleText = intent.getStringExtra("TitleText");
                answerCode = intent.getStringExtra("AnswerCode");
                questionInfo = intent.getParcelableExtra("QuestionInfo");
            }

            // For book type "1" the question title also serves as the book title, replacing the
            // BookTitle extra.
            if ("1".equals(bookType)) {
                bookTitle = titleText;
            }

        } else {
            throw new NullPointerException("试题QCode为空啦");
        }

        // ViewModelProviders.of(this) scopes the model to this activity, so setupPager gets the
        // same instance back when it stores the tables.
        QuestionRealViewModel realViewModel = ViewModelProviders.of(this).get(QuestionRealViewModel.class);
        realViewModel.setPageIndex(modelType);
        realViewModel.setTitleText(titleText);
        realViewModel.setTitleAudio(titleAudio);
        realViewModel.setQuestionCode(qCode);
        realViewModel.setBookCode(bookCode);
        realViewModel.setBookTitle(bookTitle);
        realViewModel.setBookType(bookType);
        realViewModel.setAnswerType(answerType);
        realViewModel.setQuestionInfo(questionInfo);


        // Registered before playback exists so a call that starts early still reaches pauseMedia.
        registerPhoneReceiver();
        try {
            powerManager = (PowerManager) AndroidUtils.getAppContext()
                    .getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // FULL_WAKE_LOCK keeps the screen on during listening. Without reference counting,
                // the repeated acquire in onResume does not stack, and one release in onStop frees
                // it. Any failure is only printed, leaving wakeLock null or unheld.
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getName());
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the application context, so the monitor does not hold this activity through that
        // context; unregister in onDestroy ends it.
        playerController = new ScreenStateMonitor(AndroidUtils.getAppContext());
        playerController.register(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() { }

            @Override
            public void onScreenOff() {
                pauseMedia();
            }

            @Override
            public void onUserPresent() { }

        });

        // The listener takes no action for any focus change. It still has to exist before
        // loadUserInfo runs, because the same instance is passed to both requestAudioFocus and
        // abandonAudioFocus.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        // 资源可用
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // 失去焦点,使用其他媒体
                        break;
                }
            }
        };

        // Requests audio focus; this comes last so that audioFocusListener is already built.
        loadUserInfo();
    }


    /**
     * Requests full audio focus for the music stream, fetching the AudioManager only once. A
     * refused request is only logged and does not stop playback.
     */
    private void loadUserInfo() {
        if (audioManager == null)
            audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            LevelLogger.info(tag, "Request audio focus");
            int ret = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                LevelLogger.info(tag, "request audio focus fail. " + ret);
            }
        }
    }

    /**
     * Nulling audioManager makes a second call a no-op; confirmExit and onDestroy can both reach
     * this.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            LevelLogger.info(tag, "Abandon audio focus");
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * The null check prevents a second registration. Call start pauses the audio and call end goes
     * through resumeMedia, which only resumes for book type "1".
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.CallCallback() {
                @Override
                public void onCallStart() {
                    pauseMedia();
                }

                @Override
                public void onCallEnd() {
                    resumeMedia();
                }
            });
            registerReceiver(phoneReceiver, filter);
        }
    }

    /**
     * Unregisters at most once, since the field is cleared afterwards.
     */
    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
    }

    /**
     * Called again on each showQuestion, showError, showQuestionError or showTypes result. It
     * stores the tables in the shared view model, drops the previous page setup and listeners, and
     * then builds a new single TopicFragment page.
     */
    private void setupPager(List<SampleQuestionInfo.TableBean> dataList) {

        QuestionRealViewModel realViewModel = ViewModelProviders.of(this).get(QuestionRealViewModel.class);
        realViewModel.setTableBeans(dataList);

        pager.removeAllViewsInLayout();
        pager.clearOnPageChangeListeners();

        // Arguments are always set below, so a previous TopicFragment made here has a non-null
        // bundle to clear.
        if (topicFragment != null)topicFragment.getArguments().clear();

        pagerAdapter = null;

        if (topicFragment != null)topicFragment = null;

        fragments.clear();

        topicFragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putInt("PagerIndex", pagerIndex);
        topicFragment.setArguments(args);
        fragments.add(topicFragment);

        pager.setScroll(true);

        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager(), fragments);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Returning to page 0 pauses the topic audio.
                if (position == 0) {
                    if (topicFragment != null) {
                        topicFragment.pauseAudio();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pager.setAdapter(pagerAdapter);
        // ViewPager clamps the index to the adapter's count, so with one fragment this shows page
        // 0 without animation.
        pager.setCurrentItem(1, false);
    }


    /**
     * Any EventBusType event clears canSubmitAnswer, not only the three tested below. That blocks
     * the question load in onLoadComplete. DIALOG_FALSE also clears canExit, and nothing here
     * sets it back to true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadNextSample(EventBusType type) {
        // 下一个测试
        canSubmitAnswer = false;
        if (type == EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE) {
            dialogEnabled = false;
            canExit = false;
        } else if (type == EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_TRUE) {
            dialogEnabled = true;
        } else if (type == EventBusType.OPEN_LOOK_RECORD_QCARD_STATE) {
            isLookRecordQCard = true;
        }
    }

    /**
     * Does nothing until initViews has found the pager.
     */
    public void setScrollEnabled(boolean enable){
        if(pager!=null){
            pager.setScroll(enable);
        }
    }

    @Override
    protected void onDestroy() {
        // Umeng share resources, the call receiver, audio focus and the screen monitor are all
        // released before the base teardown.
        UMShareAPI.get(this).release();
        unregisterPhoneReceiver();
        abandonAudioFocus();
        if (powerManager != null) powerManager = null;

        if (playerController!=null)playerController.unregister();
        super.onDestroy();
    }

    /**
     * Does nothing until setupPager has created the fragment.
     */
    public void setTopicIndex(int index) {
        if (topicFragment != null) {
            topicFragment.goToPage(index);
        }
    }

    public void updateStatisticalFragment(StatisticalQuestionFragment fragment, int tag) {
        if (topicFragment != null) {
            topicFragment.removeFragmentAndNext(fragment, tag);
        }
    }

    /**
     * Dereferences topicFragment without a check, so it needs setupPager to have run. Mode values
     * other than 1 and 2 from loadUserInfo leave all four texts empty.
     */
    private void openWindowDialog(ActionListener listener) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        backDialog = new BackWindowDialog();
        Bundle bundle = new Bundle();
        String title = "";
        String content = "";
        String actionLeft = "";
        String actionRigt = "";
        modelType = topicFragment.loadUserInfo();
        if (modelType == 1) {
            title = "提示";
            content = "确定要退出吗？";
            actionLeft = "取消";
            actionRigt = "确定";
        } else if (modelType == 2) {
            title = "提示";
            content = "确定要退出吗？";
            actionLeft = "取消";
            actionRigt = "确定";
        }

        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", actionLeft);
        bundle.putString("ActionRight", actionRigt);

        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);
        ft.add(backDialog, "backwindowdialog");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets the dialog open even after state has been saved. Since the
        // commit is asynchronous, the listener attached after it is in place before the dialog
        // runs.
        ft.commitAllowingStateLoss();
        backDialog.setOnActionEventListener(listener);
    }

    /**
     * Back is first offered to currentFragment, and if it handles the press, the back stack is
     * popped. Otherwise the press is acted on only when the back stack is empty, and the current
     * page then chooses between leaving, confirming, and hiding the topic text.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment.handleBackPressed()) {
            getSupportFragmentManager().popBackStack();
        } else {
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount < 1) {
                if (pager != null && pager.getCurrentItem() == 0){
                    // Before any tables arrive, fragments is empty, so back releases and leaves at
                    // once without a dialog.
                    if (fragments.size() == 1) {
                        if(modelType == 3 || modelType == 6){
                            if (topicFragment != null) topicFragment.releasePlayer();
                            super.onBackPressed();
                        }else {
                            confirmExit(false);
                        }
                    } else {
                        if (topicFragment != null) topicFragment.releasePlayer();
                        refreshDownloadState();
                        super.onBackPressed();
                    }
                } else if (pager != null && pager.getCurrentItem() == 1) {
                    // On page 1, a visible topic text is hidden first, and only a second press
                    // goes on to exit.
                    if (topicFragment.isTopicTextShown()){
                        topicFragment.toggleTopicText();
                    } else {
                        if(modelType==3 || modelType==6){
                            if (topicFragment != null) topicFragment.releasePlayer();
                            super.onBackPressed();
                        }else{
                            confirmExit(true);
                        }
                    }
                } else {
                    if (topicFragment != null) topicFragment.releasePlayer();
                    refreshDownloadState();
                    super.onBackPressed();
                }
            }
        }
    }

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

    @Override
    public void showTip(String tip) {
        showMessage(null, tip);
    }

    /**
     * With the dialog enabled, confirming releases the player, refreshes download state, drops
     * audio focus and finishes, while the other action leaves everything as is. With it disabled,
     * look-record mode outside 3 and 6 posts a remove-card event for the current pager item and
     * stays; otherwise it leaves directly.
     */
    private void confirmExit(final boolean onTopicPage) {
        if ( dialogEnabled) {
            openWindowDialog(new ActionListener() {
                @Override
                public void onPrimary() {
                }

                @Override
                public void onSecondary() {
                    if (modelType == 1) {
                        if (onTopicPage) {
                        }
                    }
                    if (topicFragment != null) topicFragment.releasePlayer();
                    refreshDownloadState();
                    abandonAudioFocus();
                    finish();
                }
            });
        } else {
            if (isLookRecordQCard && modelType != 3 && modelType != 6) {
                EventActionRemoveQuestionCard eventBusAction = new EventActionRemoveQuestionCard();
                eventBusAction.setType(topicFragment.getCurrentPagerItem());
                EventBus.getDefault().post(eventBusAction);
            } else {
                if (topicFragment != null) topicFragment.releasePlayer();
                refreshDownloadState();
                super.onBackPressed();
            }
        }
    }


    /**
     * 刷新下载状态
     */
    private void refreshDownloadState() {
        // Acts only when an answer was recorded. It clears the flag so the refresh happens once
        // per answer, then replaces the sticky DOWNLOAD_REFRESH so that subscribers registering
        // later still receive one.
        boolean isAnswerQuestion = SpUtils.getBoolean(PrefKeys.systemSharedName, PrefKeys.isAnswerQuestion, false);
        if (isAnswerQuestion) {
            SpUtils.putBoolean(PrefKeys.systemSharedName, PrefKeys.isAnswerQuestion, false);

            EventBus.getDefault().removeStickyEvent(EventBusType.DOWNLOAD_REFRESH);

            EventBus.getDefault().postSticky(EventBusType.DOWNLOAD_REFRESH);
        }
    }

    private void syncRecord() {
        if ("2".equals(bookType)) {
            if (topicFragment != null) {
                topicFragment.saveSampleRecord();
            }
        }
    }

    /**
     * Called when the user moves away, for example to the home screen, so playback pauses.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        pauseMedia();
    }

    /**
     * Marks the pause for resumeMedia even when no fragment exists yet. Once the adapter and
     * fragment exist, both branches pause the same TopicFragment.
     */
    private void pauseMedia() {
        isLeftByUser = true;
        if (pagerAdapter != null && pagerAdapter.getCount() == 1) {
            if (topicFragment != null) {
                topicFragment.pauseAudio();
            }
        } else if (pagerAdapter != null && topicFragment != null) {
            if (topicFragment != null) {
                topicFragment.pauseAudio();
            }
        }
    }

    /**
     * Re-acquiring restarts the 30-minute timeout each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (wakeLock != null) {
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resumeMedia();
    }

    /**
     * Resumes only for book type "1", only when audio is in flight and not stopped, and only after
     * a pause since the last resume. Example: onResume with no earlier onUserLeaveHint, screen-off
     * or call finds isLeftByUser false and starts nothing.
     */
    private void resumeMedia() {
        if (topicFragment != null && "1".equals(bookType)) {
            if (topicFragment.isAudioInFlight()) {
                if (!topicFragment.isAudioStopped() && isLeftByUser) {
                    topicFragment.resumeAudio();
                }
            }
        }

        isLeftByUser = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The isHeld check skips release when the timeout has already freed the lock.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers five share targets and shares a web link with a fixed title. The given image is used
     * when its file exists, and the bundled app image otherwise. The callbacks only log the
     * platform.
     */
    private void showShareBoard(EventActionShare eventBusAction) {
        SHARE_MEDIA[] umengMedias = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE
        };
        ShareAction shareAction = new ShareAction(this)
                .setDisplayList(umengMedias)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        LevelLogger.info(share_media.toString());
                    }
                });

        String shareContent = eventBusAction.getShareContent();
        String shareImage = eventBusAction.getShareImage();
        String shareUrl = eventBusAction.getShareUrl();

        File shareFile = new File(shareImage);
        UMImage umImage;
        if (shareFile.exists()) {
            umImage = new UMImage(this, shareFile);
        } else {
            umImage = new UMImage(this, R.mipmap.img_app_qrcode);
        }
        UMWeb umWeb = new UMWeb(shareUrl, "听力百分百-答题卡", shareContent, umImage);

        shareAction.withMedia(umWeb);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE);

        shareAction.open(config);
    }

    /**
     * Sticky, so a share event posted before this activity subscribed is still delivered to it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusActionShare(EventActionShare eventBusAction) {
        LevelLogger.info(tag, "分享eventBusActionShare");
        showShareBoard(eventBusAction);
    }

    /**
     * UMShareAPI needs the results from the platform apps to complete a share.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus matches only the erased List type, so any posted List arrives here; the element
     * check below keeps lists that are not table lists out. An empty list passes the check and is
     * submitted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusAddFragment(List<SampleQuestionInfo.TableBean> tableList){
        // TopicFragment posts its flattened questions, already submitted; only lists of tables are submitted here
        if (!tableList.isEmpty() && !(((List<?>) tableList).get(0) instanceof SampleQuestionInfo.TableBean)) {
            return;
        }
        // A new UUID per submission gives each submit its own session code.
        String sessionCode = AppUtils.getUUID();
        String questionTypeCode = "1";
        //提交试题答案
        questionPresenter.submitSectionAnswers(
                workId, titleText, bookCode, bookType, questionTypeCode,
                sessionCode, cachedValue, userId, qCode,
                questionInfo, tableList);
    }

    /**
     * For answer types other than "2", the question is turned into tables and the pager is built;
     * no tables means no pager. For type "2", work types are fetched first, and showTypes builds
     * the pager after merging them.
     */
    @Override
    public void showQuestion(QuestionInfo result) {
        this.questionInfo = result;
        if(!"2".equals(answerType)) {
            List<SampleQuestionInfo.TableBean> dataList = samplePresenter.toSectionTables(result);
            if(dataList!=null && dataList.size()>0)
                setupPager(dataList);
        }else {
            // TextUtils.isEmpty is true for null, so a missing WorkID also takes refreshTypes.
            if (TextUtils.isEmpty(workId)){
                answerSubmitPresenter.refreshTypes(cachedValue, answerCode, 2, userId);
            }else {
                answerSubmitPresenter.loadTypes(cachedValue, answerCode, 2, userId);
            }
        }
    }

    /**
     * A failed load still shows a pager built from the last held questionInfo, when it yields
     * tables.
     */
    @Override
    public void showError(String tip) {
        List<SampleQuestionInfo.TableBean> dataList = samplePresenter.toSectionTables(questionInfo);
        if(dataList!=null && dataList.size()>0)
            setupPager(dataList);
    }

    @Override
    public void showQuestion(CommonQuestionInfo result) {

    }

    /**
     * A failed type request falls back to plain tables, without the work data merged in.
     */
    @Override
    public void showQuestionError(String tip) {
        List<SampleQuestionInfo.TableBean> dataList = samplePresenter.toSectionTables(questionInfo);
        if(dataList!=null && dataList.size()>0)
            setupPager(dataList);
    }

    @Override
    public void showAnswer(String resultCode) {
        showMessage(null, resultCode);
    }

    /**
     * Opens the result detail in mode 6 with the given answer code, then finishes so back does not
     * return to this question.
     */
    @Override
    public void showTextAnswer(String answerCode, String resultCode) {
        Intent intent = new Intent(this, QuestionResultDetailActivity.class);
        intent.putExtra("ModelType", 6);
        intent.putExtra("QCode", qCode);
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("BookType", bookType);
        intent.putExtra("TitleAudio", titleAudio);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("QuestionInfo", questionInfo);
        intent.putExtra("WorkID", workId);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("AnswerCode", answerCode);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the message, then opens the same detail screen as showTextAnswer, but with the
     * answerCode field instead of a parameter.
     */
    @Override
    public void showSelectedAnswer(String resultCode) {
        showMessage(null, resultCode);

        Intent intent = new Intent(this, QuestionResultDetailActivity.class);
        intent.putExtra("ModelType", 6);
        intent.putExtra("QCode", qCode);
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("BookType", bookType);
        intent.putExtra("TitleAudio", titleAudio);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("QuestionInfo", questionInfo);
        intent.putExtra("WorkID", workId);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("AnswerCode", answerCode);
        startActivity(intent);
        finish();
    }

    @Override
    public void showSubmitSuccess(String resultCode) {

    }

    @Override
    public void showSubmitError(String msg) {
        showMessage(null, msg);
    }

    @Override
    public void setLoading(boolean resultCode) {

    }

    /**
     * The message appears 1000 ms later, on the activity's handler.
     */
    @Override
    public void refreshPage() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(null, "同步上次答题记录，继续答题吧！");
            }
        }, 1000);
    }

    /**
     * Each question in each section is compared with every work table by question code, and on a
     * match it takes that table's work ID, item name, item ID, answered state and the screen's
     * answerCode. If two tables share a code, the later one wins. Example: sections holding Q1 and
     * Q2 with tables for Q2 only update Q2 alone. Null or empty tables skip the merge, and the
     * pager is still built.
     */
    @Override
    public void showTypes(List<CommonQuestionType.TableBean> tables) {
        List<SampleQuestionInfo.TableBean> sectionTables = samplePresenter.toSectionTables(questionInfo);
        if(tables!=null && tables.size()>0){
            for (int i = 0; i < sectionTables.size(); i++) {
                for ( SampleQuestionInfo.TableBean.QuestionListBean questionList: sectionTables.get(i).getQuestionList()) {
                    for (CommonQuestionType.TableBean workTable : tables) {
                        if(questionList.getQuestionCode().equals(workTable.getQuestionCode())){
                            questionList.setCommonQuestionCode(workTable.getQuestionCode());
                            questionList.setWorkID(workTable.getWorkID());
                            questionList.setItemName(workTable.getItemName());
                            questionList.setItemID(workTable.getItemID());
                            questionList.setIsAnswered(workTable.getIsAnswered());
                            questionList.setCommonAnswerCode(answerCode);
                        }
                    }
                }
            }
        }

        if(sectionTables!=null && sectionTables.size()>0)
            setupPager(sectionTables);
    }
}
