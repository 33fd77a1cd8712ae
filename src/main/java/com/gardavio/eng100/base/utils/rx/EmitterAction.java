/*
 * Pushes values into an RxJava emitter; RxHelper calls emit on an io thread.
 */
package com.gardavio.eng100.base.utils.rx;

import io.reactivex.ObservableEmitter;

public interface EmitterAction<T> {
    void emit(ObservableEmitter<T> e);
}
