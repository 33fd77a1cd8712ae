/*
 * Lets the user enter a class code or an activation code and submit it through ProfilePresenter,
 * with this activity as the ItemActionView that receives the result. initEvents reads the
 * ClassCode, from and BookCode extras, onLoadComplete prefills the input, and the from value
 * selects updateProfile (0) or submitProfile (1) when save is tapped. Every result callback
 * re-enables the save button, and the success callbacks post an EventBus event and close the
 * screen, two of them after writing the new values into the local database through
 * LocalDataUpdater.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.EventActivateCode;
import com.gardavio.eng100.base.bean.eventbus.EventBusDateSource;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.mine.presenter.ProfilePresenter;
import com.gardavio.eng100.listening.pro.mine.view.ItemActionView;

import org.greenrobot.eventbus.EventBus;

public class ClassCodeEditActivity extends BaseActivity implements ItemActionView {
    TextView titleView;
    ConstraintLayout backLayout;
    ConstraintLayout toolbarLayout;
    EditText classCodeInput;
    LinearLayout saveButton;

    private ProfilePresenter presenter;

    // Data
    private String initialClassCode;
    private String activateCode;
    private int fromType;

    @Override
    protected void createPresenter() {
        // The presenter is attached with this activity as its view, so its results arrive in the
        // ItemActionView callbacks below.
        presenter = new ProfilePresenter(activity);
        presenter.setTitle(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        classCodeInput = findViewById(R.id.editClassCode);
        saveButton = findViewById(R.id.btnActionSave);
        backLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Prefills the input only if initEvents found a non-empty ClassCode extra; otherwise the
        // input keeps its layout text.
        if (!TextUtils.isEmpty(initialClassCode)) {
            classCodeInput.setText(initialClassCode);
        }
    }

    @Override
    protected void initEvents() {
        backLayout.setVisibility(View.VISIBLE);
        titleView.setText("加入班级");
        setTranslucentStatusBar(true);

        Intent intent = getIntent();
        if (intent != null) {
            String classCode = intent.getStringExtra("ClassCode");
            if (!TextUtils.isEmpty(classCode)) {
                initialClassCode = classCode;
            }
            // from defaults to 0 when absent, which selects updateProfile; BookCode is read in
            // both cases but sent only when from is 1.
            fromType = intent.getIntExtra("from", 0);
            activateCode = intent.getStringExtra("BookCode");
        } else {
            this.onBackPressed();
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
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnActionSave) {
            // The button is disabled before anything else so a second tap cannot send a duplicate
            // request; the empty-input branch and the presenter callbacks re-enable it.
            saveButton.setEnabled(false);
            String classCode = classCodeInput.getText().toString();
            if (TextUtils.isEmpty(classCode)) {
                saveButton.setEnabled(true);
                showMessage(null, "请输入班级码/激活码");
            } else {
                if (fromType == 0) {
                    // 5 is the request type, and showProgress acts only when that same type comes
                    // back. A from value other than 0 or 1 sends no request.
                    presenter.updateProfile(5, cachedValue, userId, classCode);
                } else if (fromType == 1) {
                    presenter.submitProfile(5, cachedValue, userId, activateCode, classCode);
                }
            }
        } else if (id == R.id.cons_toolbar_Back) {
            this.onBackPressed();
        }
    }

    @Override
    public void showProgress(int type) {
        // For type 5, stores the trimmed input as the class code for cachedValue, posts an
        // EventBusDateSource of type 5 that carries it, and closes the screen; any other type only
        // re-enables the button.
        if (type == 5) {
            String classCode = classCodeInput.getText().toString().trim();
            LocalDataUpdater dataUpdater = new LocalDataUpdater(AndroidUtils.getAppContext());
            dataUpdater.setClassCode(cachedValue, classCode);

            EventBusDateSource source = new EventBusDateSource();
            source.setType(type);
            source.setSourceStr(classCode);
            EventBus.getDefault().post(source);

            onBackPressed();
        }
        saveButton.setEnabled(true);
    }

    @Override
    public void showProgressMessage(int type, String message) {
        showMessage(null, message);
        saveButton.setEnabled(true);
    }

    @Override
    public void showShareDialog(String usercode, String schoolId, String grade, String classId) {
        // Stores the code together with the school, class and grade from the result. When from is
        // 0, posts a type-5 EventBusDateSource that carries all four, with the school, grade and
        // class in param, param1 and param2; when from is 1, posts an EventActivateCode instead.
        String classCode = classCodeInput.getText().toString().trim();
        LocalDataUpdater dataUpdater = new LocalDataUpdater(AndroidUtils.getAppContext());
        dataUpdater.setClassCode(cachedValue, classCode);
        dataUpdater.setSchoolName(cachedValue, schoolId);
        dataUpdater.setClassStr(cachedValue, classId);
        dataUpdater.setGrade(cachedValue, grade);

        if (fromType == 0) {
            EventBusDateSource source = new EventBusDateSource();
            source.setType(5);
            source.setSourceStr(classCode);
            source.setParam(schoolId);
            source.setParam1(grade);
            source.setParam2(classId);
            EventBus.getDefault().post(source);
        } else if (fromType == 1) {
            EventBus.getDefault().post(new EventActivateCode());
        }
        saveButton.setEnabled(true);
        this.onBackPressed();
    }

    @Override
    public void showDialog(String schoolName, String grade, String classStr) {
        // Passes schoolName into the schoolId parameter and cachedValue as usercode;
        // showShareDialog ignores usercode and uses cachedValue itself.
        showShareDialog(cachedValue, schoolName, grade, classStr);
    }

    @Override
    public void showNotice(String message) {
        EventBus.getDefault().post(new EventActivateCode());
        saveButton.setEnabled(true);
        this.onBackPressed();
    }

    @Override
    public void showWarning(String message) {
        showMessage(null, message);
        saveButton.setEnabled(true);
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
        // Hides the keyboard tied to the input before the screen finishes.
        KeyboardUtils.hideSoftInput(context, classCodeInput);
        super.onBackPressed();
    }
}
