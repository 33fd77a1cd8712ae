/*
 * Click throttling for views built on RxJava: each view becomes an Observable that emits on click,
 * throttleFirst drops clicks that follow an accepted one within the window, and the remaining
 * clicks reach a plain callback. Subscribing installs the click listener, which has to happen on
 * the main thread.
 */
package com.gardavio.eng100.base.ui;

import android.os.Looper;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * description: 防抖动
 */
public class ViewClicks {

    static void checkMainThread() {
        assertMainThread();
    }

    /**
     * description: 优化重复执行,限定时间内重复点击, 只执行第一次点击事件
     *
     * 500毫秒内只接收第一次点击事件
     */
    public static void throttleClicks(final ClickCallback<View> callback, @NonNull View... views) {
        for (View view : views) {
            // Example: clicks at 0, 200 and 600 ms deliver the first and the last, because the 200
            // ms click falls inside the window opened at 0.
            observeClicks(view).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                            handleView((View) o);
                        }

                        public void handleView(@io.reactivex.annotations.NonNull View view) throws Exception {
                            callback.accept(view);
                        }
                    });
        }
    }

    public interface ClickCallback<T> {
        void accept(T t);
    }

    /**
     * The window value goes to throttleFirst in milliseconds, so 1000 means one second.
     */
    public static void throttleClicks(final ClickCallback<View> callback, long second, @NonNull View... views) {
        for (View view : views) {
            observeClicks(view).throttleFirst(second, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                            handleView((View) o);
                        }

                        public void handleView(@io.reactivex.annotations.NonNull View view) throws Exception {
                            callback.accept(view);
                        }
                    });
        }
    }

    @CheckResult @NonNull private static Observable<View> observeClicks(@NonNull View view) {
        // Fails at once on a null view, before any Observable is created.
        checkNotNull(view, "view == null");
        return Observable.create(new ClickSource(view));
    }

    private static class ClickSource implements ObservableOnSubscribe<View> {
        private View view;

        public ClickSource(View view) {
            this.view = view;
        }

        @Override public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<View> emitter) throws Exception {
            // Runs on subscription in the calling thread, so throttleClicks must be called from
            // the main thread; otherwise the check throws and no listener is set.
            checkMainThread();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(view);
                    }
                }
            };
            // setOnClickListener replaces any earlier listener, so a second throttleClicks on the
            // same view takes over its clicks.
            view.setOnClickListener(listener);
        }
    }

    private static <T> void checkNotNull(T value, @NonNull String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    private static void assertMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("当前是非UI线程");
        }
    }

}
