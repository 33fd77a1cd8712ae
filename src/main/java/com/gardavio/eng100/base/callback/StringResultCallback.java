/*
 * Single-method callback that hands back one string result.
 */
package com.gardavio.eng100.base.callback;

/**
 * 字符串结果回调
 */
public interface StringResultCallback {

    void onResult(String result);
}
