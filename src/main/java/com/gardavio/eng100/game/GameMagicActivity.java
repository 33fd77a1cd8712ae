/*
 * Shows a player's game result (name, avatar, score, elapsed time) and lets them share a snapshot
 * of it. initEvents reads the intent extras, initPresenter creates the two presenters, and
 * onLoadComplete asks the quiz presenter for the profile, which comes back through showResult. The
 * share button opens the share board, and after a short delay loadUserInfo renders resultContainer
 * to a bitmap, saves it as a JPEG at AppDirs.listeningGameImage, plays a shutter sound and shows a
 * preview. The four platform buttons only act once shareImageReady is set. shareBoardShown is the
 * shared flag that the close paths and the async callbacks check before touching the views, and
 * onBackPressed posts a sticky refresh event before leaving.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.BitmapUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.bean.GameStageEventBus;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.bean.RefreshStageEventBus;
import com.gardavio.eng100.game.presenter.QuizPresenter;
import com.gardavio.eng100.game.presenter.UserInfoPresenter;
import com.gardavio.eng100.game.view.GameTestView;
import com.gardavio.eng100.game.view.UserInfoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both view interfaces so that each of the two presenters reports back to this
 * activity.
 */
public class GameMagicActivity extends BaseActivity implements GameTestView, UserInfoView {

    private ImageView logoImage, appQrImage, shareBitmapImage, magicImage;
    private TextView appNameText, userNameText, scoreText, scoreLabel, timeText, timeLabel;
    private LinearLayout backContainer, scoreTimeContainer;
    private ConstraintLayout appQrContainer, shareBoard, resultContainer, topContainer;
    private RoundImageView headerImage;
    private View greyBackground;
    private Button shareButton;
    /**
     * All three values come from intent extras in initEvents and may be null if the caller omits
     * them.
     */
    private String activityCode, username, userHead;
    private int totalCount, answerCount;
    /**
     * grade comes from the intent and defaults to 0; stage keeps its initial 0 and is passed
     * unchanged to analytics and to GamePlaceActivity.
     */
    private int grade, stage = 0;
    /**
     * shareBoardShown is true while the share board is open; shareImageReady becomes true only
     * once a fresh preview bitmap has been shown.
     */
    private boolean shareBoardShown, shareImageReady;
    private long stageTime;
    private SoundPool soundPool;
    /**
     * Zero means no sample has been loaded into soundPool yet.
     */
    private int soundId;
    private QuizPresenter resultPresenter;
    private UserInfoPresenter sharePresenter;
    private List<GameTestBean> testBeans;
    /**
     * These are strings because they go straight into analytics pairs; level is parsed with
     * Integer.valueOf, so it must stay a numeric string.
     */
    private String mark = "0", level = "0";

    @Override
    protected void initViews() {
        backContainer = findViewById(R.id.llContainerBack);
        resultContainer = findViewById(R.id.consContainerResult);
        shareBoard = findViewById(R.id.consShareBoard);
        userNameText = findViewById(R.id.tvUserName);
        scoreTimeContainer = findViewById(R.id.rlScoreTime);
        scoreLabel = findViewById(R.id.tvScoreText);
        scoreText = findViewById(R.id.tvScore);
        timeLabel = findViewById(R.id.tvTimeText);
        timeText = findViewById(R.id.tvTime);
        headerImage = findViewById(R.id.imageHeader);
        appQrContainer = findViewById(R.id.consAppQR);
        logoImage = findViewById(R.id.imageLogo);
        appNameText = findViewById(R.id.tvAppName);
        appQrImage = findViewById(R.id.imageAppRQ);
        shareBitmapImage = findViewById(R.id.imageShareBitmap);
        greyBackground = findViewById(R.id.viewGreyBackground);
        magicImage = findViewById(R.id.imageMagic);
        topContainer = findViewById(R.id.rlTopContainer);

        shareButton = findViewById(R.id.btnShare);

        backContainer.setOnClickListener(this);
        findViewById(R.id.llShareWX).setOnClickListener(this);
        findViewById(R.id.llShareWXQ).setOnClickListener(this);
        findViewById(R.id.llShareQQQ).setOnClickListener(this);
        findViewById(R.id.llShareQQ).setOnClickListener(this);
        findViewById(R.id.imageClose).setOnClickListener(this);
        findViewById(R.id.consContainerResult).setOnClickListener(this);

        appQrContainer.setVisibility(View.GONE);
        backContainer.setVisibility(View.GONE);

        shareButton.setOnClickListener(this);
        // Records a flag in shared preferences under the game's key when this screen opens.
        SpUtils.putBoolean(GameMain.gameNameKey, GameMain.magicGameJumpKey, true);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_magic_result;
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        // cachedValue and userId come from BaseActivity; the response arrives in showResult.
        resultPresenter.loadUserProfile(cachedValue, activityCode, String.valueOf(grade), userId);
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.rlToolbar).transparentStatusBar().flymeOSStatusBarFontColor(R.color.white).statusBarDarkFont(false).init();
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        userHead = intent.getStringExtra("userhead");
        activityCode = intent.getStringExtra("ActivityCode");
        // A missing "grade" extra yields 0.
        grade = intent.getIntExtra("grade", 0);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initPresenter() {
        // Both presenters are attached to the activity's lifecycle; sharePresenter is used later,
        // when a share succeeds.
        sharePresenter = new UserInfoPresenter(this);
        sharePresenter.setTitle(getClass().getSimpleName());
        attachPresenter(sharePresenter, this);

        resultPresenter = new QuizPresenter(this);
        resultPresenter.setTitle(getClass().getSimpleName());
        attachPresenter(resultPresenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llContainerBack) {
            onBackPressed();
        } else if (id == R.id.llAnswerReview) {
            Intent intent = new Intent(this, GamePlaceActivity.class);
            intent.putExtra("modeType", 1);
            intent.putExtra("grade", grade);
            intent.putExtra("stage", stage);
            intent.putExtra("level", Integer.valueOf(level));
            // The cast needs testBeans to be an ArrayList of Parcelable beans; if testBeans is
            // null, the extra is null.
            intent.putParcelableArrayListExtra("gameTestBeanList", (ArrayList<? extends Parcelable>) testBeans);
            startActivity(intent);
        } else if (id == R.id.btnShare) {
            // Opening the board hides the share and back buttons so they are not captured in the
            // snapshot or tapped twice.
            appQrContainer.setVisibility(View.VISIBLE);
            shareBoard.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            backContainer.setVisibility(View.GONE);
            // Capture the result only after the share views have been laid out
            AndroidUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shareBoardShown) {
                        loadUserInfo();
                    }
                }
            }, 50L);
            // The flag is set before the delayed runnable runs, so the capture is skipped only if
            // the board is closed again within those 50 ms.
            shareBoardShown = true;
        } else if (id == R.id.llShareWX) {
            // Each platform button does nothing until the preview bitmap is ready, so the JPEG
            // file exists before sharing.
            if (shareImageReady) {
                shareTo(SHARE_MEDIA.WEIXIN);
                // Sends the result context (user, grade, stage, mark, level, time) together with a
                // platform label as alternating key/value pairs.
                AnalyticsUtils.trackEventWithPairs("3d2648c609f549af9ac6d9a7954baf1b", "UserCode", cachedValue, "Grade", grade + "", "Stage", stage + "", "Mark", mark + "", "Level", level + "", "StageTime", stageTime + "", "platform", "微信");
            }
        } else if (id == R.id.llShareWXQ) {
            if (shareImageReady) {
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                AnalyticsUtils.trackEventWithPairs("3d2648c609f549af9ac6d9a7954baf1b", "UserCode", cachedValue, "Grade", grade + "", "Stage", stage + "", "Mark", mark + "", "Level", level + "", "StageTime", stageTime + "", "platform", "微信朋友圈");
            }
        } else if (id == R.id.llShareQQQ) {
            if (shareImageReady) {
                shareTo(SHARE_MEDIA.QZONE);
                AnalyticsUtils.trackEventWithPairs("3d2648c609f549af9ac6d9a7954baf1b", "UserCode", cachedValue, "Grade", grade + "", "Stage", stage + "", "Mark", mark + "", "Level", level + "", "StageTime", stageTime + "", "platform", "QQ空间");
            }
        } else if (id == R.id.llShareQQ) {
            if (shareImageReady) {
                shareTo(SHARE_MEDIA.QQ);
                AnalyticsUtils.trackEventWithPairs("3d2648c609f549af9ac6d9a7954baf1b", "UserCode", cachedValue, "Grade", grade + "", "Stage", stage + "", "Mark", mark + "", "Level", level + "", "StageTime", stageTime + "", "platform", "QQ好友");
            }
        } else if (id == R.id.consContainerResult) {
            // Tapping the result area outside the board closes it exactly as the close button
            // does, and removes the saved image so a stale snapshot is not shared.
            if (shareBoardShown) {
                appQrContainer.setVisibility(View.GONE);
                greyBackground.setVisibility(View.GONE);
                shareBitmapImage.setVisibility(View.GONE);
                shareBoard.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                backContainer.setVisibility(View.VISIBLE);
                FileHelper.deleteFile(AppDirs.listeningGameImage);
                shareBoardShown = false;
            }
        } else if (id == R.id.imageClose) {
            if (shareBoardShown) {
                appQrContainer.setVisibility(View.GONE);
                greyBackground.setVisibility(View.GONE);
                shareBitmapImage.setVisibility(View.GONE);
                shareBoard.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                backContainer.setVisibility(View.VISIBLE);
                FileHelper.deleteFile(AppDirs.listeningGameImage);
                shareBoardShown = false;
            }
        }
    }

    private void loadUserInfo() {
        // Inside the emitter the steps run in order: snapshot, save to disk, shutter sound, then
        // emit the bitmap to the observer.
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            try {
                // Clearing the flag first blocks the share buttons while the image is being
                // regenerated.
                shareImageReady = false;
                Bitmap bitmap = BitmapUtils.viewToBitmap(resultContainer);
                FileHelper.saveBitmapAsJpeg(bitmap, AppDirs.listeningGameImage);
                // The SoundPool is created once and reused; its listener plays each sample as soon
                // as it finishes loading with status 0 (success), so calling load is what triggers
                // the sound.
                if (soundPool == null) {
                    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            if (status == 0) {
                                soundPool.play(sampleId, 1F, 1F, 0, 0, 1);
                            }
                        }
                    });
                }
                // Unloads the previous shutter sample so that repeated shares do not keep adding
                // samples to the pool.
                if (soundId != 0) {
                    soundPool.unload(soundId);
                }
                soundId = soundPool.load(context, R.raw.kaca, 1);
                emitter.onNext(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
                shareImageReady = false;
                emitter.onError(ex);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object value) {
                // Drops the result if the board was closed while the snapshot was being made.
                if (shareBoardShown) {
                    showShareBitmap((Bitmap) value);
                }
            }

            public void showShareBitmap(Bitmap bitmap) {
                super.onNext(bitmap);
                shareBitmapImage.setVisibility(View.VISIBLE);
                greyBackground.setVisibility(View.VISIBLE);
                shareBitmapImage.setImageBitmap(bitmap);
                // This is the only place that sets shareImageReady to true.
                shareImageReady = true;
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                // On error the preview and grey background are still shown while the board is
                // open, but shareImageReady stays false.
                if (shareBoardShown) {
                    shareBitmapImage.setVisibility(View.VISIBLE);
                    greyBackground.setVisibility(View.VISIBLE);
                    backContainer.setVisibility(View.GONE);
                }
                shareImageReady = false;
            }
        }, this);
    }

    private void shareTo(SHARE_MEDIA share_media) {
        // Shares the JPEG saved by loadUserInfo, not the in-memory bitmap.
        File image = new File(AppDirs.listeningGameImage);
        UMImage umImage = new UMImage(context, image);
        new ShareAction(this).
                setPlatform(share_media).
                withMedia(umImage).
                setCallback(shareListener).
                share();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so that the listener below receives its
        // callbacks after the platform app returns.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }


    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            startLoading();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            stopLoading();
            // On success the board is hidden and the image file is deleted; unlike the close
            // paths, backContainer visibility is left as it is.
            if (appQrContainer != null) {
                appQrContainer.setVisibility(View.GONE);
                greyBackground.setVisibility(View.GONE);
                shareBitmapImage.setVisibility(View.GONE);
                shareBoard.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            }
            FileHelper.deleteFile(AppDirs.listeningGameImage);
            Map<String, String> analytics = new HashMap<>();
            analytics.put("ucode", cachedValue);
            analytics.put("grade", String.valueOf(grade));
            analytics.put("stage", String.valueOf(stage));
            analytics.put("mark", mark);
            // Platforms other than the four handled here report an empty label.
            String platform_str = "";
            if (platform == SHARE_MEDIA.WEIXIN) {
                platform_str = "微信";
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                platform_str = "微信朋友圈";
            } else if (platform == SHARE_MEDIA.QQ) {
                platform_str = "QQ";
            } else if (platform == SHARE_MEDIA.QZONE) {
                platform_str = "QQ空间";
            }
            // Reports the completed share to the server through sharePresenter.
            sharePresenter.submitUserInfo(cachedValue, activityCode, "2019暑假通关。", platform_str, "", userId);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            stopLoading();
            // Both a failed and a cancelled share leave the screen through onBackPressed, which
            // also deletes the image and posts the refresh event.
            onBackPressed();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            stopLoading();
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // The file deletion is posted to the handler, so it runs after this back handling has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteFile(AppDirs.listeningGameImage);
            }
        });
        // A positive level posts status 2, otherwise status 1; with the default "0" the status is
        // 1.
        if (Integer.valueOf(level) > 0) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new RefreshStageEventBus(2));
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new RefreshStageEventBus(1));
        }
        super.onBackPressed();
    }

    @Override
    public void showError(String errorMsg) {
        showMessage(null, errorMsg);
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
    protected void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Status 0 reopens GamePlaceActivity for the same grade and stage and
     * closes this screen, status 1 only closes it, and other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameStageEvent(GameStageEventBus eventBus) {
        switch (eventBus.getStatus()) {
            case 0:
                Intent intent = new Intent(this, GamePlaceActivity.class);
                intent.putExtra("grade", grade);
                intent.putExtra("stage", stage);
                startActivity(intent);
                finish();
                break;
            case 1:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void showSaveResult(boolean result) {
        // Any save result, success or not, leaves the screen via onBackPressed.
        onBackPressed();
    }

    @Override
    public void showSaveResult(String uCode, String actCode, boolean isFinish) {
    }

    @Override
    public void showTests(List<GameTestBean> data) {

    }

    @Override
    public void showResult(String userName, String userHead, String score, String timeDiff) {
        userNameText.setText(userName);
        // An empty avatar path skips loading, so the header keeps the image from the layout; a
        // failed load falls back to the bundled head image.
        if (!TextUtils.isEmpty(userHead)) {
            GlideApp.with(AndroidUtils.getAppContext())
                    .asDrawable()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x55), AndroidUtils.getDimensionPixelSize(R.dimen.x55))
                    .load(ApiUrls.prependBaseUrl(userHead))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> fVar) {
                            headerImage.setImageDrawable(drawable);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            super.onLoadFailed(placeholder);
                            headerImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.girl_head));
                        }
                    });
        }
        // The formatted score is also kept in mark for the analytics events.
        mark = TextFormatUtils.formatDecimal(score);
        scoreText.setText(mark);
        // timeDiff is trimmed and parsed as a long, so a non-numeric or null value throws here.
        timeText.setText(TextFormatUtils.formatDuration(Long.valueOf(timeDiff.trim())));
    }
}
