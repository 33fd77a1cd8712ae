/*
 * Base DialogFragment that runs a fixed series of empty hooks at each stage. During dialog
 * creation it runs presenter setup, preparation, createDialog and view binding. Once the activity
 * is created, it restores state, reads arguments, sets up data and listeners, and loads data.
 * Other hooks fire on start and dismiss, and on view destruction release hooks run and every
 * presenter bound through bindPresenter is detached. Several hooks share a stage, so a subclass
 * overrides whichever names it prefers.
 */
package com.gardavio.eng100.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.mvp.view.impl.MvpViews;


/**
 * <p>描述：DialogFragment 基类</p>
 * 子类在 createDialog 中给出 Dialog，其余步骤按需覆写：<br/>
 * Presenter → 控件 → 参数/数据 → 监听 → 加载数据<br/>
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener, MvpView {

    /**
     * 宿主 Activity，onAttach 时写入
     */
    protected Context context;
    /**
     * Set only when the host is a BaseActivity; otherwise it stays null while context is still
     * set.
     */
    protected BaseActivity activity;

    /**
     * Presenters bound here are detached in onDestroyView, so they live only as long as the
     * dialog's view.
     */
    private final MvpViews presenters = new MvpViews();

    protected abstract Dialog createDialog();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // initPresenter and onPrepare run before createDialog, so the dialog and its views can
        // already use the presenter.
        initPresenter();
        onPrepare();
        // createDialog must return a non-null Dialog, because the key listener is set on it at
        // once.
        Dialog dialog = createDialog();
        // Routes every key event to onKey below; returning false there leaves the default
        // handling, such as back-to-dismiss, in place.
        dialog.setOnKeyListener(this);
        initViews(dialog);
        initView(dialog);
        bindViews(dialog);
        return dialog;
    }

    /**
     * 对话框已创建（getDialog 可用）且尚未显示：读取参数与数据、设置监听、加载数据
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hooks run in this order: saved state and arguments first, then data, then listeners
        // and receivers, and loading last, so loading can rely on everything set up before it.
        restoreState(savedInstanceState);
        readArguments(savedInstanceState);
        initParams();
        initData(savedInstanceState);
        onInitData(savedInstanceState);
        initData();
        setListeners();
        initListener();
        initEvents();
        registerReceiver();
        onViewReady();
        loadData();
        onLoadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment starts, so onDialogShow can fire more than once for
        // one instance.
        onDialogShow();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the superclass dismiss handling, whether the user closed the dialog or code
        // dismissed it.
        onDialogDismiss();
    }

    @Override
    public void onDestroyView() {
        releaseData();
        release();
        // Release hooks run first, while presenters are still attached; then every binding is
        // detached before the superclass drops the view.
        presenters.detachAll();
        super.onDestroyView();
    }

    /**
     * 绑定 Presenter 与 View（Presenter 或 MvpPresenter）；attachPresenter 同此
     */
    public void bindPresenter(Object presenter, MvpView view) {
        presenters.bind(presenter, view);
    }

    public void attachPresenter(Object presenter, MvpView view) {
        bindPresenter(presenter, view);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /** 创建 Presenter */
    protected void initPresenter() {
    }

    /**
     * Runs after initPresenter and before createDialog.
     */
    protected void onPrepare() {
    }

    /** 初始化控件 */
    protected void initViews(Dialog dialog) {
    }

    protected void initView(Dialog dialog) {
    }

    protected void bindViews(Dialog dialog) {
    }

    /** 读取保存的状态与参数 */
    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void readArguments(Bundle savedInstanceState) {
    }

    protected void initParams() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void onInitData(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    /** 设置监听 */
    protected void setListeners() {
    }

    protected void initListener() {
    }

    protected void initEvents() {
    }

    protected void registerReceiver() {
    }

    /** 控件与数据就绪后加载数据 */
    protected void onViewReady() {
    }

    protected void loadData() {
    }

    protected void onLoadData() {
    }

    protected void onDialogShow() {
    }

    protected void onDialogDismiss() {
    }

    /** 释放资源 */
    protected void releaseData() {
    }

    protected void release() {
    }
}
