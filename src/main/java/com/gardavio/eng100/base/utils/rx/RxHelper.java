/*
 * Runs work on an io thread and delivers the results to an Observer on the Android main thread.
 * AutoDispose disposes the subscription at a lifecycle event of the given owner or activity,
 * ON_DESTROY unless an event is passed. Each method wraps either an EmitterAction or the parsing
 * of a JSON response envelope into BaseInfo in Observable.create, and a null owner or activity
 * makes the call do nothing. The request methods emit data only when BaseInfo's code equals
 * ResultCode.SUCCESS; otherwise they post the envelope's message to the ProgressObserver. The
 * Activity methods repeat the LifecycleOwner ones with an AppCompatActivity as the owner.
 */
package com.gardavio.eng100.base.utils.rx;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.ResultCode;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RxHelper<T> {
    /**
     * Private constructor: the class only holds static methods.
     */
    private RxHelper() {

    }

    /**
     * Disposes at the given lifecycle event instead of ON_DESTROY; e.g. passing ON_PAUSE stops
     * delivery once the owner pauses.
     */
    public static <T> void subscribeWithEvent(final EmitterAction<T> action, Observer<T> observer, LifecycleOwner owner, Event event) {
        if (owner != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    // emit must push all its values before returning, because the finally block
                    // completes the stream and anything emitted afterwards is dropped. After an
                    // exception, onError has already ended the stream, so the following onComplete
                    // is ignored.
                    try {
                        action.emit(e);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        e.onError(exception);
                    } finally {
                        e.onComplete();
                    }
                }
            });

            // subscribeOn moves the create block to an io thread, and observeOn brings every
            // observer callback back to the main thread. The lifecycle scope is applied last so
            // that disposal cuts delivery to the observer.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, event)))
                    .subscribe(observer);
        }
    }

    /**
     * Same as subscribeWithEvent, with ON_DESTROY as the disposal event.
     */
    public static <T> void subscribeUntilDestroy(final EmitterAction<T> action, Observer<T> observer, LifecycleOwner owner) {
        if (owner != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    try {
                        action.emit(e);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        e.onError(exception);
                    } finally {
                        e.onComplete();
                    }
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Event.ON_DESTROY)))
                    .subscribe(observer);
        }
    }

    /**
     * No completion or error handling is added here: the action must call onComplete itself, or
     * the observer's onComplete never runs. An exception thrown by emit still reaches onError
     * through Observable.create.
     */
    public static <T> void subscribeSimpleUntilDestroy(final EmitterAction<T> action, Observer<T> observer, LifecycleOwner owner) {
        if (owner != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    action.emit(e);
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Event.ON_DESTROY)))
                    .subscribe(observer);
        }
    }

    /**
     * Parses the envelope on an io thread. On success it turns the data string into clazz, hands
     * the result to resultCallback on that io thread and then to observer.onNext on the main
     * thread. resultCallback must not be null, because a failure there is treated as a parse error
     * and skips onNext.
     */
    public static <T> void requestObject(final String json, final Class<T> clazz, final ResultCallback<T> resultCallback,
                                         final ProgressObserver<T> observer, LifecycleOwner owner) {
        if (owner != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    try {
                        BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
                        // ResultCode.SUCCESS is on the left of equals, so a null code just fails
                        // the check; a null baseInfo throws and ends in the catch below.
                        if (ResultCode.SUCCESS.getCode().equals(baseInfo.getCode())) {
                            String data = baseInfo.getData();
                            // Data is parsed with a plain Gson here, whereas requestList uses
                            // JsonHelper.fromJson.
                            Gson gson = new Gson();
                            // A missing data field gives null from Gson; resultCallback still
                            // receives that null, but the emitter turns onNext(null) into onError.
                            T obj = gson.fromJson(data, clazz);
                            resultCallback.onResult(obj);
                            e.onNext(obj);
                        } else {
                            // Failure code: nothing is emitted, a non-empty message goes to
                            // onMessage, and the finally block still completes the stream so
                            // onComplete hides any loading.
                            String msg = baseInfo.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                observer.postMessage(msg);
                            }
                        }
                    } catch (Exception exception) {
                        // Any exception, including a malformed envelope, posts a fixed parse-error
                        // message and ends the stream with onError, which in ProgressObserver also
                        // hides the loading.
                        exception.printStackTrace();
                        observer.postMessage("数据解析错误");
                        e.onError(exception);
                    } finally {
                        e.onComplete();
                    }
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Event.ON_DESTROY)))
                    .subscribe(observer);
        }
    }

    /**
     * Like requestObject but without resultCallback; the data is delivered in one of three ways,
     * checked in this order: a non-null dataArr becomes a List for onListResult, a non-empty
     * dataStr is emitted as is, and otherwise data is parsed into clazz and emitted.
     */
    public static <T> void requestList(final String json, final Class<T> clazz,
                                       final ProgressObserver<T> observer, LifecycleOwner owner) {
        if (owner != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    try {
                        BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
                        if (ResultCode.SUCCESS.getCode().equals(baseInfo.getCode())) {
                            String data = baseInfo.getData();
                            JsonArray jsonArray = baseInfo.getDataArr();
                            String dataStr = baseInfo.getDataStr();
                            if (jsonArray == null) {
                                if (!TextUtils.isEmpty(dataStr)) {
                                    // Unchecked cast: the raw string reaches onNext typed as T, so
                                    // callers that rely on dataStr need T to be String.
                                    e.onNext((T) dataStr);
                                } else {
                                    T parsed = JsonHelper.fromJson(data, clazz);
                                    e.onNext(parsed);
                                }
                            } else {
                                // Lists never go through onNext; onListResult is posted straight
                                // to the UI thread rather than through observeOn, and the stream
                                // then only completes.
                                final List<T> list = JsonHelper.fromJsonArray(jsonArray, clazz);
                                AndroidUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        observer.onListResult(list);
                                    }
                                });
                            }
                        } else {
                            String msg = baseInfo.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                observer.postMessage(msg);
                            }
                        }
                    } catch (Exception exception) {
                        // Same failure handling as requestObject: a fixed parse-error message,
                        // then onError.
                        exception.printStackTrace();
                        observer.postMessage("数据解析错误");
                        e.onError(exception);
                    } finally {
                        e.onComplete();
                    }
                }
            });
            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Event.ON_DESTROY)))
                    .subscribe(observer);
        }
    }

    /**
     * Activity订阅
     */
    public static <T> void subscribeActivityWithEvent(final EmitterAction<T> action, Observer<T> observer,
                                                      AppCompatActivity activity, Event event) {
        // Same as subscribeWithEvent, with the activity as the lifecycle owner.
        if (activity != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    try {
                        action.emit(e);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        e.onError(exception);
                    } finally {
                        e.onComplete();
                    }
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, event)))
                    .subscribe(observer);
        }
    }

    public static <T> void subscribeActivityUntilDestroy(final EmitterAction<T> action, Observer<T> observer,
                                                         AppCompatActivity activity) {
        // Same as subscribeUntilDestroy, disposed at the activity's ON_DESTROY.
        if (activity != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    try {
                        action.emit(e);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        e.onError(exception);
                    } finally {
                        e.onComplete();
                    }
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Event.ON_DESTROY)))
                    .subscribe(observer);
        }
    }

    public static <T> void subscribeActivitySimple(final EmitterAction<T> action, Observer<T> observer,
                                                   AppCompatActivity activity) {
        if (activity != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    // As in subscribeSimpleUntilDestroy, the action has to complete the stream
                    // itself.
                    action.emit(e);
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Event.ON_DESTROY)))
                    .subscribe(observer);
        }
    }

    public static <T> void requestActivityObject(final String json, final Class<T> clazz,
                                                 final ResultCallback<T> resultCallback, final ProgressObserver<T> observer,
                                                 AppCompatActivity activity) {
        // Same flow as requestObject, disposed at the activity's ON_DESTROY; data is parsed with a
        // plain Gson here too.
        if (activity != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    try {
                        BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
                        if (ResultCode.SUCCESS.getCode().equals(baseInfo.getCode())) {
                            String data = baseInfo.getData();
                            Gson gson = new Gson();
                            T obj = gson.fromJson(data, clazz);
                            resultCallback.onResult(obj);
                            e.onNext(obj);
                        } else {
                            String msg = baseInfo.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                observer.postMessage(msg);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        observer.postMessage("数据解析错误");
                        e.onError(exception);
                    } finally {
                        e.onComplete();
                    }
                }
            });

            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Event.ON_DESTROY)))
                    .subscribe(observer);
        }
    }

    public static <T> void requestActivityList(final String json, final Class<T> clazz,
                                               final ProgressObserver<T> observer, AppCompatActivity activity) {
        // Same three-way delivery as requestList: dataArr goes to onListResult, a non-empty
        // dataStr is emitted as is, and otherwise data is parsed into clazz.
        if (activity != null) {
            Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
                @Override
                public void subscribe(ObservableEmitter<T> e) throws Exception {
                    try {
                        BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
                        if (ResultCode.SUCCESS.getCode().equals(baseInfo.getCode())) {
                            String data = baseInfo.getData();
                            JsonArray jsonArray = baseInfo.getDataArr();
                            String dataStr = baseInfo.getDataStr();
                            if (jsonArray == null) {
                                if (!TextUtils.isEmpty(dataStr)) {
                                    e.onNext((T) dataStr);
                                } else {
                                    T parsed = JsonHelper.fromJson(data, clazz);
                                    e.onNext(parsed);
                                }
                            } else {
                                final List<T> list = JsonHelper.fromJsonArray(jsonArray, clazz);
                                AndroidUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        observer.onListResult(list);
                                    }
                                });
                            }
                        } else {
                            String msg = baseInfo.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                observer.postMessage(msg);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        observer.postMessage("数据解析错误");
                        e.onError(exception);
                    } finally {
                        e.onComplete();
                    }
                }
            });
            observable.subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Event.ON_DESTROY)))
                    .subscribe(observer);
        }
    }
}
