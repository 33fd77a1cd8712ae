/*
 * Lets the student type a class code to join a class or switch classes. initEvents reads "from"
 * and "ClassCode" from the launching intent to pick the title and prefill the input. On save, the
 * screen either finishes early when the code is unchanged or asks
 * ClassInfoPresenter.loadSchoolInfo to look the code up. A successful lookup arrives in
 * showResult, which posts sticky events for ClassManagerActivity and passes the school details to
 * StuAddClassActivity; failures come back through showFailure.
 */
package com.gardavio.eng100.listening.pro.homework;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.ToastDialog;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.RefreshUpdateClassEventBus;
import com.gardavio.eng100.listening.pro.homework.presenter.ClassInfoPresenter;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkDetailView;

import org.greenrobot.eventbus.EventBus;

public class EditClassCodeActivity extends BaseActivity implements HomeworkDetailView {
    ConstraintLayout toolbar;
    TextView titleText;
    ConstraintLayout backButton;
    EditText classCodeInput;
    LinearLayout saveButton;
    /**
     * The code passed in by the caller, or null when absent; on save it is compared with the typed
     * text.
     */
    private String classCode;
    private BackWindowDialog backWindowDialog;
    private ToastDialog toastDialog;
    /**
     * ClassManagerActivity passes 2 to get the change-class title, and any other value, 0 by
     * default, shows the join title. The value is also forwarded to StuAddClassActivity.
     */
    private int from;
    private ClassInfoPresenter presenter;

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.toolbarTitle);
        backButton = findViewById(R.id.cons_toolbar_Back);
        toolbar = findViewById(R.id.toolbar);
        classCodeInput = findViewById(R.id.editClassCode);
        saveButton = findViewById(R.id.btnActionSave);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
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
    protected void initEvents() {
        backButton.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave from at 0 and classCode null, which gives the join title and an
            // empty input.
            from = intent.getIntExtra("from", 0);
            classCode = intent.getStringExtra("ClassCode");
        }

        if (from == 2) {
            titleText.setText("更换班级");
        } else {
            titleText.setText("加入班级");
        }

        if (!TextUtils.isEmpty(classCode)) {
            classCodeInput.setText(classCode);
        }
    }

    @Override
    protected void initPresenters() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_class_code;
    }

    @Override
    protected void createPresenter() {
        presenter =
                new ClassInfoPresenter(this);
        presenter.setTitle(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.btnActionSave:
                KeyboardUtils.hideSoftInput(context, classCodeInput);
                // This local shadows the field: it holds the typed text, while this.classCode is
                // the code the caller passed in.
                String classCode = classCodeInput.getText().toString();
                if (TextUtils.isEmpty(classCode)) {
                    saveButton.setEnabled(true);
                    showMessage(null, "请输入班级码");
                } else {
                    // Example: if the screen opens with code A12 and it is saved unchanged, it
                    // reports success and closes without a request; any other non-empty text goes
                    // to the presenter.
                    if (this.classCode != null && this.classCode.equals(classCode)) {
                        showMessage(null, "更新成功！");
                        finish();
                    } else {
                        presenter.loadSchoolInfo(cachedValue, userId, classCode);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(String message) {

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
    public void onBackPressed() {
        // The keyboard is hidden before closing so that it does not stay up over the previous
        // screen.
        KeyboardUtils.hideSoftInput(context, classCodeInput);
        super.onBackPressed();
    }

    @Override
    public void showResult(String SchoolName, String GradeStr,
                           String ClassStr, String TeacherName, String TeacherHead) {
        saveButton.setEnabled(true);
        // Both events are sticky, so ClassManagerActivity receives them even if it is not
        // subscribed right now. The refresh event carries the typed code and the class details
        // returned by the lookup.
        EventBus.getDefault().postSticky(EventBusType.UPDATE_CLASS_CODE);
        RefreshUpdateClassEventBus refreshUpdateClassEventBus = new RefreshUpdateClassEventBus();
        refreshUpdateClassEventBus.setClassCode(classCodeInput.getText().toString());
        refreshUpdateClassEventBus.setClassStr(ClassStr);
        refreshUpdateClassEventBus.setTeacherName(TeacherName);
        refreshUpdateClassEventBus.setGradeStr(GradeStr);
        refreshUpdateClassEventBus.setSchoolName(SchoolName);
        EventBus.getDefault().postSticky(refreshUpdateClassEventBus);
        // The returned details and the unchanged from value are handed on through intent extras.
        Intent intent = new Intent(context, StuAddClassActivity.class);
        intent.putExtra("SchoolName", SchoolName);
        intent.putExtra("GradeStr", GradeStr);
        intent.putExtra("ClassStr", ClassStr);
        intent.putExtra("TeacherName", TeacherName);
        intent.putExtra("TeacherHead", TeacherHead);
        intent.putExtra("from", from);
        startActivity(intent);
        // Finishing takes this screen off the back stack, so pressing back from
        // StuAddClassActivity skips it.
        finish();
    }

    @Override
    public void showResultFailure(String ClassCode, String SchoolName,
                                  String GradeStr, String ClassStr, String TeacherName) {
    }

    @Override
    public void showFailure(String message) {
        // Re-enables save and shows the presenter's failure message so the user can correct the
        // code.
        saveButton.setEnabled(true);
        showMessage(null, message);
    }

    @Override
    public void showDetail(int iType, String message) {

    }
}
