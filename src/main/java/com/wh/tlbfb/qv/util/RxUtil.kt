/*
 * Wraps blocking work and permission requests in RxJava. Each toObserable variant runs its block
 * on the io scheduler and delivers the value, error and completion to an ObserverImpl on the main
 * thread. A thrown Exception is printed and sent as onError. The onComplete in the finally block
 * then has no effect, because the stream has already terminated. execute binds the subscription to
 * a LifecycleOwner through AutoDispose, so the overload that takes an owner is disposed according
 * to that owner's lifecycle.
 */
package com.wh.tlbfb.qv.util

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

/**
 * @Description : Rxjava辅助类
 */



fun checkAppPermissions(context: FragmentActivity, permission: Array<String>, accept: (Permission) -> Unit): Disposable {
        // requestEach emits one Permission for each requested name, so accept runs once per name.
        // Disposing the returned Disposable is left to the caller.
        return RxPermissions(context).requestEach(*permission)
                .subscribe {
                    accept(it)
                }
}


fun <T> Observable<T>.execute(observer: ObserverImpl<T>, lifecycleOwner: LifecycleOwner) {
        // subscribeOn and observeOn come before `as`, so the lifecycle binding wraps the whole
        // threaded chain.
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
                .subscribe(observer)
}

@SuppressLint("CheckResult")
fun <T> toListBlock(func:(T)->Unit,vararg items:T){
        // Calls func on each non-null item in order. For example, toListBlock(f, a, null, b) calls
        // f(a) and then f(b).
        items.forEach {
                if (it != null){
                        func(it)
                }
        }
}


fun <T> toObserable(thread: () -> T, observer: ObserverImpl<T>) {
        Observable.create(ObservableOnSubscribe<T> {
                try {
                        it.onNext(thread())
                } catch (e: Exception) {
                        e.printStackTrace()
                        it.onError(e)
                } finally {
                        it.onComplete()
                }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
}
/**
 * Unlike toObserable, the block receives the emitter itself and decides how many values to emit
 * and whether to signal an error.
 */
fun <T> toObserableWithEmitter(thread: (ObservableEmitter<T>) -> Unit, observer: ObserverImpl<T>) {
        Observable.create(ObservableOnSubscribe<T> {
                try {
                        thread(it)
                } catch (e: Exception) {
                        e.printStackTrace()
                        it.onError(e)
                } finally {
                        it.onComplete()
                }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
}


/**
 * Works the same as the two-argument overload, but subscribes through execute, so delivery is tied
 * to lifecycleOwner.
 */
fun <T> toObserable(thread: () -> T, observer: ObserverImpl<T>, lifecycleOwner: LifecycleOwner) {
        Observable.create(ObservableOnSubscribe<T> {
                try {
                        it.onNext(thread())
                } catch (e: Exception) {
                        e.printStackTrace()
                        it.onError(e)
                } finally {
                        it.onComplete()
                }
        }).execute(observer,lifecycleOwner)
}



/**
 * Result and errors go only to a default ObserverImpl, and no Disposable is returned to cancel it.
 */
fun <T> toObserable(thread: () -> T) {
        Observable.create(ObservableOnSubscribe<T> {
                try {
                        it.onNext(thread())
                } catch (e: Exception) {
                        e.printStackTrace()
                        it.onError(e)
                } finally {
                        it.onComplete()
                }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverImpl<T>() {})
}
