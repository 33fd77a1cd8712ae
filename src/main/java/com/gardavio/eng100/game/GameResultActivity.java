/*
 * Shows the outcome of one game stage, built from Intent extras read in initEvents: stars from
 * level, a random success or failure caption, score, time, name and avatar, and a bottom button
 * whose action depends on isPassed, from and status. The bottom button either replays the stage or
 * opens a share board. Opening the board renders resultContainer into a JPEG at
 * AppDirs.listeningGameImage on a new thread, and shareReady keeps the four platform buttons inert
 * until that capture is on screen. A finished share runs shareListener, which restores the page,
 * deletes the JPEG and sends a share record through UserInfoPresenter; the presenter's reply comes
 * back through showSaveResult, which leaves the page. Leaving the page posts a sticky
 * RefreshStageEventBus and, after a passed last stage, may open GameMagicActivity while a stored
 * flag is still false.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.BitmapUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.bean.GameStageEventBus;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.bean.RefreshStageEventBus;
import com.gardavio.eng100.game.presenter.UserInfoPresenter;
import com.gardavio.eng100.game.view.UserInfoView;
import com.gardavio.eng100.word.view.ArcView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏结果页面
 */
public class GameResultActivity extends BaseActivity implements UserInfoView {

    private LinearLayout gateButtonLayout;          // 关卡按钮LinearLayout
    private ConstraintLayout scoreTimeLayout;       // 分数时间容器
    private TextView scoreLabel;                    // 分数标题
    private TextView scoreText;                     // 分数文本
    private TextView timeLabel;                     // 用时标题
    private TextView timeText;                      // 用时文本
    private RoundImageView headImage;               // 头像图片视图
    private ConstraintLayout appQrLayout;           // 应用二维码约束布局
    private ImageView logoImage;                    // 品牌图标图像视图
    /**
     * Holds the captured share bitmap; it is made visible when a capture finishes or fails, and
     * hidden again when the board closes or a share succeeds.
     */
    private ImageView shareImage;
    private ImageView extraImage;
    private TextView appNameText;                   // 应用名文本
    private ImageView appQrImage;                   // 应用二维码图片视图
    /**
     * Dim layer that is shown and hidden together with shareImage.
     */
    private View greyBackground;
    private Button shareButton;                     // 分享按钮
    private Button stageButton;                     // 闯关按钮

    private ImageView starFirstImage;               // 第一颗星图像
    private ImageView starSecondImage;              // 第二颗星图像
    private ImageView starThirdImage;               // 第三颗星图像

    /**
     * Stays 0 when the extra is missing, and then the stage button keeps its layout text.
     */
    private int stage = 0;                          // 关卡数
    /**
     * Arrives as a string extra and is replaced by its formatted form in loadUserInfo, so the
     * share record and any analytics event sent after that carry the formatted value.
     */
    private String mark = "0";                      // 分数
    /**
     * Parsed with Integer.valueOf in loadUserInfo and onClick, so it must hold a decimal integer;
     * the values 0 to 3 select the star pattern.
     */
    private String level = "0";                     // 等级
    private long stageTime;                         // 闯关时间
    /**
     * A value of 1 forces the replay label and 2 hides the bottom button; the share board only
     * opens when this is 0.
     */
    private int status;                              // 游戏状态
    /**
     * A value of 1 forces the replay label; the share board only opens when this is 0.
     */
    private int from;                                // 来源
    private int grade;                               // 年级
    private String activityCode;                    // 活动码
    private String userHead;                        // 用户头像
    private String username;                        // 用户姓名
    private boolean isPassed;                       // 是否通过
    private boolean isLastStage;                    // 是否是最后一关
    /**
     * True from the moment the share board opens until a close tap; the background and close
     * handlers only act while it is set.
     */
    private boolean shareBoardShown;                // 分享面板是否显示了
    /**
     * True only after a capture has been shown on screen; the four platform buttons ignore taps
     * while it is false.
     */
    private boolean shareReady;                     // 分享是否准备
    /**
     * Passed on unchanged to the answer review screen.
     */
    private List<GameTestBean> gameTestBeans;
    /**
     * Created lazily on the capture thread and released in onDestroy.
     */
    private SoundPool soundPool;
    /**
     * Id of the shutter sound last loaded into soundPool; 0 is treated as nothing loaded, and any
     * other id is unloaded before the next load.
     */
    private int soundId;
    private LinearLayout backLayout;                // 返回LinearLayout
    private ConstraintLayout resultContainer;       // 结果容器约束布局
    private ConstraintLayout shareBoard;    //分享面板
    private LinearLayout starLayout;    //星星星体布局
    private LinearLayout answerReviewLayout;        // 查看答案的LinearLayout
    private RelativeLayout topContainer;                  //顶部容器
    private ImageView starShineImage;
    private ImageView succeedImage;                 //成功失败视图
    private TextView stageTextView;                //关卡文本
    private TextView userNameView;                 //用户姓名
    private ArcView arcContainer;      // 弧形视图
    /**
     * Callbacks for one share action: success records the share, while error and cancel both leave
     * the page.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showLoading();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            hideLoading();
            // 分享成功后恢复页面并提交分享记录
            if (appQrLayout != null) {
                // Restores the result view but, unlike the close handlers in onClick, leaves
                // gateButtonLayout and backLayout as they were.
                appQrLayout.setVisibility(View.GONE);
                greyBackground.setVisibility(View.GONE);
                shareImage.setVisibility(View.GONE);
                answerReviewLayout.setVisibility(View.VISIBLE);
                shareBoard.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            }

            // The JPEG is only needed for the share itself, so it is removed as soon as the
            // platform reports success.
            FileHelper.deleteFile(AppDirs.listeningGameImage);

            // These params are serialised to JSON and sent with the share record; mark here is the
            // formatted score set in loadUserInfo.
            Map<String, String> params = new HashMap<>();
            params.put("ucode", cachedValue);
            params.put("grade", String.valueOf(grade));
            params.put("stage", String.valueOf(stage));
            params.put("mark", mark);

            // 第三方平台
            String shareObtain = "";
            // Maps the platform to the label stored with the record; any other platform leaves the
            // label empty.
            if (platform == SHARE_MEDIA.WEIXIN) {
                shareObtain = "微信";
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareObtain = "微信朋友圈";
            } else if (platform == SHARE_MEDIA.QQ) {
                shareObtain = "QQ";
            } else if (platform == SHARE_MEDIA.QZONE) {
                shareObtain = "QQ空间";
            }

            String content = "";
            // The record text depends only on isLastStage.
            if (!isLastStage) {
                content = "2019暑假闯关成功。";
            } else {
                content = "2019暑假通关。";
            }

            // The presenter's save result returns through showSaveResult, which leaves the page.
            presenter.submitUserInfo(cachedValue,
                    activityCode,
                    content,
                    shareObtain,
                    JsonHelper.mapToJson(params),
                    userId);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            hideLoading();
            // Error and cancel both leave the page instead of returning to the share board;
            // onBackPressed still deletes the JPEG.
            onBackPressed();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            hideLoading();
            onBackPressed();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_result;
    }

    @Override
    protected void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llContainerBack);
        resultContainer = (ConstraintLayout) findViewById(R.id.consContainerResult);
        shareBoard = (ConstraintLayout) findViewById(R.id.consShareBoard);
        topContainer = (RelativeLayout) findViewById(R.id.rlTopContainer);
        starShineImage = (ImageView) findViewById(R.id.imageStarShine);
        succeedImage = (ImageView) findViewById(R.id.imageSucceed);
        starLayout = (LinearLayout) findViewById(R.id.llStar);
        starFirstImage = (ImageView) findViewById(R.id.imageStarFirst);
        starSecondImage = (ImageView) findViewById(R.id.imageStarSecond);
        starThirdImage = (ImageView) findViewById(R.id.imageStarThird);
        stageTextView = (TextView) findViewById(R.id.tvStageText);
        userNameView = (TextView) findViewById(R.id.tvUserName);
        arcContainer = (ArcView) findViewById(R.id.arcContainer);
        gateButtonLayout = (LinearLayout) findViewById(R.id.llGateButton);
        scoreTimeLayout = (ConstraintLayout) findViewById(R.id.rlScoreTime);
        scoreLabel = (TextView) findViewById(R.id.tvScoreText);
        scoreText = (TextView) findViewById(R.id.tvScore);
        timeLabel = (TextView) findViewById(R.id.tvTimeText);
        timeText = (TextView) findViewById(R.id.tvTime);
        headImage = (RoundImageView) findViewById(R.id.imageHeader);
        appQrLayout = (ConstraintLayout) findViewById(R.id.consAppQR);
        logoImage = (ImageView) findViewById(R.id.imageLogo);
        appNameText = (TextView) findViewById(R.id.tvAppName);
        appQrImage = (ImageView) findViewById(R.id.imageAppRQ);
        answerReviewLayout = (LinearLayout) findViewById(R.id.llAnswerReview);
        shareImage = (ImageView) findViewById(R.id.imageShareBitmap);
        greyBackground = findViewById(R.id.viewGreyBackground);
        shareButton = (Button) findViewById(R.id.btnShare);
        stageButton = (Button) findViewById(R.id.btnStage);
        // This activity is the click listener for back, the four share targets, the close icon,
        // the result container and, below, the answer review and share buttons; onClick dispatches
        // on the view id.
        backLayout.setOnClickListener(this);
        findViewById(R.id.llShareWX).setOnClickListener(this);
        findViewById(R.id.llShareWXQ).setOnClickListener(this);
        findViewById(R.id.llShareQQQ).setOnClickListener(this);
        findViewById(R.id.llShareQQ).setOnClickListener(this);
        findViewById(R.id.imageClose).setOnClickListener(this);
        // A tap on the result container closes the share board when it is open.
        findViewById(R.id.consContainerResult).setOnClickListener(this);

        // The QR section and back row start hidden. The QR section only appears while sharing, so
        // it ends up in the captured image.
        appQrLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        answerReviewLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        // Reports the page opening with the stage data as string pairs; the event key is used
        // exactly as given.
        AnalyticsUtils.trackEventWithPairs(
                "b736ad7c016d4f89885072961a091945",
                "UserCode",
                cachedValue,
                "Grade",
                grade + "",
                "Stage",
                stage + "",
                "Mark",
                mark + "",
                "Level",
                level + "",
                "StageTime",
                stageTime + ""
        );
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void initEvents() {

        // 设置透明状态栏
        immersionBar.titleBar(R.id.rlToolbar)
                .transparentStatusBar()
                .flymeOSStatusBarFontColor(R.color.white)
                .statusBarDarkFont(false)
                .init();

        // All state comes from the Intent. Missing string extras stay null, numeric ones fall back
        // to 0 and booleans to false.
        Intent intent = getIntent();
        mark = intent.getStringExtra("mark");
        level = intent.getStringExtra("level");
        username = intent.getStringExtra("username");
        activityCode = intent.getStringExtra("ActivityCode");
        userHead = intent.getStringExtra("userhead");
        isPassed = intent.getBooleanExtra("ispass", false);
        grade = intent.getIntExtra("grade", 0);
        stageTime = intent.getLongExtra("stageTime", 0);
        stage = intent.getIntExtra("stage", 0);
        isLastStage = intent.getBooleanExtra("IsLastStage", false);
        status = intent.getIntExtra("status", 0);
        from = intent.getIntExtra("from", 0);
        // This may be null when the launching screen sent no list; it is passed on as is.
        gameTestBeans = intent.getParcelableArrayListExtra("gameTestBeanList");
        timeText.setText(TextFormatUtils.formatDuration(stageTime));
        shareBoard.setVisibility(View.GONE);
        // Runs after the extras are read, because every branch in loadUserInfo depends on them.
        loadUserInfo();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // 加载星星
        int mLevel = Integer.valueOf(level);
        // Level sets how many stars are lit, from left to right; for example, 2 gives lit, lit,
        // grey. Values outside 0 to 3 match no branch and leave the stars as the layout draws
        // them.
        if (mLevel == 0) {
            // 暗，暗，暗
            starFirstImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_grey_star_left));
            starSecondImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_grey_star_middle));
            starThirdImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_grey_star_right));
        } else if (mLevel == 1) {
            // 亮，暗，暗
            starFirstImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_star_right));
            starSecondImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_grey_star_middle));
            starThirdImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_grey_star_right));
        } else if (mLevel == 2) {
            // 亮，亮，暗
            starFirstImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_star_right));
            starSecondImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_star_middle));
            starThirdImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_grey_star_right));
        } else if (mLevel == 3) {
            // 亮，亮，亮
            starFirstImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_star_right));
            starSecondImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_star_middle));
            starThirdImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_star_left));
        }

        // 查看答案按钮右移
        answerReviewLayout.setTranslationX(AndroidUtils.getDimensionPixelSize(R.dimen.x40));

        // 用户姓名
        userNameView.setText(username);

        // 头像图片
        if (!TextUtils.isEmpty(userHead)){
            // Loads the avatar path resolved against the API base URL, centre-cropped into a
            // square of x55 pixels, and caches the transformed result on disk; an empty path
            // leaves the layout image in place.
            GlideApp.with(AndroidUtils.getAppContext())
                    .asDrawable()
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x55),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x55))
                    .load(ApiUrls.prependBaseUrl(userHead))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            headImage.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed load falls back to the bundled default head image.
                            headImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.girl_head));
                        }
                    });
        }

        if (isPassed) {

            // 成功闪光图标
            succeedImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_succeed));
            String[] stageTextArray = AndroidUtils.getStringArray(R.array.game_result_stage_text_success_array);
            // Picks a random caption index in the range from 0 up to, but not including, the array
            // length.
            int index = (int)(Math.random() * stageTextArray.length);
            // Entry 0 is only shown for levels 0 and 1. At level 2 or 3 it is replaced by entry 1,
            // so with four captions and a draw of 0.1, index 0 becomes 1; the array needs at least
            // two entries for that case.
            if (mLevel > 1 && index == 0) {
                index = 1;
            }
            stageTextView.setText(stageTextArray[index]);

            // A passed run labels the button for sharing, but the checks further down may still
            // override that label.
            shareButton.setText("分享");
            answerReviewLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.GONE);
        } else {

            // 失败图标
            succeedImage.setImageDrawable(AndroidUtils.getDrawable(R.mipmap.ic_game_result_error));
            String[] stageTextArray = AndroidUtils.getStringArray(R.array.game_result_stage_text_failure_array);
            int tagIndex = (int)(Math.random() * stageTextArray.length);
            stageTextView.setText(stageTextArray[tagIndex]);
            shareButton.setText("再来一次");
            answerReviewLayout.setVisibility(View.VISIBLE);
            // A failure shows the back row so the player can leave without replaying.
            backLayout.setVisibility(View.VISIBLE);
        }
        // The stage label is only rewritten for a positive stage number.
        if (stage > 0) {
            stageButton.setText("第 " + String.valueOf(stage) + " 关");
        }

        // 格式化分数
        mark = TextFormatUtils.formatDecimal(mark);
        // mark is overwritten with the formatted value before display, so every later use sees the
        // same text.
        scoreText.setText(mark);

        // Runs after the pass and fail labels, so from 1 or status 1 always ends with the replay
        // label, even after a pass.
        if (from == 1 || status == 1) {
            shareButton.setText("再来一次");
        }

        // Status 2 hides the button whatever label was set.
        if (status == 2) {
            shareButton.setVisibility(View.GONE);
        }

        // 通过最后一关后延迟返回
        if (isPassed) {
            // 最后一关
            if (isLastStage) {
                // Five seconds after a passed last stage the page leaves on its own unless the
                // stored jump flag is already true; onBackPressed then reads the same flag and
                // opens the magic scene.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean showed = SpUtils.getBoolean(GameMain.gameNameKey, GameMain.magicGameJumpKey, false);
                        if (!showed) {
                            GameResultActivity.this.onBackPressed();
                        }
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first; the id checks below only handle this screen's views.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llContainerBack) {
            onBackPressed();
        } else if (id == R.id.llAnswerReview) {
            // 查看答案
            Intent mIntent = new Intent(GameResultActivity.this, GamePlaceActivity.class);
            // modeType 1 opens the place screen for reviewing answers, together with the test
            // list; level is sent here as an Integer, while the replay path below sends the
            // String.
            mIntent.putExtra("modeType", 1);
            mIntent.putExtra("grade", grade);
            mIntent.putExtra("ActivityCode", activityCode);
            mIntent.putExtra("stage", stage);
            mIntent.putExtra("status", status);
            mIntent.putExtra("ispass", isPassed);
            mIntent.putExtra("IsLastStage", isLastStage);
            mIntent.putExtra("level", Integer.valueOf(level));
            // The cast holds because getParcelableArrayListExtra returns an ArrayList.
            mIntent.putParcelableArrayListExtra("gameTestBeanList", (ArrayList<? extends Parcelable>) gameTestBeans);
            startActivity(mIntent);
        } else if (id == R.id.btnShare) {
            int mLevel = Integer.valueOf(level);
            // The share board opens only when from is 0, the stage was passed and status is 0;
            // every other combination replays the stage.
            boolean isFirst = from == 0 && isPassed;
            if (isFirst && status == 0) {
                // Shows the QR section and hides the controls, so the captured bitmap holds the
                // result with the QR code and no buttons.
                appQrLayout.setVisibility(View.VISIBLE);
                shareBoard.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
                answerReviewLayout.setVisibility(View.GONE);
                gateButtonLayout.setVisibility(View.GONE);
                backLayout.setVisibility(View.GONE);
                // The 50 ms delay lets the visibility changes lay out and draw before
                // resultContainer is rendered into a bitmap.
                AndroidUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        captureShareBitmap();
                    }
                }, 50);
                shareBoardShown = true;
            } else {
                // 再来一次
                Intent mIntent = new Intent(GameResultActivity.this, GamePlaceActivity.class);
                // modeType 0 starts a fresh play, and this page finishes so the replay takes its
                // place.
                mIntent.putExtra("modeType", 0);
                mIntent.putExtra("grade", grade);
                mIntent.putExtra("ActivityCode", activityCode);
                mIntent.putExtra("IsLastStage", isLastStage);
                mIntent.putExtra("stage", stage);
                mIntent.putExtra("level", level);
                mIntent.putExtra("ispass", isPassed);
                startActivity(mIntent);
                finish();
            }
        } else if (id == R.id.llShareWX) {
            // Each share button acts only after a capture has been shown, which happens only after
            // captureShareBitmap has written the JPEG.
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.WEIXIN);
                // Logs the share tap with the platform name; the same pairs are sent for every
                // platform.
                AnalyticsUtils.trackEventWithPairs(
                        "3d2648c609f549af9ac6d9a7954baf1b",
                        "UserCode",
                        cachedValue,
                        "Grade",
                        grade + "",
                        "Stage",
                        stage + "",
                        "Mark",
                        mark + "",
                        "Level",
                        level + "",
                        "StageTime",
                        stageTime + "",
                        "platform",
                        "微信");
            }
        } else if (id == R.id.llShareWXQ) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                AnalyticsUtils.trackEventWithPairs(
                        "3d2648c609f549af9ac6d9a7954baf1b",
                        "UserCode",
                        cachedValue,
                        "Grade",
                        grade + "",
                        "Stage",
                        stage + "",
                        "Mark",
                        mark + "",
                        "Level",
                        level + "",
                        "StageTime",
                        stageTime + "",
                        "platform",
                        "微信朋友圈");
            }
        } else if (id == R.id.llShareQQQ) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.QZONE);
                AnalyticsUtils.trackEventWithPairs(
                        "3d2648c609f549af9ac6d9a7954baf1b",
                        "UserCode",
                        cachedValue,
                        "Grade",
                        grade + "",
                        "Stage",
                        stage + "",
                        "Mark",
                        mark + "",
                        "Level",
                        level + "",
                        "StageTime",
                        stageTime + "",
                        "platform",
                        "QQ空间");
            }
        } else if (id == R.id.llShareQQ) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.QQ);
                AnalyticsUtils.trackEventWithPairs(
                        "3d2648c609f549af9ac6d9a7954baf1b",
                        "UserCode",
                        cachedValue,
                        "Grade",
                        grade + "",
                        "Stage",
                        stage + "",
                        "Mark",
                        mark + "",
                        "Level",
                        level + "",
                        "StageTime",
                        stageTime + "",
                        "platform",
                        "QQ好友");
            }
        } else if (id == R.id.consContainerResult) {
            // A tap outside the board while it is open undoes everything the share button hid or
            // showed, and deletes the JPEG.
            if (shareBoardShown) {
                appQrLayout.setVisibility(View.GONE);
                greyBackground.setVisibility(View.GONE);
                shareImage.setVisibility(View.GONE);
                answerReviewLayout.setVisibility(View.VISIBLE);
                shareBoard.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                gateButtonLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.VISIBLE);
                FileHelper.deleteFile(AppDirs.listeningGameImage);
                shareBoardShown = false;
            }
        } else if (id == R.id.imageClose) {
            // The close icon performs the same reset as a tap on the result container.
            if (shareBoardShown) {
                appQrLayout.setVisibility(View.GONE);
                greyBackground.setVisibility(View.GONE);
                shareImage.setVisibility(View.GONE);
                answerReviewLayout.setVisibility(View.VISIBLE);
                shareBoard.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                gateButtonLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.VISIBLE);
                FileHelper.deleteFile(AppDirs.listeningGameImage);
                shareBoardShown = false;
            }
        }
    }

    /**
     * 捕获分享位图
     */
    private void captureShareBitmap() {
        // Renders resultContainer on a new thread, writes it out as a JPEG, loads the shutter
        // sound and hands the bitmap to the main thread, where it is shown and shareReady is set.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                try {
                    // Cleared first, so a repeat capture blocks sharing until the new file is in
                    // place.
                    shareReady = false;
                    Bitmap shareBitmap = BitmapUtils.createBitmapFromView(resultContainer);
                    // The file at AppDirs.listeningGameImage is what shareToPlatform uploads and
                    // what the close handlers, share success and onBackPressed delete.
                    FileHelper.saveBitmapAsJpeg(shareBitmap, AppDirs.listeningGameImage);

                    // 播放音效
                    if (soundPool == null) {
                        // Allows up to five simultaneous streams on the music stream.
                        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int loadStatus) {
                                // A load status of 0 means success, so the sound plays once at
                                // full volume as soon as it is ready.
                                if (loadStatus == 0) {
                                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                                }
                            }
                        });
                    }

                    // Unloads the previous sample so that repeated captures do not keep piling up
                    // loaded sounds.
                    if (soundId != 0) {
                        soundPool.unload(soundId);
                    }
                    soundId = soundPool.load(context, R.raw.kaca, 1);
                    // The bitmap is emitted only after the file write, so shareReady becomes true
                    // only once the JPEG has been written.
                    emitter.onNext(shareBitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in rendering, writing or loading the sound keeps sharing
                    // blocked.
                    shareReady = false;
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object value) {
                Bitmap shareBitmap = (Bitmap) value;
                showShareBitmap(shareBitmap);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed capture still shows the image view and the grey layer, but shareReady
                // stays false, so the platform buttons stay inert.
                shareImage.setVisibility(View.VISIBLE);
                greyBackground.setVisibility(View.VISIBLE);
                shareReady = false;
            }

            public void showShareBitmap(Bitmap shareBitmap) {
                // Runs on the main thread because of observeOn, so it can touch views directly.
                shareImage.setVisibility(View.VISIBLE);
                greyBackground.setVisibility(View.VISIBLE);
                shareImage.setImageBitmap(shareBitmap);
                shareReady = true;
            }
        });
    }

    /**
     * 分享到指定平台
     * @param platform 分享平台
     */
    private void shareToPlatform(SHARE_MEDIA platform) {
        // Shares the saved JPEG by its path; the outcome arrives in shareListener.
        File file = new File(AppDirs.listeningGameImage);
        UMImage image = new UMImage(context, file);
        new ShareAction(this)
                .setPlatform(platform)
                .withMedia(image)
                .setCallback(shareListener)
                .share();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it can deliver its callbacks after the
        // platform app returns.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the sound pool before the base class tears down.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Deletion of the JPEG is posted rather than run inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteFile(AppDirs.listeningGameImage);
            }
        });

        // The sticky event carries 2 after a pass and 1 after a failure, so a subscriber that
        // registers later still receives it.
        if (isPassed) {
            EventBus.getDefault().postSticky(new RefreshStageEventBus(2));
        } else {
            EventBus.getDefault().postSticky(new RefreshStageEventBus(1));
        }
        // The magic scene opens only after a passed last stage while the stored flag is still
        // false; the flag is read here, not written.
        boolean showed = SpUtils.getBoolean(GameMain.gameNameKey, GameMain.magicGameJumpKey, false);
        if (!showed) {
            if (isPassed && isLastStage) {
                // 跳转到魔术场景
                Intent magicIntent = new Intent(context, GameMagicActivity.class);
                magicIntent.putExtra("username", username);
                magicIntent.putExtra("userhead", userHead);
                magicIntent.putExtra("ispass", isPassed);
                magicIntent.putExtra("ActivityCode", activityCode);
                magicIntent.putExtra("IsLastStage", isLastStage);
                magicIntent.putExtra("grade", grade);
                startActivity(magicIntent);
            }
        }
        // super.onBackPressed runs last, after any magic scene has been started.
        super.onBackPressed();
    }

    /**
     * Game stage event.
     * @param event 事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameStageEvent(GameStageEventBus event) {
        // This local status shadows the field and comes from the event: 1 just closes this page, 0
        // reopens the place screen for the same stage, and other values are ignored.
        int status = event.getStatus();
        if (status == 1) {
            finish();
        } else if (status == 0) {
            // No modeType extra is sent here, unlike the two launches in onClick.
            Intent intent = new Intent(this, GamePlaceActivity.class);
            intent.putExtra("grade", grade);
            intent.putExtra("stage", stage);
            intent.putExtra("IsLastStage", isLastStage);
            intent.putExtra("ActivityCode", activityCode);
            startActivity(intent);
            finish();
        }
    }

    /********************************************* MVP 部分 ************************************************/

    private UserInfoPresenter presenter;

    @Override
    protected void initPresenter() {
        // 创建Presenter
        presenter = new UserInfoPresenter(this);
        // Tags the presenter with this class's simple name before registering it.
        presenter.setTitle(getClass().getSimpleName());
        addPresenter(presenter, this);
    }

    @Override
    public void showError(String error) {
        // Errors are shown as a message with no title.
        showMessage(null, error);
    }

    @Override
    public void showSaveResult(boolean success) {
        // Any save result, success or not, leaves the page the same way.
        onBackPressed();
    }

    public void showRequestLoading() {
        showLoading();
    }

    public void hideRequestLoading() {
        hideLoading();
    }

    public void onRequestComplete() {
    }

}
