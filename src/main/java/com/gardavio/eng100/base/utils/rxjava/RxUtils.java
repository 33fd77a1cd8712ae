/*
 * Runs work on the io scheduler and delivers the result to an Observer on the main thread. The
 * JSON overloads wrap a JsonHelper parse in an RxCallback and pass it to the core execute, which
 * with an activity binds the subscription to that activity's lifecycle through AutoDispose so it
 * is disposed when the activity ends.
 */
package com.gardavio.eng100.base.utils.rxjava;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.utils.JsonHelper;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 后台线程上做事（如把 JSON 解析成对象），结果在主线程交给观察者；给出页面时随页面销毁而取消
 */
public class RxUtils {

    public static <T> void execute(String json, Class<T> clazz, Observer<T> observer) {
        // No activity: the subscription is not tied to any lifecycle.
        execute(json, clazz, null, observer);
    }

    public static <T> void execute(String json, Class<T> clazz, Observer<T> observer, AppCompatActivity activity) {
        execute(json, clazz, null, observer, activity);
    }

    /**
     * @param source 解析成功后、交给观察者之前在后台线程上执行（如缓存原文）
     */
    public static <T> void execute(String json, Class<T> clazz, RxCallbackSource<T> source, Observer<T> observer) {
        execute(parse(json, clazz, source), observer, null);
    }

    public static <T> void execute(String json, Class<T> clazz, RxCallbackSource<T> source, Observer<T> observer,
                                   AppCompatActivity activity) {
        execute(parse(json, clazz, source), observer, activity);
    }

    public static <T> void execute(RxCallback<T> callback, Observer<T> observer, AppCompatActivity activity) {
        // Any exception thrown inside the callback reaches the observer's onError through
        // Observable.create.
        Observable<T> observable = Observable.create((ObservableOnSubscribe<T>) callback::subscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        if (activity == null) {
            // Without an activity the observer still receives results after the screen is gone.
            observable.subscribe(observer);
        } else {
            // AutoDispose disposes the stream on the lifecycle event matching the one at subscribe
            // time, e.g. onDestroy when subscribed in onCreate.
            observable.as(AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from(activity))).subscribe(observer);
        }
    }

    private static <T> RxCallback<T> parse(String json, Class<T> clazz, RxCallbackSource<T> source) {
        return emitter -> {
            T data = JsonHelper.fromJson(json, clazz);
            // A parse that returns null becomes onError, with the JSON text in the message.
            if (data == null) {
                emitter.onError(new IllegalArgumentException("no data: " + json));
                return;
            }
            if (source != null) {
                // Runs on the io thread before onNext, so the main-thread observer sees data after
                // this work.
                source.subscribe(data);
            }
            emitter.onNext(data);
            emitter.onComplete();
        };
    }
}
