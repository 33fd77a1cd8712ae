/*
 * Callback that receives an RxJava ObservableEmitter through which it can push items, an error or
 * completion.
 */
package com.gardavio.eng100.base.utils.rxjava;

import io.reactivex.ObservableEmitter;

public interface RxCallback<T> {
    void subscribe(ObservableEmitter<T> e);
}
