/*
 * Receives a single parsed result; RxHelper calls it on the io thread before emitting the value.
 */
package com.gardavio.eng100.base.utils.rx;

public interface ResultCallback<T> {
    void onResult(T obj);
}
