/*
 * Lets a student type a name to join the class described by the Intent extras. initData fills the
 * school, teacher and class labels, loads the teacher's avatar with Glide, and registers a
 * keyboard listener that moves the avatar and swaps the input hint. The finish button checks the
 * name, disables itself, keeps the name in submittedName and asks ClassInfoPresenter to submit it.
 * The presenter answers through the HomeworkDetailView callbacks. showMessage(String) shows a
 * dialog, then saves the name, posts a sticky event and closes the screen after one second.
 * showFailure re-enables the button.
 */
package com.gardavio.eng100.listening.pro.homework;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.ToastDialog;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.KeyboardRelativeLayout;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.homework.presenter.ClassInfoPresenter;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkDetailView;
import com.gardavio.eng100.listening.pro.mine.presenter.ProfilePresenter;

import org.greenrobot.eventbus.EventBus;

/**
 * Of the HomeworkDetailView callbacks, showResult, showResultFailure, showDetail and onRetry are
 * left empty.
 */
public class StuAddClassActivity extends BaseActivity implements HomeworkDetailView {
    // 头像
    private RoundImageView avatarView;

    // 姓名
    private EditText nameEdit;
    // 学校所在班级
    private TextView teacherNameView;
    private TextView schoolNameView;
    private TextView gradeClassView;

    private Button finishButton;

    // 键盘弹出

    private boolean keyboardHidden = true;

    // toolbar
    private ConstraintLayout toolbarLayout;
    private TextView toolbarTitleView;
    private ConstraintLayout backLayout;

    // 信息
    private String className;
    private String gradeName;
    private String schoolName;
    private String classCode;
    private String teacherName;
    private String teacherHead;
    // 提交的姓名
    private String submittedName;
    private KeyboardRelativeLayout keyboardLayout;
    private ClassInfoPresenter presenter;
    // 来源
    private int fromSource;

    private ProfilePresenter userModel;

    /**
     * Held in a field so the delayed task can dismiss the dialog. Each showMessage call replaces
     * it with a new one.
     */
    private ToastDialog toastDialog;

    @Override
    protected void initView() {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);

        avatarView = findViewById(R.id.imageStuHeader);
        teacherNameView = findViewById(R.id.tvTeacherName);
        schoolNameView = findViewById(R.id.tvSchoolName);
        gradeClassView = findViewById(R.id.tvGradeClassName);
        nameEdit = findViewById(R.id.editStuName);

        finishButton = findViewById(R.id.btnFinishUpload);

        keyboardLayout = findViewById(R.id.keyboardView);

        backLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        AndroidUtils.restrictSpecialInput(nameEdit);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initArgs() {

    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stu_add_class;
    }

    @Override
    protected void initPresenter() {
        // The presenter is tagged with this class's name before it is bound to the activity.
        presenter = new ClassInfoPresenter(this);
        presenter.setTag(getClass().toString());
        bindPresenter(presenter,this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The keys are capitalised. A missing extra yields null, which the isEmpty checks
            // below skip, so that label keeps its layout default.
            className = intent.getStringExtra("ClassStr");
            gradeName = intent.getStringExtra("GradeStr");
            schoolName = intent.getStringExtra("SchoolName");
            classCode = intent.getStringExtra("ClassCode");
            teacherName = intent.getStringExtra("TeacherName");
            teacherHead = intent.getStringExtra("TeacherHead");
            fromSource = intent.getIntExtra("from", 0);
        }
        toolbarTitleView.setText("加入班级");
        // 年级班级信息显示

        if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(gradeName)) {
            // The two parts are joined with no separator: "Grade 3" and "Class 2" become "Grade
            // 3Class 2". The label is only set when both parts are present.
            gradeClassView.setText(gradeName.concat(className));
        }

        if (!TextUtils.isEmpty(schoolName)) {
            schoolNameView.setText(schoolName);
        }

        if (!TextUtils.isEmpty(teacherName)) {
            teacherNameView.setText(teacherName);
        }

        // Glide uses the application context, so this load is not tied to the activity's
        // lifecycle. The image is cached on disk and requested at x90 by x90, from the path passed
        // through ApiUrls.prependBaseUrl.
        if (!TextUtils.isEmpty(teacherHead)) {
            // 加载头像
            GlideApp.with(AndroidUtils.getAppContext())
                    .asDrawable().dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x90),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x90))
                    .load(ApiUrls.prependBaseUrl(teacherHead))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                            if (avatarView != null) {
                                avatarView.setImageDrawable(drawable);
                            }
                        }
                    });
        }

        // Only registers the keyboard listener; it loads no user data.
        loadUserInfo();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.toolbar).init();
    }

    @Override
    protected void refreshData() {

    }

    /**
     * 监听软键盘弹出与收起，调整头像位置和输入提示
     */
    private void loadUserInfo() {
        // The listener may report the same state many times. keyboardHidden limits each layout
        // change to a real show or hide transition.
        keyboardLayout.addKeyboardListener(context, new KeyboardRelativeLayout.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChanged(boolean isShow, int height) {
                if (isShow) {
                    if (keyboardHidden) {
                        keyboardHidden = false;
                        if (avatarView != null) {
                            ((RelativeLayout.LayoutParams) avatarView.getLayoutParams()).topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x1);
                            // Changing the LayoutParams in place does not re-layout the view by
                            // itself, so requestLayout is needed for the new margin to show.
                            avatarView.requestLayout();
                            if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                                // The hint is cleared only while the field is empty. On hide it is
                                // restored regardless, and EditText only shows a hint when the
                                // field is empty anyway.
                                nameEdit.setHint("");
                            }
                        }
                    }
                } else {
                    if (!keyboardHidden) {
                        keyboardHidden = true;
                        if (avatarView != null) {
                            ((RelativeLayout.LayoutParams) avatarView.getLayoutParams()).topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x50);
                            avatarView.requestLayout();
                            nameEdit.setHint("请输入您的姓名");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnFinishUpload) {
            // Hiding the keyboard first fires the listener's hide branch, which restores the
            // avatar margin and the hint.
            KeyboardUtils.hideSoftInput(context,nameEdit);
            String name = nameEdit.getText().toString();
            // Only an empty string is rejected; a name made only of spaces passes and is
            // submitted.
            if (TextUtils.isEmpty(name)) {
                showMessage(null,"请输入学生姓名！");
            } else {
                // Disabled to block a second submission. Only showFailure turns it back on.
                finishButton.setEnabled(false);
                submittedName = name;
                // The name is sent together with the base class's cachedValue and userId.
                presenter.submitFeedback(name, cachedValue, userId);
            }
        }
    }

    @Override
    public void showResult(String model, String oldClassCode, String oldGradeId, String newClassCode, String newGradeId) {

    }

    @Override
    public void showResultFailure(String status, String oldClassCode, String oldGradeId, String newClassCode, String newGradeId) {
        
    }

    @Override
    public void showDetail(int index, String html) {

    }

    @Override
    public void showMessage(String msg) {
        // The dialog is shown at once and dismissed by the delayed task.
        toastDialog = new ToastDialog(context);
        toastDialog.setMessage(msg);
        toastDialog.show();
        // After one second the name that was submitted is stored, not the current text of nameEdit.
        // So edits made during the delay are not stored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = submittedName;
                LocalDataUpdater localDataUpdater = new LocalDataUpdater(AndroidUtils.getAppContext());
                localDataUpdater.setRealName(cachedValue, name);
                // Posted as sticky so subscribers that register after this screen closes still get
                // UPDATE_CLASS_CODE.
                EventBus.getDefault().postSticky(EventBusType.UPDATE_CLASS_CODE);
                finish();
                toastDialog.dismiss();
            }
        },1000);
    }

    @Override
    public void showFailure(String msg) {
        // Re-enabling the button lets the user correct the name and submit again.
        finishButton.setEnabled(true);
        showMessage(null,msg);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showLoading() {
        // Loading display is delegated to the base class.
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

}
