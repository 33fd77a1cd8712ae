/*
 * Drives a homework resource download screen. Once loading completes, it asks
 * HomeworkDetailPresenter for the homework named by the launching intent. showSubmitResult then
 * picks a download path by workType, stores the returned info object and calls the matching start
 * method. Download, unzip and network callbacks from six download presenters are routed into a few
 * shared handlers. onUnzipFinished then either chains a second download (legacy books) or calls
 * openNextPage, which starts the answering, review or result screen and finishes this activity.
 * State shared across these steps is the workType and answer fields read from the intent, the
 * per-type info objects, downloadType, canDownload and paused.
 */
package com.gardavio.eng100.listening.pro.homework;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.umeng.message.PushAgent;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.view.CircleProgressView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.HomeworkFullmarkQuestionInfo;
import com.gardavio.eng100.listening.bean.HomeworkListenSpeakInfo;
import com.gardavio.eng100.listening.bean.HomeworkListenTalkInfo;
import com.gardavio.eng100.listening.bean.HomeworkQuestionInfo;
import com.gardavio.eng100.listening.bean.HomeworkSpecialInfo;
import com.gardavio.eng100.listening.bean.ListenTestPayInfo;
import com.gardavio.eng100.listening.pro.homework.presenter.HomeworkDetailPresenter;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkSubmitView;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.EventBusPay;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.pro.book.presenter.BookDownloadPresenter;
import com.gardavio.eng100.listentest.pro.book.download.BookDownloadView;
import com.gardavio.eng100.listentest.pro.question.QuestionFirstActivity;
import com.gardavio.eng100.listentest.pro.question.QuestionRealModelActivity;
import com.gardavio.eng100.listentest.pro.sample.PayOrderActivity;
import com.gardavio.eng100.listentest.pro.sample.presenter.DownloadPresenter;
import com.gardavio.eng100.listentest.pro.sample.view.DownloadView;
import com.wh.listen.fullmarks.data.AnswerDao;
import com.wh.listen.fullmarks.download.ResourceDownloadView;
import com.wh.listen.fullmarks.presenter.QuestionDownloadPresenter;
import com.wh.listen.special.ListenSpecialFirstActivity;
import com.wh.listen.special.ListenSpecialQuestionActivity;
import com.wh.listen.special.bean.ListenSpecialUnit;
import com.wh.listen.special.files.ListenSpecialFiles;
import com.wh.listen.special.presenter.ListenDownloadPresenter;
import com.wh.listen.special.view.SpecialDownloadView;
import com.wh.listen.speak.test.bean.DownloadData;
import com.wh.listen.speak.test.presenter.SpeakTestDownloadPresenter;
import com.wh.listen.talk.bean.ListenTalkSampleBean;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.pro.ListenTalkFirstActivity;
import com.wh.listen.talk.pro.ListenTalkQuestionActivity;
import com.wh.listen.talk.pro.presenter.ListenTalkSampleDownloadPresenter;
import com.wh.listen.talk.pro.view.ListenTalkSampleDownloadView;
import com.wh.tlbfb.qv.data.AnswerTypeEntry;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * Implements one view interface per presenter so that every presenter can attach this activity as
 * its callback target. The speak-test DownloadView is written fully qualified because its simple
 * name is the same as the sample DownloadView already imported.
 */
public class HomeworkDownloadActivity extends BaseActivity implements HomeworkSubmitView, BookDownloadView, DownloadView, ResourceDownloadView, com.wh.listen.speak.test.callback.DownloadView, SpecialDownloadView, ListenTalkSampleDownloadView {

    /**
     * Loads the homework detail; its results come back through showSubmitResult and
     * showSubmitError, and after a payment onEventBusPay asks it to load again.
     */
    private HomeworkDetailPresenter homeworkPresenter;
    //旧版
    private BookDownloadPresenter bookPresenter;
    /**
     * Downloads the per-question audio for workTypes 1 and 2; it runs after the common book audio,
     * or alone when the book type is 1.
     */
    private DownloadPresenter samplePresenter;
    //录音
    private SpeakTestDownloadPresenter speakPresenter;
    //全真模考
    private QuestionDownloadPresenter fullmarkPresenter;
    //听力专项训练
    private ListenDownloadPresenter specialPresenter;
    //口语模考
    private ListenTalkSampleDownloadPresenter talkPresenter;


    /**
     * Assigned only by handleQuestionResult when the result code is "1"; the legacy-book methods,
     * the cancel button and openNextPage read it for workTypes 1 and 2.
     */
    private HomeworkQuestionInfo questionInfo = null;
    /**
     * Assigned by handleSpeakResult for workType 10, then read by startSpeakDownload, the cancel
     * button, onUnzipError and openNextPage.
     */
    private HomeworkListenSpeakInfo speakInfo;
    private String workId;
    /**
     * Read as a decimal string and compared literally everywhere: 1–2 legacy book, 3–5 listening
     * special, 6–8 spoken, 10 recording, 11–14 full mock exam, 15 wrong-question redo. No branch
     * handles 9 or any other value, so such a type downloads nothing and never leaves this screen
     * on its own.
     */
    private String workType;
    private String userRanking;
    private String userMark;
    private String fullMark;
    private String userLevel;
    private String answerDate;
    private String answerCode;
    /**
     * Turned into a boolean with Boolean.valueOf, so only "true" in any letter case counts as
     * answered; null, "1" or "yes" all mean not answered.
     */
    private String isAnswered;
    private String status;
    private String dataStatus;
    private String workName;
    private String workDesc;
    private String workTitle;
    /**
     * Assigned by handleSpecialResult for workTypes 3–5; its unit code forms the download tag and
     * the saved-progress key used in openNextPage.
     */
    private HomeworkSpecialInfo specialInfo;
    /**
     * Assigned by handleTalkResult for workTypes 6–8; its qCode forms both the download tag and
     * the saved-progress key.
     */
    private HomeworkListenTalkInfo talkInfo;
    private String rightRate;
    private PushAgent pushAgent;
    /**
     * Gates clicks on the download text in onClick. It is set true when a book download starts and
     * when a download ends, fails to unzip, is retried or finds no network.
     */
    private boolean canDownload;

    private ConstraintLayout backLayout;
    private TextView titleText;

    private CircleProgressView progressView;
    private TextView fractionText;
    private TextView downloadText;
    private Button cancelButton;

    private ConstraintLayout downloadContainer;

    /**
     * Assigned by handleFullmarkResult for workTypes 11–14; its book code and qCode together form
     * the download tag.
     */
    private HomeworkFullmarkQuestionInfo fullmarkInfo;
    /**
     * Which stage of a legacy-book download is running: 1 is the common book audio and 2 is the
     * question audio. onUnzipFinished uses it to chain stage 1 into stage 2, and onUnzipError uses
     * it to choose which task to remove.
     */
    private int downloadType;
    /**
     * Toggled by the cancel button. When false, a press sets it true and restarts the download for
     * the current type. When true, a press pauses a task found at status 2 and sets it back to
     * false; if no such task is found, it stays true.
     */
    private boolean paused = false;


    /**
     * Binds the toolbar and download widgets. The back layout and the cancel button both report to
     * onClick, where the view id selects the action.
     */
    @Override
    protected void initViews() {
        backLayout = findViewById(R.id.cons_toolbar_Back);
        titleText = findViewById(R.id.toolbarTitle);

        progressView = findViewById(R.id.downloadView);
        fractionText = findViewById(R.id.tvFraction);
        downloadText = findViewById(R.id.tvDownload);
        cancelButton = findViewById(R.id.btnCancelDownload);

        downloadContainer = findViewById(R.id.consDownloadContainer);

        progressView.setShowArrow(false);
        backLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Starts the homework request, keyed by cachedValue, userId and the workId read in initEvents.
     * The reply arrives in showSubmitResult or showSubmitError, and every download on this screen
     * starts from there.
     */
    @Override
    protected void onLoadComplete() {
        homeworkPresenter.loadHomework(cachedValue, userId, workId);
    }

    /**
     * Copies the homework fields from the launching intent. When there is no intent, all of them
     * stay null, and the later workType comparisons then match no branch.
     */
    @Override
    protected void initEvents() {

        titleText.setText("");
        Intent intent = getIntent();
        if (intent != null) {
            //获取作业ID
            workId = intent.getStringExtra("WorkID");
            //获取作业类型
            workType = intent.getStringExtra("WorkType");
            //获取作业排名
            userRanking = intent.getStringExtra("UserRanking");
            //获取作业成绩
            userMark = intent.getStringExtra("UserMark");
            //获取作业等级
            userLevel = intent.getStringExtra("UserLevel");
            //获取作业总分
            fullMark = intent.getStringExtra("FullMark");
            //获取正确率
            rightRate = intent.getStringExtra("RightRate");
            //获取作业答题时间
            answerDate = intent.getStringExtra("AnswerDate");
            //是否已作答
            isAnswered = intent.getStringExtra("IsAnswered");
            answerCode = intent.getStringExtra("AnswerCode");
            status = intent.getStringExtra("Status");
            dataStatus = intent.getStringExtra("DataStatus");
        }
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Makes ImmersionBar pad the toolbar so that it sits below the status bar in the immersive
        // layout.
        immersionBar.titleBar(R.id.toolbar).init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework_download;
    }


    /**
     * Creates all seven presenters and attaches each with this activity as its view, so callbacks
     * from any of them land here. Any presenter added later needs the same attach call and a
     * matching release in onDestroy.
     */
    @Override
    protected void initPresenter() {
        homeworkPresenter = new HomeworkDetailPresenter(activity);
        // Gives the homework presenter this activity's class name as its title.
        homeworkPresenter.setTitle(getClass().getName());
        attachPresenter(homeworkPresenter, this);

        bookPresenter = new BookDownloadPresenter(activity);
        attachPresenter(bookPresenter, this);

        samplePresenter = new DownloadPresenter(activity);
        attachPresenter(samplePresenter, this);
        specialPresenter = new ListenDownloadPresenter(activity);
        attachPresenter(specialPresenter, this);

        talkPresenter = new ListenTalkSampleDownloadPresenter(activity);
        attachPresenter(talkPresenter, this);

        speakPresenter = new SpeakTestDownloadPresenter(activity);
        attachPresenter(speakPresenter, this);

        fullmarkPresenter = new QuestionDownloadPresenter(activity);
        attachPresenter(fullmarkPresenter, this);
    }

    /**
     * Entry point for workTypes 1 and 2. Book type "1" goes straight to the question audio. Any
     * other book type first checks the common-audio task, looked up by the bare book code with no
     * cachedValue prefix. That task is removed when the server hash is non-empty and the stored
     * hash is missing or different, or when its status is 4 or 5. A task at status 7 skips ahead
     * to the question audio. Otherwise the common audio is downloaded.
     */
    private void startBookDownload() {
        String bookType = questionInfo.getBookType();
        String commonFileHash = questionInfo.getCommonFileHash();
        String bookCode = questionInfo.getBookCode();
        canDownload = true;

        if ("1".equals(bookType)) {
            downloadSampleAudio();
        } else {
            DownloadTask task = OkDownload.getInstance().getTask(bookCode);
            if (task != null) {
                // The hash stored in the task's extra3 slot is compared with the server's
                // commonFileHash. For example, server "a1" against stored "a2" removes the task,
                // while an empty server hash skips the whole removal test, so even status 4 or 5
                // tasks are kept.
                String downloadHash = (String) task.progress.extra3;
                //文件有更新或者下载出错
                if (!TextUtils.isEmpty(commonFileHash) && (TextUtils.isEmpty(downloadHash) ||
                        (!TextUtils.isEmpty(downloadHash) && !commonFileHash.equals(downloadHash)) ||
                        task.progress.status == 4 || task.progress.status == 5)) {
                    // The true argument asks OkDownload to delete the downloaded file along with
                    // the task record, so the next call downloads fresh.
                    task.remove(true);
                } else if (task.progress.status == 7) {
                    downloadSampleAudio();
                    return;
                }
            }

            //下载公共音频
            downloadCommonAudio();
        }
    }

    /**
     * Download path for spoken workTypes 6–8, with the task tag cachedValue followed by qCode. A
     * stale hash or status 4 removes the task. Unlike the book and full-mock checks, status 5 here
     * is not a removal case: it goes straight to openNextPage.
     */
    private void startTalkDownload() {
        String qCode = talkInfo.getQCode();
        String fileHash = talkInfo.getFileHash();
        String fileUrl = talkInfo.getFileUrl();
        String qPart = talkInfo.getQPart();
        // String.concat throws NullPointerException if either cachedValue or the qCode is null.
        // The same tag is rebuilt in onClick and onUnzipError, so all three places must keep the
        // same format.
        String tag = cachedValue.concat(talkInfo.getQCode());
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            String downloadHash = (String) task.progress.extra3;
            //文件有更新或者下载出错
            if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(downloadHash) ||
                    (!TextUtils.isEmpty(downloadHash) && !fileHash.equals(downloadHash)) ||
                    task.progress.status == 4)) {
                task.remove(true);
            } else if (task.progress.status == 5) {
                openNextPage();
                return;
            }
        }

        downloadText.setText("");
        ListenTalkSampleBean.TableBean bean = new ListenTalkSampleBean.TableBean();
        bean.setFilePath(fileUrl);
        bean.setQCode(qCode);
        bean.setQHash(fileHash);

        // The progress container is shown before the network check, so without a connection the
        // user sees the container along with the toast.
        downloadContainer.setVisibility(View.VISIBLE);
        // The part is set on the presenter before download is called, so the presenter has it when
        // the download starts.
        talkPresenter.setPart(qPart);
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(AppUtils.getNoNetworkPrompt());
        } else {
            talkPresenter.download(0, bean, cachedValue, userId);
        }
    }

    /**
     * Download path for listening-special workTypes 3–5, with the task tag cachedValue followed by
     * unitCode. The hash and status rules are the same as in startTalkDownload: status 5 opens the
     * next page, and a stale hash or status 4 removes the task.
     */
    private void startSpecialDownload() {
        String unitCode = specialInfo.getUnitCode();
        String fileHash = specialInfo.getFileHash();
        String itemID = specialInfo.getItemID();
        String fileUrl = specialInfo.getFileUrl();
        String tag = cachedValue.concat(unitCode);
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            String downloadHash = (String) task.progress.extra3;
            //文件有更新或者下载出错
            if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(downloadHash) ||
                    (!TextUtils.isEmpty(downloadHash) && !fileHash.equals(downloadHash)) ||
                    task.progress.status == 4)) {
                task.remove(true);
            } else if (task.progress.status == 5) {
                openNextPage();
                return;
            }
        }

        downloadText.setText("");
        // The item id is handed to the presenter before download, since the bean built below
        // carries only the unit code, hash and URL.
        specialPresenter.setItemId(itemID);
        ListenSpecialUnit.TableBean bean = new ListenSpecialUnit.TableBean();
        bean.setUnitCode(unitCode);
        bean.setFileHash(fileHash);
        bean.setFilePath(fileUrl);

        downloadContainer.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showShortToast("");
        } else {
            specialPresenter.download(0, bean, cachedValue, userId);
        }
    }

    /**
     * Download path for recording workType 10, with the task tag cachedValue followed by qCode.
     * Status 7 means done here and opens the next page. Everything else is passed to the speak
     * presenter, which fetches the download info. Unlike the other start methods, this one does no
     * network check of its own.
     */
    private void startSpeakDownload() {
        String qCode = speakInfo.getQCode();
        String fileHash = speakInfo.getFileHash();
        String fileUrl = speakInfo.getFileUrl();
        String bookType = speakInfo.getBookType();
        String bookCode = speakInfo.getBookCode();
        String questionVersion = speakInfo.getQuestionVersion();

        String tag = cachedValue.concat(qCode);
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            String downloadHash = (String) task.progress.extra3;
            //文件有更新或者下载出错
            if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(downloadHash) ||
                    (!TextUtils.isEmpty(downloadHash) && !fileHash.equals(downloadHash)) ||
                    task.progress.status == 4)) {
                task.remove(true);
            } else if (task.progress.status == 7) {
                openNextPage();
                return;
            }
        }

        downloadContainer.setVisibility(View.VISIBLE);
        downloadText.setText("");
        // Target folder under the upload book directory. For example, bookCode "B1" and qCode "Q9"
        // save to listenUploadBookDir/B1/Subject/Q9.zip. A literal slash is mixed with
        // File.separator, which is also "/" on Android.
        String folder = AppDirs.listenUploadBookDir + File.separator + bookCode + "/Subject" + File.separator;
        String name = qCode + ".zip";
        // The tag is passed in so that the task the presenter creates can later be found under the
        // same key by onClick and onUnzipError.
        DownloadData data = new DownloadData(fileUrl, qCode, bookType, bookCode, questionVersion, tag, folder, name, fileHash, 0);

        // Both setters must run before fetchDownloadInfo, which uses userId and cachedValue as its
        // type and category ids.
        speakPresenter.setTypeId(userId);
        speakPresenter.setCategoryId(cachedValue);
        speakPresenter.fetchDownloadInfo(data);
    }

    /**
     * First stage of a legacy-book download. Setting downloadType to 1 makes onUnzipFinished start
     * downloadSampleAudio once this archive is unzipped. The book name stands in when the title is
     * empty. With no network, canDownload is re-enabled so that the user can retry.
     */
    private void downloadCommonAudio() {
        downloadType = 1;
        String commonFileHash = questionInfo.getCommonFileHash();
        String commonFileUrl = questionInfo.getCommonFileUrl();
        String bookCode = questionInfo.getBookCode();
        String bookTitle = questionInfo.getBookTitle();
        String bookType = questionInfo.getBookType();
        if (TextUtils.isEmpty(bookTitle)) bookTitle = questionInfo.getBookName();

        downloadContainer.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkConnected()) {
            BookInfo.TableBean bean = new BookInfo.TableBean();
            bean.setBookCode(bookCode);
            bean.setFileHash(commonFileHash);
            bean.setFileUrl(commonFileUrl);
            bean.setBookName(bookTitle);
            bean.setBookType(bookType);
            downloadText.setText("下载公共音频");
            bookPresenter.onDownloadClicked(progressView, null, bean, 0, userId);
        } else {
            canDownload = true;
            downloadText.setText("");
            showMessage(null, AppUtils.getNoNetworkPrompt());
        }
    }

    /**
     * Second stage of a legacy-book download, keyed by cachedValue followed by qCode. Status 4 or
     * 5 with a non-empty question hash removes the task, and status 7 opens the next page. Setting
     * downloadType to 2 makes onUnzipFinished go to openNextPage and makes onUnzipError remove
     * this task rather than the book task.
     */
    private void downloadSampleAudio() {
        downloadType = 2;
        String bookCode = questionInfo.getBookCode();
        SampleInfo.TableBean bean = new SampleInfo.TableBean();
        bean.setBookCode(bookCode);
        bean.setFileHash(questionInfo.getFileHash());
        bean.setQCode(questionInfo.getQCode());
        bean.setTitleAudio(questionInfo.getTitleAudio());
        bean.setTitleText(questionInfo.getTitleText());
        bean.setVersion(questionInfo.getQuestionVersion());

        String bookType = questionInfo.getBookType();
        String bookTitle = questionInfo.getBookTitle();
        if (TextUtils.isEmpty(bookTitle)) bookTitle = questionInfo.getBookName();

        String tag = cachedValue.concat(questionInfo.getQCode());
        String fileHash = questionInfo.getFileHash();
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            String downloadHash = (String) task.progress.extra3;
            //文件有更新或者下载出错
            if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(downloadHash) ||
                    (!TextUtils.isEmpty(downloadHash) && !fileHash.equals(downloadHash)) ||
                    task.progress.status == 4 ||
                    task.progress.status == 5)) {
                task.remove(true);
            } else if (task.progress.status == 7) {
                openNextPage();
                return;
            }
        }

        downloadText.setText("下载试题音频");
        downloadContainer.setVisibility(View.VISIBLE);
        samplePresenter.loadQuestions(progressView, 0, null, cachedValue, bookType, bookTitle, bean, userId);
    }

    /**
     * Download path for full-mock workTypes 11–14. The tag joins cachedValue, book code and qCode;
     * for example, "u1", "B" and "Q" give "u1BQ". The removal and skip rules match
     * downloadSampleAudio, but the hash compared is the info's common file hash. The presenter
     * first requests the question info rather than downloading at once.
     */
    private void startFullmarkDownload() {
        String bookCode = fullmarkInfo.getBookCode();
        String qCode = fullmarkInfo.getQCode();
        String fileHash = fullmarkInfo.getCommonFileHash();
        String tag = cachedValue.concat(bookCode).concat(qCode);
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            String downloadHash = (String) task.progress.extra3;
            //文件有更新或者下载出错
            if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(downloadHash) ||
                    (!TextUtils.isEmpty(downloadHash) && !fileHash.equals(downloadHash)) ||
                    task.progress.status == 4 ||
                    task.progress.status == 5)) {
                task.remove(true);
            } else if (task.progress.status == 7) {
                openNextPage();
                return;
            }
        }

        downloadText.setText("下载试题音频");
        downloadContainer.setVisibility(View.VISIBLE);
        fullmarkPresenter.requestQuestionInfo(cachedValue, userId, qCode, bookCode);
    }

    /**
     * Handles three view ids: back, the cancel/pause button, and the download text used to retry.
     * The cancel button's meaning depends on the paused flag, and the workType branch rebuilds the
     * same task tag that the matching start method used.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnCancelDownload) {
            // For the legacy types, a pause first looks for the common-audio task under the bare
            // book code, then for the question task under cachedValue followed by qCode. Only a
            // task at status 2 is paused, and only then is the paused flag cleared.
            if ("1".equals(workType) || "2".equals(workType)) {//旧版
                if(paused) {
                    String bookCode = questionInfo.getBookCode();
                    DownloadTask task = OkDownload.getInstance().getTask(bookCode);
                    if (task != null && task.progress.status == 2) {
                        cancelButton.setText("");
                        paused = false;
                        task.pause();
                    } else {
                        String qCode = questionInfo.getQCode();
                        String tag = cachedValue.concat(qCode);
                        task = OkDownload.getInstance().getTask(tag);
                        if (task != null && task.progress.status == 2) {
                            cancelButton.setText("");
                            paused = false;
                            task.pause();
                        }
                    }
                } else {
                    // The first press with paused false starts the whole legacy chain again from
                    // startBookDownload, so a completed stage is detected by its stored status and
                    // skipped.
                    paused = true;
                    cancelButton.setText("");
                    startBookDownload();
                }
            } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {//听力专项
                if(paused) {
                    String unitCode = specialInfo.getUnitCode();
                    String tag = cachedValue.concat(unitCode);
                    DownloadTask task = OkDownload.getInstance().getTask(tag);
                    if (task != null && task.progress.status == 2) {
                        cancelButton.setText("");
                        paused = false;
                        task.pause();
                    }
                } else {
                    paused = true;
                    cancelButton.setText("");
                    startSpecialDownload();
                }
            } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType)) {//口语
                if(paused) {
                    String qCode = talkInfo.getQCode();
                    String tag = cachedValue.concat(qCode);
                    DownloadTask task = OkDownload.getInstance().getTask(tag);
                    if (task != null && task.progress.status == 2) {
                        cancelButton.setText("");
                        paused = false;
                        task.pause();
                    }
                } else {
                    paused = true;
                    cancelButton.setText("");
                    startTalkDownload();
                }
            } else if ("10".equals(workType)) {//录音
                if(paused) {
                    String qCode = speakInfo.getQCode();
                    String tag = cachedValue.concat(qCode);
                    DownloadTask task = OkDownload.getInstance().getTask(tag);
                    if (task != null && task.progress.status == 2) {
                        cancelButton.setText("");
                        paused = false;
                        task.pause();
                    }
                } else {
                    paused = true;
                    cancelButton.setText("");
                    startSpeakDownload();
                }
            } else if ("11".equals(workType) || "12".equals(workType) || "13".equals(workType) || "14".equals(workType)) {//全真模考
                if(paused) {
                    String qCode = fullmarkInfo.getQCode();
                    String bookCode = fullmarkInfo.getBookCode();
                    String tag = cachedValue.concat(bookCode).concat(qCode);
                    DownloadTask task = OkDownload.getInstance().getTask(tag);
                    if (task != null && task.progress.status == 2) {
                        cancelButton.setText("");
                        paused = false;
                        task.pause();
                    }
                } else {
                    paused = true;
                    cancelButton.setText("");
                    startFullmarkDownload();
                }
            } else if ("15".equals(workType)) {//错题重做
                
            }
        } else if (id == R.id.tvDownload) {
            if (!canDownload) return;
            if ("1".equals(workType) || "2".equals(workType)) {//旧版
                startBookDownload();
            } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {//听力专项
                startSpecialDownload();
            } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType)) {//口语
                startTalkDownload();
            } else if ("10".equals(workType)) {//录音
                startSpeakDownload();
            } else if ("11".equals(workType) || "12".equals(workType) || "13".equals(workType) || "14".equals(workType)) {//全真模考
                startFullmarkDownload();
            } else if ("15".equals(workType)) {//错题重做

            }
        }
    }

    /**
     * For workTypes 1–5 an error is handled like a success: the UI is reset and the task is
     * removed, so the next attempt downloads again. Other types ignore this callback.
     */
    @Override
    public void onDownloadError(@Nullable Progress progress) {
        //听力专项和试题的下载出错回调此处
        if (isBookOrSpecial()) {
            onDownloadSuccess(progress);
        }
    }

    /**
     * The fraction is expected between 0 and 1; the percent text truncates, so a fraction of 0.456
     * shows "45%".
     */
    @Override
    public void onDownloadProgress(Progress progress) {
        progressView.setProgress(progress.fraction, true);
        fractionText.setText(String.valueOf((int) (progress.fraction * 100)).concat("%"));
    }

    @Override
    public void onDownloadFinished(File file, Progress progress) {
        progressView.setProgress(progress.fraction, true);
    }

    /**
     * Re-enables retry and removes the finished task by its progress tag. If the lookup finds no
     * task, the remove call throws, and like any other exception here it is printed and ignored.
     */
    @Override
    public void onDownloadSuccess(Progress progress) {
        canDownload = true;
        downloadText.setText("");
        try{
            //移除下载任务
            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
            task.remove(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void showMessage(String tag) {

    }

    @Override
    public void hideLoading4() {

    }

    /**
     * Reached from onNetWorkFailure as well; it re-enables the download text so that the user can
     * retry.
     */
    @Override
    public void onDownloadRetry() {
        canDownload = true;
        downloadText.setText("");
        showMessage(null, "");
    }

    @Override
    public void showProgress(int progress) {

    }

    @Override
    public void setItemStatus(int position) {

    }

    @Override
    public void onDownloadStart(Progress progress) {

    }

    @Override
    public void onDownloadFailed(@Nullable String error) {

    }

    @Override
    public void onResourceDownloadStart(@Nullable Progress progress) {

    }

    @Override
    public void onFileDownloaded(@Nullable File file, @Nullable Progress progress) {

    }

    @Override
    public void onDownloadFinish(@Nullable Progress progress) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public void showFailure(@Nullable String msg) {

    }

    @Override
    public void onUnzipStart(ZipProgress zipProgress) {

    }

    /**
     * Reached from onZipping as well. Only workTypes 1–5 continue to onUnzipFinished from here;
     * the other types continue from onUnzipProgress.
     */
    @Override
    public void onUnzipSuccess(ZipProgress zipProgress) {
        //旧版与听力专项的下载在解压完成时回调此处
        if (isBookOrSpecial()) {
            onUnzipFinished();
        }
    }

    /**
     * True for the legacy-book and listening-special types 1 through 5. It decides which unzip
     * callback ends a download and whether a download error is handled at all.
     */
    private boolean isBookOrSpecial() {
        return "1".equals(workType) || "2".equals(workType) || "3".equals(workType) || "4".equals(workType) || "5".equals(workType);
    }

    /**
     * Reached from onZipError as well. It removes the task for the current type so that the next
     * attempt downloads the archive again. The legacy types pick the book task or the question
     * task by downloadType. Tags are rebuilt exactly as the start methods build them, and a
     * missing task or info object raises an exception that is printed and ignored.
     */
    @Override
    public void onUnzipError(ZipProgress zipProgress) {
        //解压失败
        canDownload = true;
        downloadText.setText("");

        try{
            if ("1".equals(workType) || "2".equals(workType)) {//旧版
                //解压失败，删除下载任务
                if (downloadType == 1) {//公共音频
                    String bookCode = questionInfo.getBookCode();
                    DownloadTask task = OkDownload.getInstance().getTask(bookCode);
                    task.remove(true);
                } else if (downloadType == 2) {//试题
                    String qCode = questionInfo.getQCode();
                    String tag = cachedValue.concat(qCode);
                    DownloadTask task = OkDownload.getInstance().getTask(tag);
                    task.remove(true);
                }
            } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {//听力专项
                String unitCode = specialInfo.getUnitCode();
                String tag = cachedValue.concat(unitCode);
                DownloadTask task = OkDownload.getInstance().getTask(tag);
                task.remove(true);
            } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType)) {//口语
                String qCode = talkInfo.getQCode();
                String tag = cachedValue.concat(qCode);
                DownloadTask task = OkDownload.getInstance().getTask(tag);
                task.remove(true);
            } else if ("10".equals(workType)) {//录音
                String qCode = speakInfo.getQCode();
                String tag = cachedValue.concat(qCode);
                DownloadTask task = OkDownload.getInstance().getTask(tag);
                task.remove(true);
            } else if ("11".equals(workType) || "12".equals(workType) || "13".equals(workType) || "14".equals(workType)) {//全真模考
                String bookCode = fullmarkInfo.getBookCode();
                String qCode = fullmarkInfo.getQCode();
                String tag = cachedValue.concat(bookCode).concat(qCode);
                DownloadTask task = OkDownload.getInstance().getTask(tag);
                task.remove(true);
            } else if ("15".equals(workType)) {//错题重做

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reached from onZipFinish as well. Only types outside 1–5 continue to onUnzipFinished here,
     * so each download finishes through exactly one of the two unzip callbacks.
     */
    @Override
    public void onUnzipProgress(ZipProgress zipProgress) {
        //其余下载在解压完成时回调此处
        if (!isBookOrSpecial()) {
            onUnzipFinished();
        }
    }

    /**
     * Called once an archive is unzipped. For the legacy types, stage 1 (common audio) chains into
     * downloadSampleAudio and stage 2 opens the next page; every other download type opens the
     * next page directly.
     */
    private void onUnzipFinished() {
        if ("1".equals(workType) || "2".equals(workType)) {//旧版
            //解压完成，跳转到下一页
            if (downloadType == 2) {//试题
                openNextPage();
            } else if (downloadType == 1) {//公共音频
                downloadSampleAudio();
            }
        } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {//听力专项
            openNextPage();
        } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType)) {//口语
            openNextPage();
        } else if ("10".equals(workType)) {//录音
            openNextPage();
        } else if ("11".equals(workType) || "12".equals(workType) || "13".equals(workType) || "14".equals(workType)) {//全真模考
            openNextPage();
        } else if ("15".equals(workType)) {//错题重做

        }
    }

    @Override
    public void showToast(String status) {

    }

    @Override
    public void onProgressFailed(@Nullable Progress progress) {

    }

    //口语下载回调，交给同名的下载处理
    @Override
    public void onLoadFinish(int position) {
    }

    @Override
    public void loadPayFor() {
    }

    @Override
    public void onLoading(int position) {
    }

    /**
     * Routed to the single-argument showMessage, which does nothing on this screen.
     */
    @Override
    public void onSampleFailure(String info) {
        showMessage(info);
    }

    /**
     * Forwards to onItemClick, which does nothing here.
     */
    @Override
    public void registerItemClickListener(View itemView, int position) {
        onItemClick(itemView, position);
    }

    /**
     * The speak and spoken presenters' progress uses the same percent display as the book
     * downloads.
     */
    @Override
    public void onDownloading(Progress progress) {
        onDownloadProgress(progress);
    }

    /**
     * The zip callbacks are mapped onto the unzip handlers: start to onUnzipStart, zipping to
     * onUnzipSuccess, finish to onUnzipProgress and error to onUnzipError. Changing any of those
     * handlers therefore also changes how these presenters' downloads finish.
     */
    @Override
    public void onZipStart(ZipProgress progress) {
        onUnzipStart(progress);
    }

    @Override
    public void onZipping(ZipProgress progress) {
        onUnzipSuccess(progress);
    }

    @Override
    public void onZipFinish(ZipProgress progress) {
        onUnzipProgress(progress);
    }

    @Override
    public void onZipError(ZipProgress progress) {
        onUnzipError(progress);
    }

    @Override
    public void onFinish(File file, Progress progress) {
        onDownloadFinished(file, progress);
    }

    @Override
    public void onPause(Progress progress) {
    }

    /**
     * Error reports from this interface share onDownloadSuccess, which resets the UI and removes
     * the task, without the workType filter that onDownloadError applies.
     */
    @Override
    public void onError(Progress progress) {
        onDownloadSuccess(progress);
    }

    /**
     * Shares onDownloadRetry with the other presenters, re-enabling the retry text.
     */
    @Override
    public void onNetWorkFailure() {
        onDownloadRetry();
    }

    /**
     * Dispatches on the workType argument passed back by the presenter, not on the field read from
     * the intent; the two are expected to agree, because the later download steps read the field.
     * WorkType 15 needs no download and opens the redo screen at once.
     */
    @Override
    public void showSubmitResult(String workType, String code, Object info) {
        if ("1".equals(workType) || "2".equals(workType)) {//旧版
            handleQuestionResult(workType, code, info);
        } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {//听力专项
            handleSpecialResult(workType, code, info);
        } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType)) {//口语
            handleTalkResult(workType, code, info);
        } else if ("10".equals(workType)) {//录音
            handleSpeakResult(workType, code, info);
        } else if ("11".equals(workType) || "12".equals(workType) || "13".equals(workType) || "14".equals(workType)) {//全真模考
            handleFullmarkResult(workType, code, info);
        } else if ("15".equals(workType)) {//错题重做
            ARouter.getInstance().build("/fullmarks/homeworkwrongquestion").withString("workID", workId)
                    .withString("workType", workType)
                    .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    .navigation(this);
            finish();
        }
    }

    /**
     * Result code "1" carries the full-mock info, which is stored and then downloaded. The cast
     * throws ClassCastException if the presenter passes another type. Code "0" and any other code
     * do nothing.
     */
    private void handleFullmarkResult(String workType, String code, Object info) {
        if ("1".equals(code)) {
            fullmarkInfo = (HomeworkFullmarkQuestionInfo) info;
            startFullmarkDownload();
        } else if ("0".equals(code)) {

        }
    }

    /**
     * Result code "1" carries the recording info, which is stored for later tag building and
     * navigation before the download starts. Other codes leave the screen as it is.
     */
    private void handleSpeakResult(String workType, String code, Object info) {
        if ("1".equals(code)) {
            speakInfo = (HomeworkListenSpeakInfo) info;
            startSpeakDownload();
        } else if ("0".equals(code)) {

        }
    }

    /**
     * Result code "1" carries the spoken-test info, which is stored and then downloaded; other
     * codes do nothing.
     */
    private void handleTalkResult(String workType, String code, Object info) {
        if ("1".equals(code)) {
            talkInfo = (HomeworkListenTalkInfo) info;
            startTalkDownload();
        } else if ("0".equals(code)) {

        }
    }

    /**
     * Result code "1" carries the listening-special info, which is stored and then downloaded;
     * other codes do nothing.
     */
    private void handleSpecialResult(String workType, String code, Object info) {
        if ("1".equals(code)) {
            specialInfo = (HomeworkSpecialInfo) info;
            startSpecialDownload();
        } else if ("0".equals(code)) {

        }
    }

    /**
     * 处理旧的样板问题结果
     *
     * @param code
     * @param info
     */
    private void handleQuestionResult(String workType, String code, Object info) {
        // Code "1" carries the question info and starts the legacy download chain. Code "0"
        // carries payment info instead: only workType "1" opens PayOrderActivity with the book and
        // price data, and payment completion returns here through onEventBusPay. Code "0" with
        // workType "2" does nothing.
        if ("1".equals(code)) {
            questionInfo = (HomeworkQuestionInfo) info;
            startBookDownload();
        } else if ("0".equals(code)) {
            final ListenTestPayInfo payinfo = (ListenTestPayInfo) info;
            if ("1".equals(workType)) {
                Intent intent1 = new Intent(context, PayOrderActivity.class);
                intent1.putExtra("From", 1);
                intent1.putExtra("BookCode", payinfo.getBookCode());
                String bookTitle = payinfo.getBookTitle();
                // Falls back to the book name when the title is empty, as the download methods do.
                intent1.putExtra("BookTitle", TextUtils.isEmpty(bookTitle) ? payinfo.getBookName() : bookTitle);
                intent1.putExtra("BookImage", payinfo.getPicture());
                intent1.putExtra("PayPrice", payinfo.getPayPrice());
                intent1.putExtra("Price", payinfo.getPrice());
                intent1.putExtra("DiscountPrice", payinfo.getDiscountPrice());
                intent1.putExtra("UserBalance", payinfo.getUserBalance());
                intent1.putExtra("UserCouponID", payinfo.getUserCouponID());
                intent1.putExtra("CouponValue", payinfo.getCouponValue());
                intent1.putExtra("CouponID", payinfo.getCouponID());
                startActivity(intent1);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * 跳转至下一页
     */
    private void openNextPage() {
        // Legacy types. questionVersion is normalised from null to "", and answered comes from the
        // intent. If not answered, locally saved answers also count. Versions "" and "1" go to the
        // answered screen or to the review route with TEST; version "2" uses the computed answer
        // type. Any other version starts nothing, but the activity still finishes.
        if ("1".equals(workType) || "2".equals(workType)) {//旧版
            String questionVersion = questionInfo.getQuestionVersion();
            if (TextUtils.isEmpty(questionVersion)) questionVersion = "";
            boolean answered = Boolean.valueOf(isAnswered);
            Class targetClass = null;
            if (answered) {
                //已作答
                targetClass = QuestionFirstActivity.class;
            } else {
                //未作答
                AnswerTypeEntry entry = AnswerTypeEntry.TEST;
                int answerType = entry.getType();

                String isExamine = questionInfo.getIsExamine();
                // A non-empty isExamine other than "1" selects PRACTICE. For example, "0" gives
                // PRACTICE, while null or "1" gives TEST.
                if (!TextUtils.isEmpty(isExamine) && !"1".equals(isExamine)) {
                    entry = AnswerTypeEntry.PRACTICE;
                } else {
                    entry = AnswerTypeEntry.TEST;
                }
                answerType = entry.getType();


                // Answers saved locally for this question, homework, answer type and version count
                // as answered, so the user resumes at QuestionFirstActivity. Otherwise targetClass
                // is set, but the unanswered branches below navigate by route and do not use it.
                if (ListenDbHelper.exists(cachedValue, questionInfo.getQCode(), workId, answerType + "", questionVersion)) {
                    answered = true;
                    targetClass = QuestionFirstActivity.class;
                } else {
                    targetClass = QuestionRealModelActivity.class;
                }
            }
            if (TextUtils.isEmpty(questionVersion) || "1".equals(questionVersion)) {
                Intent intent = new Intent(context, targetClass);
                if (answered) {
                    intent.putExtra("BookCode", questionInfo.getBookCode());
                    intent.putExtra("BookTitle", questionInfo.getBookTitle());
                    intent.putExtra("TitleText", questionInfo.getTitleText());
                    intent.putExtra("TitleAudio", questionInfo.getTitleAudio());
                    intent.putExtra("IsAnswered", isAnswered);
                    intent.putExtra("UserMark", userMark);
                    intent.putExtra("UserLevel", userLevel);
                    intent.putExtra("UserRanking", userRanking);
                    intent.putExtra("AnswerInfo", questionInfo.getAnswerInfo());
                    intent.putExtra("AnswerDate", answerDate);
                    intent.putExtra("BookType", questionInfo.getBookType());
                    intent.putExtra("QCode", questionInfo.getQCode());
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("WorkType", workType);
                    intent.putExtra("Status", status);
                    intent.putExtra("AnswerType", "2");
                    intent.putExtra("CurrentAnswerType", "2");
                    intent.putExtra("AnswerCode", answerCode);
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", questionVersion);
                    startActivity(intent);
                } else {
                    // The unanswered route for versions "" and "1" always sends the TEST answer
                    // type, not the type computed above.
                    ARouter.getInstance().build("/homework/review")
                            .withString("bookCode", questionInfo.getBookCode())
                            .withString("bookTitle", questionInfo.getBookTitle())
                            .withString("bookType", questionInfo.getBookType())
                            .withString("qPCode", questionInfo.getQCode())
                            .withString("qPTitle", questionInfo.getTitleText())
                            .withString("titleAudio", questionInfo.getTitleAudio())
                            .withString("reviewUrl", questionInfo.getPreviewUrl())
                            .withInt("answerType", AnswerTypeEntry.TEST.getType())
                            .withString("workID", workId)
                            .withString("version", questionVersion)
                            .withString("workType", workType)
                            .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            .navigation(this);
                }
            } else if ("2".equals(questionVersion)) {
                if (answered) {
                    Intent intent = new Intent(context, targetClass);
                    intent.putExtra("BookCode", questionInfo.getBookCode());
                    intent.putExtra("BookTitle", questionInfo.getBookTitle());
                    intent.putExtra("TitleText", questionInfo.getTitleText());
                    intent.putExtra("TitleAudio", questionInfo.getTitleAudio());
                    intent.putExtra("IsAnswered", isAnswered);
                    intent.putExtra("UserMark", userMark);
                    intent.putExtra("UserLevel", userLevel);
                    intent.putExtra("UserRanking", userRanking);
                    intent.putExtra("AnswerInfo", questionInfo.getAnswerInfo());
                    intent.putExtra("AnswerDate", answerDate);
                    intent.putExtra("BookType", questionInfo.getBookType());
                    intent.putExtra("QCode", questionInfo.getQCode());
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("WorkType", workType);
                    intent.putExtra("Status", status);
                    intent.putExtra("AnswerType", "2");
                    intent.putExtra("CurrentAnswerType", "2");
                    intent.putExtra("AnswerCode", answerCode);
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", questionInfo.getQuestionVersion());
                    startActivity(intent);
                } else {
                    String isExamine = questionInfo.getIsExamine();
                    AnswerTypeEntry entry = AnswerTypeEntry.TEST;
                    int answerType = entry.getType();
                    if (!TextUtils.isEmpty(isExamine) && !"1".equals(isExamine)) {
                        entry = AnswerTypeEntry.PRACTICE;
                    } else {
                        entry = AnswerTypeEntry.TEST;
                    }
                    answerType = entry.getType();
                    // Unlike the version "1" route, this one sends the PRACTICE or TEST type
                    // derived from isExamine, and it also passes userRanking.
                    ARouter.getInstance().build("/homework/review")
                            .withString("bookCode", questionInfo.getBookCode())
                            .withString("bookTitle", questionInfo.getBookTitle())
                            .withString("bookType", questionInfo.getBookType())
                            .withString("qPCode", questionInfo.getQCode())
                            .withString("qPTitle", questionInfo.getTitleText())
                            .withString("titleAudio", questionInfo.getTitleAudio())
                            .withString("reviewUrl", questionInfo.getPreviewUrl())
                            .withInt("answerType", answerType)
                            .withString("workID", workId)
                            .withString("version", questionVersion)
                            .withString("workType", workType)
                            .withString("userRanking", userRanking)
                            .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            .navigation(this);
                }
            }
            // This transition and finish run for every legacy version, including versions that
            // started no screen.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            //移除此页面
            finish();
        } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {//听力专项
            // Listening-special types choose the first page when the homework is already answered,
            // or when saved progress above zero exists for this user and unit; otherwise they open
            // the question page.
            String unitCode = specialInfo.getUnitCode();
            String itemID = specialInfo.getItemID();
            String itemName = specialInfo.getItemName();
            String unitName = specialInfo.getUnitName();

            boolean answered = Boolean.valueOf(isAnswered);
            Class target = null;
            if (answered) {
                //已作答
                target = ListenSpecialFirstActivity.class;
            } else {
                //未作答，判断之前否有保存数据
                String savedInfo = SpUtils.getString(ListenSpecialFiles.listenShareKey, ListenSpecialFiles.answerProgressKey.concat(cachedValue).concat(unitCode));
                if (!TextUtils.isEmpty(savedInfo)) {
                    String saveProgress = savedInfo.split("###")[0];
                    int progress = Integer.valueOf(saveProgress);
                    if (progress > 0) {
                        target = ListenSpecialFirstActivity.class;
                    } else {
                        target = ListenSpecialQuestionActivity.class;
                    }
                } else {
                    target = ListenSpecialQuestionActivity.class;
                }
            }
            Intent intent = new Intent(context, target);
            intent.putExtra("ItemID", itemID);
            intent.putExtra("ItemName", itemName);
            intent.putExtra("UnitCode", unitCode);
            intent.putExtra("UnitName", unitName);
            intent.putExtra("Status", status);
            intent.putExtra("UserRanking", userRanking);
            intent.putExtra("AnswerInfo", specialInfo.getAnswerInfo());
            intent.putExtra("AnswerDate", answerDate);
            intent.putExtra("WorkID", workId);
            intent.putExtra("WorkType", workType);
            intent.putExtra("IsAnswered", isAnswered);
            intent.putExtra("RightRate", rightRate);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType)) {//口语
            String title = talkInfo.getQTitle();
            String qPart = talkInfo.getQPart();
            String qCode = talkInfo.getQCode();

            boolean answered = Boolean.valueOf(isAnswered);
            Class targetClass = null;
            if (answered) {
                //已作答
                targetClass = ListenTalkFirstActivity.class;
            } else {
                //未作答，判断之前否有保存数据
                int progress = SpUtils.getInt(TalkConstants.MODULE_NAME, TalkConstants.ANSWER_PROGRESS_KEY.concat(qCode), 0);
                if (progress > 0) {
                    targetClass = ListenTalkFirstActivity.class;
                } else {
                    targetClass = ListenTalkQuestionActivity.class;
                }
            }
            Intent intent = new Intent(context, targetClass);
            intent.putExtra("QTitle", title);
            intent.putExtra("QPart", qPart);
            intent.putExtra("QCode", qCode);
            intent.putExtra("Status", status);
            intent.putExtra("UserLevel", userLevel);
            intent.putExtra("UserMark", userMark);
            intent.putExtra("UserRanking", userRanking);
            intent.putExtra("AnswerInfo", talkInfo.getAnswerInfo());
            intent.putExtra("IsAnswered", isAnswered);
            intent.putExtra("AnswerDate", answerDate);
            intent.putExtra("WorkID", workId);
            intent.putExtra("WorkType", workType);
            intent.putExtra("AnswerCode", answerCode);
            intent.putExtra("FullMark", fullMark);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if ("10".equals(workType)) {//录音
            ARouter.getInstance().build("/listenspeak/firstpager")
                    .withString("bookCode", speakInfo.getBookCode())
                    .withString("qPCode", speakInfo.getQCode())
                    .withString("qPTitle", speakInfo.getTitleText())
                    .withString("bookTitle", speakInfo.getBookTitle())
                    .withString("version", speakInfo.getQuestionVersion())
                    .withString("workID", workId)
                    .withString("workType", workType)
                    .withInt("bookType", Integer.parseInt(speakInfo.getBookType()))
                    .withInt("answerType", AnswerTypeEntry.TEST.getType())
                    .withString("isAnswered", isAnswered)
                    .withString("answerCode", answerCode)
                    .withString("answerDate", answerDate)
                    .withString("answerInfo", speakInfo.getAnswerInfo())
                    .withString("status", status)
                    .withString("dataStatus", dataStatus)
                    .withString("userRanking", userRanking)
                    .withString("userMark", userMark)
                    .navigation(context);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if ("11".equals(workType) || "12".equals(workType) || "13".equals(workType) || "14".equals(workType)) {//全真模考
            // This local boolean shadows the isAnswered string field, so the routes below read the
            // field through this.isAnswered to pass the original text.
            boolean isAnswered = Boolean.valueOf(this.isAnswered);
            String bookCode = fullmarkInfo.getBookCode();
            String bookTitle = fullmarkInfo.getBookTitle();
            String qCode = fullmarkInfo.getQCode();
            String qTitle = fullmarkInfo.getTitleText();
            String previewUrl = fullmarkInfo.getPreviewUrl();
            int answerType;
            // WorkTypes 11 and 12 use answer type 1 and workTypes 13 and 14 use answer type 2; the
            // value picks both the saved-answer lookup and the route extras.
            if ("11".equals(workType) || "12".equals(workType)) {
                answerType = 1;
            } else {
                answerType = 2;
            }
            if (isAnswered) {
                //已作答
                ARouter.getInstance().build("/fullmarks/firstpager")
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", bookTitle)
                        .withString("qPCode", qCode)
                        .withString("qPTitle", qTitle)
                        .withString("isAnswered", this.isAnswered)
                        .withString("answerDate", answerDate)
                        .withString("answerCode", answerCode)
                        .withString("userRanking", userRanking)
                        .withString("rightRate", rightRate)
                        .withString("userMark", userMark)
                        .withString("workID", workId)
                        .withString("status", status)
                        .withString("workType", workType)
                        .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        .navigation(this);
            } else {
                // Checks for saved answers for this user, book, question, answer type and
                // homework, with the other filter arguments fixed at 0 or "0". A match resumes at
                // the first page; otherwise the review route opens.
                boolean exist = AnswerDao.INSTANCE.exists(
                        cachedValue,
                        bookCode,
                        qCode,
                        0,
                        "0",
                        0,
                        "0",
                        String.valueOf(answerType),
                        workId);
                if (exist) {
                    ARouter.getInstance().build("/fullmarks/firstpager")
                            .withString("bookCode", bookCode)
                            .withString("bookTitle", bookTitle)
                            .withString("qPCode", qCode)
                            .withString("qPTitle", qTitle)
                            .withInt("answerType", answerType)
                            .withString("isAnswered", this.isAnswered)
                            .withString("answerDate", answerDate)
                            .withString("answerCode", answerCode)
                            .withString("userRanking", userRanking)
                            .withString("rightRate", rightRate)
                            .withString("userMark", userMark)
                            .withString("workID", workId)
                            .withString("status", status)
                            .withString("workType", workType)
                            .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            .navigation(this);
                } else {
                    ARouter.getInstance().build("/homework/review")
                            .withString("bookCode", bookCode)
                            .withString("bookTitle", bookTitle)
                            .withString("qPCode", qCode)
                            .withString("qPTitle", qTitle)
                            .withString("reviewUrl", previewUrl)
                            .withInt("answerType", answerType)
                            .withString("workID", workId)
                            .withString("workType", workType)
                            .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            .navigation(this);
                }
            }
            // No overridePendingTransition call here, because each route already sets its fade
            // transition through ARouter.
            finish();
        } else if ("15".equals(workType)) {//错题重做
            ARouter.getInstance().build("/fullmarks/homeworkwrongquestion").withString("workID", workId)
                    .withString("workType", workType)
                    .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    .navigation(this);
            finish();
        }
    }

    /**
     * Sticky main-thread subscriber for the payment result. The event is removed at once so that
     * it is not delivered again later. Type 0 shows the container and reloads the homework so that
     * the download can proceed. Types -1 and -2 close the screen, and any other type is ignored
     * after removal.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBusPay(EventBusPay info) {
        int onActivityResult = info.getType();
        EventBus.getDefault().removeStickyEvent(info);
        if (onActivityResult == 0) {
            //支付完成后，继续打开下载
            downloadContainer.setVisibility(View.VISIBLE);
            homeworkPresenter.loadHomework(cachedValue, userId, workId);
        } else if (onActivityResult == -1) {
            EventBus.getDefault().removeStickyEvent(info);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if (onActivityResult == -2) {
            EventBus.getDefault().removeStickyEvent(info);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void showSubmitError(String error) {
        ToastUtils.showShortToast(error);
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

    /**
     * Stops and detaches each download presenter that has a stop call here (talk, book, sample,
     * special and full mock), then detaches the homework presenter, before the base class is
     * destroyed. The null checks cover destruction before initPresenter has run.
     */
    @Override
    protected void onDestroy() {
        if (talkPresenter != null) {
            talkPresenter.pauseCurrentAllTask();
            talkPresenter.detachView();
        }

        if (homeworkPresenter != null) {
            homeworkPresenter.detachView();
        }

        if (bookPresenter != null) {
            bookPresenter.pauseAllDownloads();
            bookPresenter.detachView();
        }

        if (samplePresenter != null) {
            samplePresenter.pauseAll();
            samplePresenter.detachView();
        }

        if (specialPresenter != null) {
            specialPresenter.release();
            specialPresenter.detachView();
        }

        if (fullmarkPresenter != null) {
            fullmarkPresenter.pauseAllTasks();
            fullmarkPresenter.detachView();
        }
        super.onDestroy();
    }
}
