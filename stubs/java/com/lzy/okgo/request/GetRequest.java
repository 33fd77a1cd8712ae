// Stand-in for com.lzy.okgo.request.GetRequest of the OkGo/OkServer libraries (not served here): GET with the parameters in the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder requestBuilder() {
        return new okhttp3.Request.Builder().url(urlWithParams(url, params.urlParamsMap)).get();
    }
}
