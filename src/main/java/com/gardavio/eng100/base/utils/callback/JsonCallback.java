/*
 * Turns an OkGo HTTP response into an object of class T by reading the whole body as a string and
 * parsing it with JsonHelper; a missing class, missing body or empty body gives null.
 */
package com.gardavio.eng100.base.utils.callback;

import android.text.TextUtils;

import com.lzy.okgo.callback.AbsCallback;
import com.gardavio.eng100.base.utils.JsonHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 将响应体的 JSON 解析为指定类型的对象
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    private Class<T> clazz;

    public JsonCallback(Class<T> xx) {
        this.clazz = xx;
    }

    /**
     * Takes T from the direct superclass's type argument, so it needs a subclass such as new
     * JsonCallback<User>(){}; a raw subclass or an argument like List<User> fails the casts.
     */
    public JsonCallback() {
        Type type = getClass().getGenericSuperclass();
        Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
        this.clazz = (Class<T>) typeArguments[0];
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        T data = null;
        if (clazz != null) {
            ResponseBody body = response.body();
            if (body != null) {
                String result = body.string();
                if (!TextUtils.isEmpty(result))
                    data = JsonHelper.fromJson(result, clazz);
            }
        }
        return data;
    }
}
