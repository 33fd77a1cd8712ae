/*
 * Presenter base for screens that holds its activity only through a weak reference, so a live
 * presenter does not keep the activity alive. getActivity returns null once the activity is
 * collected or after detachView clears the reference, and the title is a plain stored string.
 */
package com.gardavio.eng100.base.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.lang.ref.WeakReference;

/**
 * description: ActivityBasePresenter
 */
public abstract class ActivityPresenter<V extends MvpView> extends WeakViewPresenter<V> {

    private WeakReference<AppCompatActivity> activityRef;
    private String title;
    protected final String rootCode = "0000";
    protected final String otherCode = "6007";

    public ActivityPresenter(AppCompatActivity activity) {
        if(null == activity) throw new NullPointerException("context is null");
        activityRef = new WeakReference<>(activity);
    }

    protected AppCompatActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * An alias for setTitle, so getTitle returns whichever of the two was called last.
     */
    public void setTag(String tag) {
        setTitle(tag);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void detachView() {
        super.detachView();
        if(activityRef != null) activityRef.clear();
        activityRef = null;
    }
}
