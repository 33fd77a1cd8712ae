/*
 * Presenter base for activity-backed screens: it holds the activity weakly, keeps a tag supplied
 * by the caller, and exposes two status code strings to subclasses.
 */
package com.gardavio.eng100.base.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.mvp.presenter.impl.MvpViewPresenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends MvpView> extends MvpViewPresenter<V> {
    public final String SUCCESS = "0000";
    protected final String CLASS_CODE_ERROR = "6007";
    private String tag;

    private WeakReference<AppCompatActivity> mRefView;

    public BasePresenter(AppCompatActivity context) {
        super();
        // Fails at construction instead of storing a reference that could only ever yield null.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        mRefView = new WeakReference<>(context);
    }

    protected AppCompatActivity getContext() {
        // Returns null once the activity is collected or after detachView.
        return mRefView != null ? mRefView.get() : null;
    }

    public void setNetTag(String classNameTag) {
        tag = classNameTag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 释放资源
     */
    @Override
    public void detachView() {
        // The parent detaches first; afterwards getContext returns null.
        super.detachView();
        if (mRefView != null) {
            mRefView.clear();
        }
        mRefView = null;
    }
}
