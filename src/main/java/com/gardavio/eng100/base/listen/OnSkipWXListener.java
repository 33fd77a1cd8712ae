/*
 * A one-method callback, onSkipWxReq, that passes one string to its implementer.
 */
package com.gardavio.eng100.base.listen;

/**
 * 跳转微信请求的回调接口
 *
 */
public interface OnSkipWXListener {
    void onSkipWxReq(String str);
}
