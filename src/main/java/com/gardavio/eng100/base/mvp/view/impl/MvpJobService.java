/*
 * Base job service that attaches the presenter from the subclass's createPresenter to this service
 * in onCreate, and detaches it in onDestroy before the platform teardown. getPresenter returns
 * null until onCreate has run, or whenever createPresenter returns null.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import android.app.job.JobService;

import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * <p>描述：MVP JobService 基类</p>
 * 创建时依附子类给出的 Presenter，销毁时解除依附<br/>
 */
public abstract class MvpJobService extends JobService implements MvpView {

    private WeakViewPresenter presenter;

    public abstract WeakViewPresenter createPresenter();

    public WeakViewPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
