/*
 * Base Observer whose hooks default to no-ops, so subclasses override only what they need: onNext
 * for single values, onListResult for lists and onMessage for text. RxHelper calls postMessage
 * from its io thread and posts onListResult to the UI thread.
 */
package com.gardavio.eng100.base.utils.rx;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.base.utils.AndroidUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Shows loading on subscribe and hides it in onComplete or onError.
 */
public abstract class ProgressObserver<T> implements Observer<T> {
    ProgressView listener;

    public ProgressObserver() {
    }

    /**
     * @param listener 显示加载动画
     */
    public ProgressObserver(ProgressView listener) {
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (listener != null) {
            listener.showLoading();
        }
    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        if (listener != null) {
            listener.hideLoading();
        }
    }

    public void onListResult(List<T> list) {

    }

    /**
     * Switches to the UI thread so onMessage can touch views even when called from a background
     * thread.
     */
    public void postMessage(final String message) {
        AndroidUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMessage(message);
            }
        });
    }

    public void onMessage(String message) {

    }

    @Override
    public void onComplete() {
        if (listener != null) {
            listener.hideLoading();
        }
    }
}
