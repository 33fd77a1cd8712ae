// Stand-in for com.lzy.okgo.callback.Callback of the OkGo/OkServer libraries (not served here): life cycle of an asynchronous request.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * On the main thread: onStart, then onCacheSuccess and/or onSuccess, or onError, then onFinish.
 * convertResponse runs on a background thread and turns the OkHttp response into T.
 */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    T convertResponse(okhttp3.Response response) throws Throwable;
}
