/*
 * Base RxJava Observer that drives an optional LoadingView: showProgress on subscribe,
 * hideProgress on error or completion. onNext, onNextList and onMessage are empty hooks for
 * subclasses to override.
 */
package com.gardavio.eng100.base.utils.rxjava;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.base.utils.UIUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public abstract class ObserverImpl<T> implements Observer<T> {
    LoadingView view;

    public ObserverImpl() {

    }

    public ObserverImpl(LoadingView view) {
        this.view = view;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Progress is shown at subscription and hidden in onComplete or onError. Without a view, neither
        // happens.
        if (view != null) {
            view.showProgress();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void onNext(T t) {

    }

    /**
     * Not an Observer method, so RxJava does not invoke it; only code that calls it explicitly
     * reaches a subclass override.
     */
    public void onNextList(List<T> data) {

    }

    /**
     * Callers on any thread can deliver a message here; onMessage is not called directly but
     * handed to UIUtils.runOnUIThread.
     */
    public void sentMessage(String message) {
        UIUtils.runOnUIThread(() -> onMessage(message));
    }

    public void onMessage(String message) {

    }

    @Override
    public void onComplete() {
        if (view != null) {
            view.hideProgress();
        }
    }

}
