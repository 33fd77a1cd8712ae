/*
 * Single-method callback that receives one value of type T through subscribe.
 */
package com.gardavio.eng100.base.utils.rxjava;

public interface RxCallbackSource<T> {
    void subscribe(T data);
}
