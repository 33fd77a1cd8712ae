/*
 * Reads the paper's extras in initEvents, and once loading completes asks the presenter for the
 * part's steps from the paper's folder. showData flattens them into one list, builds one page per
 * step, skips past answers already saved and shows the current step. showStep plays the step's
 * audio and, on an answer step, starts the recorder. nextStep stops that recorder, counts and
 * saves the answer, then moves on or hands off to grading. stepIndex, answerCount, recorder and
 * player are the state shared by these methods.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.wh.chvoxlib.AIRecord;
import com.wh.eng100.media.RecordListener;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.ListenTalkResultInfo;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.ScoreJsonBean;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.io.TalkPathHelper;
import com.wh.listen.talk.pro.adapter.ListenTalkPagerAdapter;
import com.wh.listen.talk.pro.presenter.ListenTalkPartPresenter;
import com.wh.listen.talk.pro.view.ListenTalkPartView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 听说答题: shows the part's steps one page at a time (a video step on QuestionPagerVideoFragment,
 * any other step on QuestionPagerTextFragment) and plays the step's audio. A step that names an
 * answer text is an answer step: while it shows, the answer is recorded through the engine's
 * recorder into the part's next record file. The number of answers recorded is kept as the part's
 * progress, so ListenTalkFirstActivity can resume it. After the last step the recordings go to
 * QuestionPagerUploadActivity to be graded.
 */
public class ListenTalkQuestionActivity extends BaseActivity implements ListenTalkPartView {

    /**
     * Filled from the intent extras. fullMark is passed on to the grading screen under the key
     * "FullScore".
     */
    private String qTitle, qPart, qCode, workId, fullMark;
    private TextView titleText, indicatorText;
    private NoScrollViewPager pager;
    private Button nextButton;
    private ListenTalkPartPresenter presenter;

    /**
     * Filled in the same order, so page i always shows step i.
     */
    private final List<QuestionInfo.PartInfo.StepInfo> steps = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();
    private int stepIndex;
    /** Answers recorded so far; also the index of the next record file. */
    private int answerCount;
    /**
     * Non-null only while an answer is being recorded. nextStep counts an answer only in that
     * case.
     */
    private AIRecord recorder;
    private AudioPlayer player;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_talk_question;
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        immersionBar.titleBar(R.id.toolbar).init();
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.toolbarTitle);
        indicatorText = findViewById(R.id.tvPagerIndicator);
        pager = findViewById(R.id.pagerContainer);
        nextButton = findViewById(R.id.btnNextStep);
        pager.setScroll(false);
        findViewById(R.id.cons_toolbar_Back).setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        qTitle = intent.getStringExtra("QTitle");
        qPart = intent.getStringExtra("QPart");
        qCode = intent.getStringExtra("QCode");
        workId = intent.getStringExtra("WorkID");
        fullMark = intent.getStringExtra("FullMark");
        titleText.setText(qTitle);
    }

    @Override
    protected void createPresenter() {
        presenter = new ListenTalkPartPresenter(this);
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    protected void onLoadComplete() {
        // Loading starts only after the base activity reports it is ready, from the folder built
        // from qPart and qCode.
        presenter.loadPartInfos(TalkPathHelper.getFilePath(qPart, qCode));
    }

    /**
     * The record files of a part in answer order. A test ("4") answers part A, then B, then C.
     */
    private List<String> recordFiles() {
        // The eight part B files, in answer order.
        List<String> partB = Arrays.asList(TalkConstants.PART_B_ASK1_FILE, TalkConstants.PART_B_ASK2_FILE,
                TalkConstants.PART_B_ASK3_FILE, TalkConstants.PART_B_QUESTION1_FILE, TalkConstants.PART_B_QUESTION2_FILE,
                TalkConstants.PART_B_QUESTION3_FILE, TalkConstants.PART_B_QUESTION4_FILE, TalkConstants.PART_B_QUESTION5_FILE);
        List<String> files = new ArrayList<>();
        // For example, qPart "4" gives 1 + 8 + 1 = 10 files: index 0 for part A, 1 to 8 for part B
        // and 9 for part C. qPart "2" gives the 8 part B files, and any other value gives none, so
        // nothing is recorded.
        if ("1".equals(qPart) || "4".equals(qPart)) files.add(TalkConstants.PART_A_RECORD_FILE);
        if ("2".equals(qPart) || "4".equals(qPart)) files.addAll(partB);
        if ("3".equals(qPart) || "4".equals(qPart)) files.add(TalkConstants.PART_C_RECORD_FILE);
        return files;
    }

    /**
     * The folder of a step's files; a test keeps parts A, B and C in subfolders by position, as the
     * page fragments do.
     */
    private String stepDir(int position) {
        String dir = TalkPathHelper.getFilePath(qPart, qCode).concat(File.separator);
        if ("4".equals(qPart)) {
            // Positions 0 to 7 map to part A, 8 to 19 to part B and 20 onward to part C; for
            // example, position 12 uses the part B folder.
            String sub = position < 8 ? TalkConstants.PART_A_NAME : position < 20 ? TalkConstants.PART_B_NAME : TalkConstants.PART_C_NAME;
            dir = dir.concat(sub).concat(File.separator);
        }
        return dir;
    }

    private boolean isAnswerStep(int position) {
        return !TextUtils.isEmpty(steps.get(position).getAnswerTxt());
    }

    @Override
    public void showData(List<QuestionInfo.PartInfo> parts) {
        for (QuestionInfo.PartInfo part : parts) {
            // All parts go into one list, so positions and the indicator count across parts.
            steps.addAll(part.getStepInfos());
        }
        for (int i = 0; i < steps.size(); i++) {
            QuestionInfo.PartInfo.StepInfo step = steps.get(i);
            // A non-empty video path picks the video page, and any other step gets the text page.
            Fragment page = TextUtils.isEmpty(step.getVideoPath()) ? new QuestionPagerTextFragment() : new QuestionPagerVideoFragment();
            Bundle args = new Bundle();
            args.putParcelable("Step", step);
            args.putString("QPart", qPart);
            args.putString("QCode", qCode);
            args.putInt("Position", i);
            page.setArguments(args);
            pages.add(page);
        }
        pager.setAdapter(new ListenTalkPagerAdapter(getSupportFragmentManager(), qTitle, pages));
        // Resume after the answers already recorded.
        int progress = SpUtils.getInt(TalkConstants.MODULE_NAME, TalkConstants.ANSWER_PROGRESS_KEY.concat(qCode), 0);
        // Walks forward until the saved count of answers has been passed, counting each answer
        // step on the way, and never goes beyond the last step. With a progress of 2 and steps
        // [intro, answer, intro, answer, intro], answerCount reaches 1 at index 1 and 2 at index
        // 3, and stepIndex ends at 4.
        while (answerCount < progress && stepIndex < steps.size() - 1) {
            if (isAnswerStep(stepIndex)) answerCount++;
            stepIndex++;
        }
        showStep();
    }

    private void showStep() {
        // false jumps to the page without the scroll animation.
        pager.setCurrentItem(stepIndex, false);
        // One-based indicator; for example, the third of 10 steps shows "3/10".
        indicatorText.setText((stepIndex + 1) + "/" + steps.size());
        nextButton.setText(stepIndex == steps.size() - 1 ? "提交" : "下一步");
        QuestionInfo.PartInfo.StepInfo step = steps.get(stepIndex);
        Fragment page = pages.get(stepIndex);
        if (page instanceof QuestionPagerVideoFragment) {
            final QuestionPagerVideoFragment video = (QuestionPagerVideoFragment) page;
            // A video page is given its own resumeVideo as its listener and plays no step audio
            // here.
            video.setVideoListener(video::resumeVideo);
            video.loadUserInfo();
        } else if (!TextUtils.isEmpty(step.getWavPath())) {
            playAudio(stepDir(stepIndex).concat(step.getWavPath()));
        }
        // Records only on an answer step that still has a record file at index answerCount. The
        // file goes in that step's folder.
        if (isAnswerStep(stepIndex) && answerCount < recordFiles().size()) {
            startRecording(stepDir(stepIndex).concat(recordFiles().get(answerCount)));
        }
    }

    private void playAudio(String path) {
        // Frees any earlier player so only one audio plays at a time.
        releaseAudio();
        player = new AudioPlayer(this);
        player.setDataSource(Uri.fromFile(new File(path)));
        // prepareAsync returns at once, and playback starts from the prepared callback.
        player.setOnPreparedListener(() -> player.start());
        player.prepareAsync();
    }

    private void releaseAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void startRecording(String path) {
        // Deletes any earlier recording at this path, so an answer recorded again replaces it.
        FileHelper.deleteFile(path);
        AIRecord.Builder builder = new AIRecord.Builder(this);
        builder.setAudioPath(path);
        builder.setAudioType("mp3");
        // All callbacks are empty. Progress is counted in nextStep instead.
        builder.setOnAIRecordListener(new RecordListener() {
            @Override
            public void onStartRecord() {
            }

            @Override
            public void onRecording(byte[] buffer, double volume) {
            }

            @Override
            public void onEndRecord(String recordFile) {
            }
        });
        // The shared recorder instance is set up with this builder before recording starts.
        recorder = AIRecord.getInstance();
        recorder.setBuilder(builder);
        recorder.startRecord();
    }

    /**
     * Ends the step: the answer being recorded is kept and counted as progress, then the next step
     * shows, or after the last one the part goes to grading.
     */
    private void nextStep() {
        releaseAudio();
        if (recorder != null) {
            recorder.stopRecord();
            recorder = null;
            // The saved key combines ANSWER_PROGRESS_KEY with qCode only, so progress is kept per
            // paper.
            answerCount++;
            SpUtils.putInt(TalkConstants.MODULE_NAME, TalkConstants.ANSWER_PROGRESS_KEY.concat(qCode), answerCount);
        }
        if (stepIndex < steps.size() - 1) {
            stepIndex++;
            showStep();
        } else {
            // After the last step, grading starts and this screen finishes, so Back does not
            // return to it.
            Intent intent = new Intent(this, QuestionPagerUploadActivity.class);
            intent.putExtra("QCode", qCode);
            intent.putExtra("QPart", qPart);
            intent.putExtra("QTitle", qTitle);
            intent.putExtra("FullScore", fullMark);
            intent.putExtra("WorkID", workId);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (view.getId() == R.id.btnNextStep && !steps.isEmpty()) {
            nextStep();
        }
    }

    @Override
    protected void onDestroy() {
        releaseAudio();
        if (recorder != null) {
            // Stops without counting, so an unfinished answer is not saved as progress and is
            // recorded again on resume.
            recorder.stopRecord();
        }
        super.onDestroy();
    }

    @Override
    public void showMessage(String msg) {
        // Ignores msg and always shows the fixed file-read failure prompt.
        showMessage((StateValue) null, "试题文件读取失败");
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void showResult(ListenTalkResultInfo result) {
    }

    @Override
    public void showQuestion(QuestionInfo questionInfo) {
    }

    @Override
    public void showScore(ScoreJsonBean jsonBean, String scoreInfo) {
    }

    @Override
    public void loadUserInfo() {
    }

    @Override
    public void hideListLoading() {
    }

    @Override
    public void onRetry() {
    }
}
