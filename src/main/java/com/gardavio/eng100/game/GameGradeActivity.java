/*
 * Lets the user pick one of three classes for a game activity and opens GameGalleryActivity with
 * that grade and the activity code. After loading, it asks ActivityPresenter to check the
 * activity, and the answer in showResult shows or hides a grey overlay with a prompt. It also
 * opens a user-info dialog when a stored per-user flag asks for it. The activity code read from
 * the intent in initContent can be replaced by the one showResult receives.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.game.presenter.ActivityPresenter;
import com.gardavio.eng100.game.view.BaseGameView;

/**
 * 游戏班级选择页
 */
public class GameGradeActivity extends BaseActivity implements BaseGameView {

    private RelativeLayout classOneLayout, classTwoLayout, classThreeLayout;//默认显示三个班级
    private LinearLayout backLayout;
    private ActivityPresenter presenter;
    private TextView promptText;
    private UserInfo userInfo;
    private String activityCode;
    private View greyBackground;
    private TextView countDownText; //默认显示，用于计算位置

    @Override
    protected void initView() {

        backLayout = findViewById(R.id.llContainerBack);
        promptText = findViewById(R.id.tvPromptMessageg);

        classOneLayout = findViewById(R.id.rlClassOne);
        classTwoLayout = findViewById(R.id.rlClassTwo);
        classThreeLayout = findViewById(R.id.rlClassThree);
        greyBackground = findViewById(R.id.viewGreyBackground);
        countDownText = findViewById(R.id.tvDefaultCountDown);

        classOneLayout.setOnClickListener(this);
        classTwoLayout.setOnClickListener(this);
        classThreeLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        greyBackground.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onLoadComplete() {

        // The answer comes back through showResult, which also replaces activityCode.
        presenter.checkActivity(cachedValue, activityCode, userId);

        // The dialog arguments below read this record's name, gender, school and grade.
        userInfo = new LocalDbDao(AndroidUtils.getAppContext()).getStudentByUserCode(cachedValue);

        //取出是否需要完善信息的标志
        boolean need = SpUtils.getBoolean(GameMain.gameNameKey,
                GameMain.updateUserInfoKey.concat(cachedValue), true);

        // The flag is stored per user code under gameNameKey and defaults to true, so a user with
        // no stored value gets the dialog.
        if (need) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            UserInfoInputDialog dialog = new UserInfoInputDialog();
            Bundle bundle = new Bundle();
            bundle.putString("UserCode", cachedValue);
            bundle.putString("DeviceToken", userId);
            bundle.putString("ActivityCode", activityCode);

            bundle.putString("UserName", userInfo.getRealName());
            bundle.putInt("Gender", userInfo.getGender());
            bundle.putString("SchoolName", userInfo.getSchoolName());
            bundle.putString("GradeName", userInfo.getGrade());
            dialog.setArguments(bundle);
            transaction.add(dialog, "userInfoInputDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, at the cost of it not being restored with that state.
            transaction.commitAllowingStateLoss();

            dialog.setOnActionEventListener(new ActionListener() {
                @Override
                public void onPrimary() {

                }

                // The secondary action closes this whole screen; the primary action does nothing
                // here.
                @Override
                public void onSecondary() {
                    GameGradeActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void initContent() {
        immersionBar.barColor(R.color.translate)
                .navigationBarColor(R.color.white)
                .init();

        // Moves the back button down by the status bar height.
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        backParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        backLayout.requestLayout();
        Intent intent = getIntent();
        // Without an ActivityCode extra, activityCode stays null until showResult sets it.
        if (intent != null) {
            activityCode = intent.getStringExtra("ActivityCode");
        }
    }

    @Override
    protected void initOther() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llContainerBack) {
            onBackPressed();
        } else if (id != R.id.viewGreyBackground) {
            Intent intent = new Intent(GameGradeActivity.this, GameGalleryActivity.class);
            if (id == R.id.rlClassOne) {
                intent.putExtra("Grade", 1);
            } else if (id == R.id.rlClassTwo) {
                intent.putExtra("Grade", 2);
            } else if (id == R.id.rlClassThree) {
                intent.putExtra("Grade", 3);
            }
            intent.putExtra("ActivityCode", activityCode);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_class;
    }

    @Override
    protected void initPresenter() {
        presenter = new ActivityPresenter(this);
        presenter.setTitle(this.getClass().getSimpleName());
        attachPresenter(presenter, this);
    }

    @Override
    public void showError(String errorMsg) {
        showMessage(null, errorMsg);
    }

    @Override
    public void showResult(String result, String text, String link, String activityCode) {
        // The code from the check replaces the one from the intent and is the one that later class
        // taps pass on.
        this.activityCode = activityCode;

        // A result other than these three strings leaves the overlay and prompt as they were.
        if ("0".equals(result)) {
            //未开始
            greyBackground.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.VISIBLE);
            promptText.setText(text);
        } else if ("1".equals(result)) {
            //进行中
            greyBackground.setVisibility(View.GONE);
            promptText.setVisibility(View.GONE);
        } else if ("-1".equals(result)) {
            //已结束
            greyBackground.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.VISIBLE);
            promptText.setText(text);
        }

        // The text is padded with a space in front and an ideographic space behind, then measured
        // with no size limit, so the view's measured size fits the padded text.
        countDownText.setText(" ".concat(text).concat("\u3000"));
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = width;
        countDownText.measure(width, height);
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
}
