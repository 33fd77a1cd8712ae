/*
 * Shows the student's current class and lets them change it or leave it. initViews binds the views
 * and keeps the details panel hidden until onLoadComplete runs the presenter's addClass request.
 * showResultFailure then either fills the panel or, when the returned class code is empty, offers
 * to join a new class. Leaving goes through a confirm dialog and presenter.joinClass, and
 * showDetail clears the stored class code and posts a sticky UPDATE_CLASS_CODE before closing.
 * Refresh events sent by EditClassCodeActivity rerun the load.
 */
package com.gardavio.eng100.listening.pro.homework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BackWindowDialog;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.ToastDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.RefreshUpdateClassEventBus;
import com.gardavio.eng100.listening.pro.homework.presenter.ClassInfoPresenter;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkDetailView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassManagerActivity extends BaseActivity implements HomeworkDetailView {

    private ConstraintLayout consToolbarBack;//工具条
    private AppCompatButton toolbarRanking;//排行
    private TextView toolbarTitle;//工具条标题
    private TextView tvClassName;
    private TextView tvClassCode;
    private TextView tvGrade;
    private TextView tvTeacherName;
    private TextView tvSchoolName;
    /**
     * Leave-class button; it is disabled while a joinClass request is pending and re-enabled in
     * showFailure and in the non-zero branch of showDetail.
     */
    private LinearLayout llBottomDelete;
    private TextView tvRightBtn;
    private RelativeLayout rlContainer;

    /**
     * Shared by the leave confirmation and the dissolved-class prompt; each time one opens, this
     * reference is replaced.
     */
    private BackWindowDialog backWindowDialog;
    /**
     * Set only in the non-zero branch of showDetail; onBackPressed checks it to close the screen
     * early.
     */
    private ToastDialog toastDialog;
    /**
     * Stays false until onLoadComplete first runs. Refresh events that arrive earlier do not
     * trigger a reload.
     */
    private boolean loaded = false;
    /**
     * Taken from the last showResultFailure or UPDATE_CLASS_CODE event and passed to
     * EditClassCodeActivity to prefill its input; null until one of those runs.
     */
    private String classCode;

    private ClassInfoPresenter presenter;

    @Override
    protected void initViews() {
        consToolbarBack = findViewById(R.id.cons_toolbar_Back);
        toolbarRanking = findViewById(R.id.toolbarRanking);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        tvClassName = findViewById(R.id.tvClassName);
        tvClassCode = findViewById(R.id.tvClassCode);
        tvGrade = findViewById(R.id.tvGrade);
        tvTeacherName = findViewById(R.id.tvTeacherName);
        tvSchoolName = findViewById(R.id.tvSchoolName);
        llBottomDelete = findViewById(R.id.llBottomDelete);
        tvRightBtn = findViewById(R.id.tvRightBtn);
        rlContainer = findViewById(R.id.rlContainer);

        consToolbarBack.setOnClickListener(this);
        toolbarRanking.setOnClickListener(this);
        llBottomDelete.setOnClickListener(this);
        tvRightBtn.setOnClickListener(this);

        tvRightBtn.setVisibility(View.VISIBLE);
        tvRightBtn.setText("更换班级");
        // The details panel stays hidden until showResultFailure reports a non-empty class code.
        rlContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onLoadData() {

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
    protected void onLoadComplete() {
        loaded = true;
        // The first load and every later refresh go through here, so each refresh repeats addClass
        // with the same cachedValue and userId.
        presenter.addClass(cachedValue, userId);
    }

    @Override
    protected void initEvents() {
        toolbarTitle.setText("我的班级");
    }

    @Override
    protected void initPresenters() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_manager;
    }

    @Override
    protected void createPresenter() {
        presenter = new ClassInfoPresenter(this);
        presenter.setTitle(this.getClass().getName());
        attachPresenter(presenter, this);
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.tvRightBtn:
                Intent intentEdit = new Intent(this, EditClassCodeActivity.class);
                // from = 2 makes EditClassCodeActivity use the change-class title; if no result
                // has arrived yet, classCode is null and the input opens empty.
                intentEdit.putExtra("from", 2);
                intentEdit.putExtra("ClassCode", classCode);
                startActivity(intentEdit);
                break;
            case R.id.llBottomDelete:
                openWindowDialog(new ActionListener() {

                    @Override
                    public void onPrimary() {
                    }

                    @Override
                    public void onSecondary() {
                        // The button is disabled before the request so that repeated taps cannot
                        // send several leave requests.
                        llBottomDelete.setEnabled(false);
                        // Leaving passes 1 as the first joinClass argument, while the
                        // dissolved-class prompt passes 0.
                        presenter.joinClass(1, cachedValue, userId);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Shows the leave confirmation as a BackWindowDialog fragment whose Bundle keys set the title,
     * the text, both button labels and right-button highlighting. commitAllowingStateLoss lets the
     * add proceed even after the activity state has been saved.
     */
    private void openWindowDialog(ActionListener actionListener) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        backWindowDialog = new BackWindowDialog();
        Bundle args = new Bundle();
        args.putString("Title", "提示");
        args.putString("Content", "确定要退出班级？");
        args.putString("ActionLeft", "取消");
        args.putString("ActionRight", "确定");
        args.putString("BtnHightLight", "Right");
        backWindowDialog.setArguments(args);
        fragmentTransaction.add(backWindowDialog,
                "backwindowdialog");
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commitAllowingStateLoss();
        backWindowDialog.setOnActionEventListener(actionListener);
    }

    /**
     * Sticky delivery lets an event posted while this screen was not subscribed still arrive.
     * Removing the event first means it is handled once and is not redelivered to later
     * subscribers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshUpdateClassEventBus(RefreshUpdateClassEventBus event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (loaded) {
            this.onLoadComplete();
        }
    }

    @Override
    public void showResult(String SchoolName, String GradeStr,
                           String ClassStr, String TeacherName, String TeacherHead) {

    }

    @Override
    public void showResultFailure(String ClassCode, String SchoolName,
                                  String GradeStr, String ClassStr, String TeacherName) {
        // classCode is stored even when it is empty, so the change-class button would then open an
        // empty input.
        classCode = ClassCode;
        // An empty code gets the dissolved-class handling: the panel is hidden and a prompt asks
        // whether to join a new class.
        if (TextUtils.isEmpty(ClassCode)) {
            rlContainer.setVisibility(View.INVISIBLE);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            backWindowDialog = new BackWindowDialog();
            Bundle args = new Bundle();
            args.putString("Title", "提示");
            args.putString("Content", "该班级已经被老师解散，是否加入新的班级？");
            args.putString("ActionLeft", "确定");
            args.putInt("ShowBtn", 1);
            backWindowDialog.setArguments(args);
            fragmentTransaction.add(backWindowDialog,
                    "backwindowdialog");
            fragmentTransaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
            // Only ActionLeft is configured here, and the join request sits in onPrimary;
            // onSecondary does nothing.
            backWindowDialog.setOnActionEventListener(new ActionListener() {

                @Override
                public void onSecondary() {
                }

                @Override
                public void onPrimary() {
                    presenter.joinClass(0, cachedValue, userId);
                }
            });
            Dialog dialog = backWindowDialog.getDialog();
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                         KeyEvent event) {
                        // Back inside the dialog also closes this screen, and returning false
                        // still lets the dialog process the key.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            finish();
                        }
                        return false;
                    }
                });
            }
        } else {
            // A non-empty code shows the panel and fills each field from the reply.
            rlContainer.setVisibility(View.VISIBLE);
            tvClassCode.setText(ClassCode);
            tvClassName.setText(ClassStr);
            tvGrade.setText(GradeStr);
            tvSchoolName.setText(SchoolName);
            tvTeacherName.setText(TeacherName);
        }
    }

    @Override
    public void showFailure(String message) {
        // Re-enables the leave button so the user can try again after a failed request.
        llBottomDelete.setEnabled(true);
        showMessage(null, message);
    }

    @Override
    public void onEventAllMain(EventBusType eventType) {
        super.onEventAllMain(eventType);
        if (eventType == EventBusType.UPDATE_CLASS_CODE) {
            // Needs a local student record for cachedValue; a null record would throw on the next
            // line. The teacher name is refreshed by reloading the class info.
            LocalDbDao dbBao = new LocalDbDao(AndroidUtils.getAppContext());
            UserInfo userInfo = dbBao.getStudentByUserCode(cachedValue);
            classCode = userInfo.getClassCode();
            tvClassCode.setText(userInfo.getClassCode());
            tvClassName.setText(userInfo.getClassStr());
            tvGrade.setText(userInfo.getGrade());
            tvSchoolName.setText(userInfo.getSchoolName());
            // Reloads only after the first load and only for a non-empty code, so an emptied code
            // such as the one showDetail writes does not trigger addClass.
            if (loaded && !TextUtils.isEmpty(classCode)) {
                this.onLoadComplete();
            }
        }
    }

    @Override
    public void showDetail(int iType, String message) {
        // Both branches clear the stored class code for cachedValue and post a sticky
        // UPDATE_CLASS_CODE so that screens subscribing later still see the change. Type 0 closes
        // at once; any other type first shows the message.
        if (iType == 0) {
            LocalDataUpdater dbBao = new LocalDataUpdater(AndroidUtils.getAppContext());
            dbBao.setClassCode(cachedValue, "");
            EventBus.getDefault().postSticky(EventBusType.UPDATE_CLASS_CODE);
            finish();
        } else {
            llBottomDelete.setEnabled(true);
            toastDialog = new ToastDialog(context);
            toastDialog.setMessage(message);
            toastDialog.show();
            LocalDataUpdater dbBao = new LocalDataUpdater(AndroidUtils.getAppContext());
            dbBao.setClassCode(cachedValue, "");
            EventBus.getDefault().postSticky(EventBusType.UPDATE_CLASS_CODE);
            // The toast stays up for 1000 ms, then it is dismissed and the screen finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastDialog.dismiss();
                    finish();
                }
            }, 1000);
        }
    }

    /**
     * Pressing back while the toast is up closes the screen right away instead of waiting for the
     * delayed finish.
     */
    public void onBackPressed() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
