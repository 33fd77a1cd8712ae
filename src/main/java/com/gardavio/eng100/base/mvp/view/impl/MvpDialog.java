/*
 * Base dialog that ties one presenter to its window lifetime. onCreate asks the overridable chain
 * createPresenter → createMvpPresenter → getPresenter for a presenter and attaches this dialog as
 * its view. Each detach from the window detaches the view and sets a flag, so showing the dialog
 * again reattaches it. A null presenter turns all of this off.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * <p>描述：MVP Dialog 基类</p>
 * 创建时依附子类给出的 Presenter，离开窗口时解除依附<br/>
 */
public abstract class MvpDialog extends Dialog implements MvpView {

    protected AppCompatActivity activity;

    private Presenter presenter;

    private boolean detached;

    public MvpDialog(Context context) {
        super(context);
        // With any other kind of context, activity stays null, so subclasses must check it before
        // use.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    /**
     * 子类的 Presenter，没有时返回 null
     */
    public Presenter createPresenter() {
        return createMvpPresenter();
    }

    public Presenter createMvpPresenter() {
        return getPresenter();
    }

    /**
     * The chain ends here with null; overriding any of the three methods supplies the presenter.
     */
    public Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag skips the first window attach, because onCreate has already attached the
        // presenter; later shows reattach exactly once each.
        if (detached && presenter != null) {
            presenter.attachView(this);
        }
        detached = false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.detachView();
        }
        detached = true;
    }
}
