/*
 * Shows the result screen after a word study session or a word test, and lets the user share or
 * save a screenshot of it. Results come in through presenter callbacks: for plan study (testType
 * 0), showNotKnowWords leads to a plan-and-record request, and showPlanRecord then fills in the
 * counts. For tests (testType 1 or 2), the counts are computed from the test list passed in the
 * Intent. Both paths end in showResultList, which builds or refreshes the RecyclerView adapter.
 * Sharing first scrolls to the top, captures containerLayout to a JPEG at Dir.CUT_PIC_PATH, and
 * sets shareReady; the platform buttons do nothing until that flag is set.
 */
package com.gardavio.eng100.word.pro;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.BitmapUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NotKnowWordInfo;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.UpdateTestResult;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.adapter.PerformResultAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.PlanStudyPresenter;
import com.gardavio.eng100.word.pro.presenter.WordRecordPresenter;
import com.gardavio.eng100.word.pro.view.StudyPlanView;
import com.gardavio.eng100.word.pro.view.WordSettingsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves two presenter views. StudyPlanView receives the not-known words, the plan record and the
 * plan status. WordSettingsView adds settings and collect callbacks, which this screen leaves
 * empty.
 */
public class PerformResultActivity extends BaseActivity implements StudyPlanView, WordSettingsView {
    private Button againButton, shareButton;
    private TextView titleView;
    private ConstraintLayout backLayout;
    private ConstraintLayout toolbarLayout;
    private View toolbarLine;
    private ImageView backImage;
    private FloatingActionButton topButton;
    private RecyclerView recyclerView;
    private PlanStudyPresenter presenter;
    private WordRecordPresenter planPresenter;
    private PerformResultAdapter adapter;
    private String planId;
    /**
     * Cleared and refilled in place, never reassigned. The item listeners index into this list, so
     * it must stay the same object.
     */
    private List<NotKnowWordInfo> notKnowWords = new ArrayList<>();
    /**
     * For plan study this comes from the plan record; for a test it is the number of test items.
     * In both cases it is the base for the score and for the accuracy.
     */
    private int studyCount = 0;
    private int reviewCount = 0;
    /**
     * Study mode from the Intent, defaulting to WordUtils.TYPE_RECITE. It hides the again button
     * for TYPE_LEARN and is forwarded to the next activity and to the back event.
     */
    private int type = 0;
    // 正确率
    private int correctPercent = 0;
    private ConstraintLayout shareBoard;
    private ConstraintLayout appQrLayout;
    private RelativeLayout containerLayout;
    private ImageView shareImage;
    private SoundPool soundPool;
    private int soundId;
    /**
     * Set true only after the capture has been saved and shown in the preview. The share buttons
     * check it so they never read a file that has not been written yet.
     */
    private boolean shareReady = false;
    /**
     * Running total of vertical scroll deltas. It is reset to 0 whenever code jumps to the top,
     * because scrollToPosition does not report a matching negative delta reliably.
     */
    private int scrollOffset = 0;
    // 对应的测试类型
    private int testType;
    /**
     * Read from the Intent only when testType is 1 or 2, so it stays null in plan-study mode.
     */
    private List<WordTest> testList;

    @Override
    protected void initView() {
        titleView = findViewById(R.id.toolbarTitle);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        toolbarLayout = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.cons_toolbar_Back);

        shareBoard = findViewById(R.id.consShareBoard);
        appQrLayout = findViewById(R.id.consAppQR);
        shareImage = findViewById(R.id.imageShareBitmap);
        containerLayout = findViewById(R.id.rlContainer);

        findViewById(R.id.llShareWX).setOnClickListener(this);
        findViewById(R.id.llShareWXQ).setOnClickListener(this);
        findViewById(R.id.llShareQQQ).setOnClickListener(this);
        findViewById(R.id.llShareQQ).setOnClickListener(this);
        findViewById(R.id.llShareSave).setOnClickListener(this);
        findViewById(R.id.llShareBack).setOnClickListener(this);

        backImage = findViewById(R.id.toolbarImageBack);
        recyclerView = findViewById(R.id.recyclerView);
        shareButton = findViewById(R.id.btnShare);
        againButton = findViewById(R.id.btnAgain);
        topButton = findViewById(R.id.fbUpTop);
        shareButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // Resets the tracked offset together with the jump. Otherwise the scroll listener would
        // keep the button shown based on a stale total.
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollOffset = 0;
                recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onLoadComplete() {
        // Plan study loads the unknown words and saves the study record; tests turn their own
        // result list into unknown words. Any other testType loads nothing.
        if (testType == 0) {
            presenter.loadNotKnowWords(cachedValue, planId);
            presenter.saveStudyRecord(cachedValue, planId, type);
        } else if (testType == 1 || testType == 2) {
            presenter.convertTestToNotKnowWords(cachedValue, testList);
        }
    }

    @Override
    protected void setupViews() {
        // Makes the toolbar transparent over the status bar, which is why its background, divider
        // line and title are cleared and a white back icon is used.
        immersionBar.titleBar(R.id.toolbar)
                .transparentStatusBar()
                .init();
        toolbarLayout.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        toolbarLine.setVisibility(View.GONE);
        titleView.setText("");
        backLayout.setVisibility(View.VISIBLE);
        backImage.setImageResource(R.drawable.vector_drawable_white_back);

        Intent intent = getIntent();
        planId = intent.getStringExtra("planid");
        type = intent.getIntExtra("type", WordUtils.TYPE_RECITE);
        testType = intent.getIntExtra("testtype", 0);
        if (testType == 1 || testType == 2) {
            testList = intent.getParcelableArrayListExtra("tests");
        }
        // Only plan study in a non-learn mode offers "again". When that button is hidden, the
        // share button loses its left margin so it does not sit offset on its own.
        if (type == WordUtils.TYPE_LEARN || testType != 0) {
            againButton.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
            params.leftMargin = 0;
            shareButton.requestLayout();
        }
        // Starts the floating top button below the bottom edge: a negative bottom margin of x60
        // matches the start value that showTopButton animates from.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topButton.getLayoutParams();
        params.bottomMargin = -AndroidUtils.getDimensionPixelSize(R.dimen.x60);
        topButton.requestLayout();
        // The view tag stores whether the button is currently shown, so each crossing of the
        // threshold starts only one animation.
        topButton.setTag(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                // Threshold check on the summed offset. For example, if y480 resolves to 480 px,
                // scrolling down 300 then 250 gives 550 and shows the button; scrolling back up
                // 100 gives 450 and hides it.
                if (scrollOffset > 1.0 * AndroidUtils.getDimensionPixelSize(R.dimen.y480)) {
                    if (!(boolean) topButton.getTag()) {
                        topButton.setTag(true);
                        showTopButton();
                    }
                } else {
                    if ((boolean) topButton.getTag()) {
                        topButton.setTag(false);
                        hideTopButton();
                    }
                }
            }
        });
    }

    private void hideTopButton() {
        // Animates the bottom margin from y30 down to -x60 over 300 ms, setting the layout params
        // and requesting layout on every frame. This slides the button off-screen rather than
        // fading it.
        ValueAnimator objectAnimator = ObjectAnimator.ofInt(AndroidUtils.getDimensionPixelSize(R.dimen.y30), -AndroidUtils.getDimensionPixelSize(R.dimen.x60));
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topButton.getLayoutParams();
                params.bottomMargin = animatedValue;
                topButton.requestLayout();
            }
        });
        objectAnimator.start();
    }

    private void showTopButton() {
        // Mirror of hideTopButton: the margin runs from -x60 up to y30, so the button slides up
        // into view.
        ValueAnimator objectAnimator = ObjectAnimator.ofInt(-AndroidUtils.getDimensionPixelSize(R.dimen.x60), AndroidUtils.getDimensionPixelSize(R.dimen.y30));
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topButton.getLayoutParams();
                params.bottomMargin = animatedValue;
                topButton.requestLayout();
            }
        });
        objectAnimator.start();
    }

    @Override
    protected void initOther() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_perform_result;
    }

    @Override
    protected void createPresenters() {
        // Two presenters share this activity as their view. presenter handles study data and
        // score; planPresenter handles plan status and collecting words.
        presenter = new PlanStudyPresenter(this);
        attachPresenter(presenter, this);

        planPresenter = new WordRecordPresenter(this);
        attachPresenter(planPresenter, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnShare) {
            // Opens the share board and dims the result content to half opacity behind it.
            appQrLayout.setVisibility(View.VISIBLE);
            shareBoard.setVisibility(View.VISIBLE);
            containerLayout.setAlpha(0.5f);

            // Scrolls the list back to its first item before the capture, so the screenshot starts
            // from the top of the results.
            AndroidUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        scrollOffset = 0;
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                }
            });
            // Waits 500 ms so the scroll and the visibility changes have been laid out before
            // containerLayout is drawn into the bitmap.
            AndroidUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureScreen();
                }
            }, 500);
        } else if (id == R.id.llShareWX) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.WEIXIN);
            }
        } else if (id == R.id.llShareWXQ) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        } else if (id == R.id.llShareQQQ) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.QZONE);
            }
        } else if (id == R.id.llShareQQ) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.QQ);
            }
        } else if (id == R.id.llShareSave) {
            // Copies the captured JPEG to external storage under a timestamped name off the main
            // thread. The observer reports success or failure by message.
            RxHelper.subscribeActivityUntilDestroy(emitter -> {
                try {
                    FileHelper.copyFile(new File(Dir.CUT_PIC_PATH),
                            new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                    .concat("/wh_word")
                                    .concat(String.valueOf(System.currentTimeMillis()).concat(".jpg"))));
                    emitter.onNext(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }, new ProgressObserver() {
                @Override
                public void onNext(Object object) {
                    handleSaved((Boolean) object);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    showMessage(null, "保存失败！");
                }

                // Calls super.onNext before showing the message, keeping whatever ProgressObserver
                // does on each item, as the overridden onNext would have.
                public void handleSaved(Boolean bool) {
                    super.onNext(bool);
                    showMessage(null, "保存成功！");
                }
            }, this);
        } else if (id == R.id.llShareBack) {
            // Undoes the share state: hides the board and preview, restores full opacity, clears
            // shareReady and deletes the temporary capture file.
            appQrLayout.setVisibility(View.GONE);
            shareBoard.setVisibility(View.GONE);
            containerLayout.setAlpha(1.0f);
            shareImage.setVisibility(View.GONE);
            shareReady = false;
            FileHelper.deleteFile(Dir.CUT_PIC_PATH);
        } else if (id == R.id.btnAgain) {
            // The again button only acts in plan-study mode. The result arrives in showWordCount,
            // which chooses the next screen.
            if (testType == 0) {
                planPresenter.loadPlanStatus(cachedValue, planId);
            }
        }
    }

    private void captureScreen() {
        // Runs the capture through RxHelper tied to this activity's lifetime. shareReady is
        // cleared first, so a repeated tap cannot share an older file while a new one is being
        // written.
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            try {
                shareReady = false;

                // Renders containerLayout, frames it with a white border, then overwrites the file
                // at Dir.CUT_PIC_PATH.
                Bitmap bitmap = BitmapUtils.getViewBitmap(containerLayout);
                bitmap = drawBorder(bitmap);
                FileHelper.saveBitmapAsJpeg(bitmap, Dir.CUT_PIC_PATH);

                // The SoundPool is created once and reused. Its load listener plays each sample as
                // soon as it has loaded successfully (status 0), so loading the sound is what
                // triggers the shutter click.
                if (soundPool == null) {
                    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            if (status == 0) {
                                soundPool.play(sampleId, 1, 1, 0, 0, 1);
                            }
                        }
                    });
                }
                // Unloads the previous sample before loading it again, so repeated captures do not
                // pile up loaded copies of the same sound.
                if (soundId != 0) {
                    soundPool.unload(soundId);
                }
                soundId = soundPool.load(appContext, R.raw.kaca, 1);

                emitter.onNext(bitmap);
            } catch (Exception err) {
                err.printStackTrace();
                shareReady = false;
                emitter.onError(err);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object object) {
                handleBitmap((Bitmap) object);
            }

            // Shows the bitmap in the preview and only then sets shareReady.
            public void handleBitmap(Bitmap bitmap) {
                super.onNext(bitmap);
                shareImage.setVisibility(View.VISIBLE);
                shareImage.setImageBitmap(bitmap);

                shareReady = true;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                shareReady = false;
            }
        }, this);
    }

    /**
     * Draws a white stroke of width x10 around the clip bounds directly onto the given bitmap and
     * returns that same bitmap. A stroke is centred on the rectangle edge, so about half its width
     * lands inside the image.
     */
    private Bitmap drawBorder(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        Rect rect = canvas.getClipBounds();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x10));
        canvas.drawRect(rect, paint);
        return bitmap;
    }

    /**
     * Decodes the saved capture and hands it to the UMeng ShareAction for the chosen platform. The
     * existence check only logs.
     */
    private void shareToPlatform(SHARE_MEDIA type) {
        File file = new File(Dir.CUT_PIC_PATH);
        if (!file.exists()) {
            LevelLogger.info("文件不存在！");
        } else {
            LevelLogger.info("文件存在");
        }

        Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
        UMImage image = new UMImage(appContext, bmp);
        new ShareAction(this)
                .setPlatform(type)
                .withMedia(image)//分享内容
                .setCallback(shareListener)//回调监听器
                .share();
    }

    /**
     * Callback passed to every share action; each outcome is ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the platform share flows launched from this
        // screen can complete their callbacks.
        UMShareAPI.get(appContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the SoundPool and its loaded samples before the activity goes away.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void showNotKnowWords(List<NotKnowWordInfo> list) {
        // Refills the shared list in place before either branch reads its size.
        notKnowWords.clear();
        notKnowWords.addAll(list);
        // Plan study waits for the plan record before computing counts. Tests compute the counts
        // directly: studyCount is the number of test items and accuracy is the share of items not
        // returned as unknown.
        if (testType == 0) {
            presenter.loadPlanAndRecord(cachedValue, planId);
        } else {
            studyCount = testList.size();
            // Float division, then truncation to int. For example, 20 tests with 5 unknown give 15
            // / 20 = 0.75, which becomes 75; 9 tests with 2 unknown give 77.7…, which becomes 77.
            correctPercent = (int) (1.0f * (testList.size() - list.size()) / testList.size() * 100);
            showResultList();
        }
    }

    private void showResultList() {
        // Score counts only the words the user knew. For example, studyCount 20 with 5 unknown
        // words and a studyScoreUnit of 2 gives (20 − 5) × 2 = 30, which is added through the
        // presenter.
        int studyScore = (studyCount - notKnowWords.size()) * WordUtils.studyScoreUnit;
        presenter.addStudyScore(cachedValue, studyScore);
        // Reuses the adapter on later calls and refreshes every row. The first call creates it,
        // wires the listeners and attaches it to the RecyclerView.
        if (adapter != null) {
            adapter.setStudyScore(studyScore);
            adapter.setReviewCount(reviewCount);
            adapter.setNewStudyCount(studyCount);
            adapter.setAccuracy(correctPercent);
            adapter.setMode(testType);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PerformResultAdapter(notKnowWords, type);
            adapter.setStudyScore(studyScore);
            adapter.setReviewCount(reviewCount);
            adapter.setNewStudyCount(studyCount);
            adapter.setAccuracy(correctPercent);
            adapter.setMode(testType);
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Adapter positions are one ahead of list indexes, so position 1 maps to
                    // notKnowWords index 0. The word's fields are passed to the detail screen as
                    // extras.
                    NotKnowWordInfo wordInfo = notKnowWords.get(position - 1);
                    Intent intent = new Intent(appContext, WordDetailActivity.class);
                    intent.putExtra("wordid", wordInfo.getID());
                    intent.putExtra("word", wordInfo.getWord());
                    intent.putExtra("partOfSpeech", wordInfo.getPart_Of_Speech());
                    intent.putExtra("chinese", wordInfo.getChinese());
                    intent.putExtra("enPhoneticSymbol", wordInfo.getEn_Phonetic_Symbol());
                    intent.putExtra("usPhoneticSymbol", wordInfo.getUsa_Phonetic_Symbol());
                    startActivity(intent);
                }
            });
            adapter.setOnClickActionListener(new PositionListener() {
                @Override
                public void onPositionChanged(int type, int position) {
                    // Action type 0 collects the word. It sends the request through planPresenter,
                    // marks the item collected locally and redraws only that row.
                    if (type == 0) {
                        NotKnowWordInfo info = notKnowWords.get(position - 1);
                        planPresenter.updateCollectWord(cachedValue, info.getID());
                        info.setCollect(true);
                        adapter.notifyItemChanged(position);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void setCollected(Boolean isCollected, int position) {

    }

    @Override
    public void setMastered(Boolean isMastered, int position) {
    }

    @Override
    public void showWords(List<Word> words) {

    }


    @Override
    public void showNote(NoteRecord noteRecord) {

    }

    @Override
    public void showPlanRecord(PlanInfo info, PlanRecord record) {
        // Plan-study counts come from the saved record. Accuracy is recomputed only in TYPE_LEARN;
        // other types keep the existing value.
        studyCount = record.getStudyCount();
        reviewCount = record.getReviewCount();
        if (type == WordUtils.TYPE_LEARN) {
            // Uses the record's test counts. For example, 18 correct out of 20 gives 0.9 × 100 =
            // 90.
            correctPercent = (int) (1.0f * record.getTestCorrectCount() / record.getTestCount() * 100);
        }

        LevelLogger.info("studyCount:" + studyCount + ",reviewCount:" + reviewCount);

        // Builds the again button label from the plan's remaining words and its daily amount. For
        // example, 50 remaining with 20 per day gives "再来20词"; 8 remaining gives "再来8词". With
        // nothing remaining, the label reviews the collected unknown words if there are any,
        // otherwise "继续背词". A negative remainder matches no branch and leaves the label unchanged.
        int collectCount = WordUtils.getWordCount(record.getNotKnowWords());
        int studyPerCount = info.getEveryNum();
        int planRemainCount = info.getRemainNum();
        if (planRemainCount == 0 && collectCount == 0) {
            againButton.setText("继续背词");
        } else if (planRemainCount > 0 && planRemainCount > studyPerCount) {
            againButton.setText("再来" + studyPerCount + "词");
        } else if (planRemainCount > 0 && planRemainCount <= studyPerCount) {
            againButton.setText("再来" + planRemainCount + "词");
        } else if (planRemainCount == 0 && collectCount > 0) {
            againButton.setText("复习" + collectCount + "词");
        }

        showResultList();
    }

    @Override
    public void showWordCount(int count) {
        // Routes by the status code from loadPlanStatus: 2 opens WordsPlanActivity, 0 opens
        // WordPerformActivity and 1 opens WordTestActivity. The last two also receive planid. Each
        // route finishes this screen; any other code does nothing.
        if (count == 2) {
            Intent intent = new Intent(this, WordsPlanActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);

            finish();
        } else if (count == 0) {
            Intent intent = new Intent(this, WordPerformActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("planid", planId);
            startActivity(intent);

            finish();
        } else if (count == 1) {
            Intent intent = new Intent(this, WordTestActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("planid", planId);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public void setFavorite(boolean isDone, int position) {

    }

    @Override
    public void setKnown(boolean isKnown, int position) {
    }

    @Override
    public void setAutoPlay(boolean isAutoPlay) {

    }

    @Override
    public void setShuffle(boolean isShuffle) {

    }

    @Override
    public void showSettings(UserWordSettingsInfo userWordSettingsInfo) {

    }

    @Override
    public void setShowTranslation(boolean showTranslation) {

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
    public void showWordError(String errorCode) {

    }

    @Override
    public void showTests(List<WordTest> tests) {

    }

    @Override
    public void onBackPressed() {
        // Removes the temporary capture before leaving. Then it posts a sticky EventBus event, so
        // the screen that receives it gets the update even if it registers after this post:
        // UpdatePlanMain carries the study type for plan study, and UpdateTestResult carries the
        // test type for tests.
        FileHelper.deleteFile(Dir.CUT_PIC_PATH);
        if (testType == 0) {
            UpdatePlanMain event = new UpdatePlanMain();
            event.type = type;
            EventBus.getDefault().postSticky(event);
        } else {
            UpdateTestResult event = new UpdateTestResult(testType);
            EventBus.getDefault().postSticky(event);
        }
        super.onBackPressed();
    }
}
