// Stand-in for com.lzy.okgo.request.base.Request of the OkGo/OkServer libraries (not served here): request builder, cache rules and execution over OkHttp.
package com.lzy.okgo.request.base;

import android.content.ContentValues;
import android.database.Cursor;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.DBHelper;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected CacheMode cacheMode;
    protected long cacheTime;
    protected int retryCount;
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
        OkGo okGo = OkGo.getInstance();
        cacheMode = okGo.getCacheMode();
        cacheTime = okGo.getCacheTime();
        retryCount = okGo.getRetryCount();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R retryCount(int retryCount) {
        if (retryCount < 0) throw new IllegalArgumentException("retryCount must be >= 0");
        this.retryCount = retryCount;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    /** URL, method and body of this request; the tag is added by {@link #generateRequest()}. */
    protected abstract okhttp3.Request.Builder requestBuilder();

    public okhttp3.Request generateRequest() {
        return requestBuilder().tag(tag).build();
    }

    /** Runs the request on the calling thread (no cache, no retry) and returns OkHttp's response. */
    public okhttp3.Response execute() throws IOException {
        try {
            return OkGo.getInstance().getOkHttpClient().newCall(generateRequest()).execute();
        } catch (IllegalArgumentException e) {
            throw new IOException("bad request: " + url, e);
        }
    }

    /** Runs the request in the background following its cache mode; the callback's events come on the main thread. */
    public void execute(Callback<T> callback) {
        final okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (IllegalArgumentException e) { // e.g. an unparsable URL
            HttpUtils.runOnUiThread(() -> {
                callback.onStart(this);
                callback.onError(Response.<T>error(null, e));
                callback.onFinish();
            });
            return;
        }
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // cache key: the URL with its parameters
        Exec exec = new Exec(client.newCall(request), callback, urlWithParams(url, params.urlParamsMap));
        OkGo.getInstance().trackCall(exec.call, true);
        HttpUtils.runOnUiThread(() -> {
            if (!exec.call.isCanceled()) callback.onStart(this);
        });
        client.dispatcher().executorService().execute(exec);
    }

    private final class Exec implements Runnable {
        volatile Call call;
        final Callback<T> callback;
        final String key;

        Exec(Call call, Callback<T> callback, String key) {
            this.call = call;
            this.callback = callback;
            this.key = key;
        }

        @Override
        public void run() {
            CacheMode mode = cacheMode == null ? CacheMode.NO_CACHE : cacheMode;
            // CacheMode.DEFAULT is treated here like NO_CACHE, so nothing is read from or written
            // to the cache. OkGo's DEFAULT mode caches by the HTTP cache headers instead.
            boolean storeCache = mode == CacheMode.REQUEST_FAILED_READ_CACHE
                    || mode == CacheMode.IF_NONE_CACHE_REQUEST || mode == CacheMode.FIRST_CACHE_THEN_REQUEST;
            if (mode == CacheMode.IF_NONE_CACHE_REQUEST || mode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                if (deliverCache() && mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                    finish();
                    return;
                }
            }
            Throwable error = null;
            okhttp3.Response raw = null;
            for (int attempt = 0; ; attempt++) {
                try {
                    raw = call.execute();
                    break;
                } catch (IOException e) {
                    error = e;
                    if (call.isCanceled() || attempt >= retryCount) break;
                    OkGo.getInstance().trackCall(call, false);
                    call = call.clone();
                    OkGo.getInstance().trackCall(call, true);
                }
            }
            if (raw != null) {
                // Any status outside 200..299 becomes an error in this stub. OkGo fails only 404
                // and 5xx responses this way and hands other codes to convertResponse.
                if (!raw.isSuccessful()) {
                    raw.close();
                    error = new IOException("HTTP " + raw.code() + " " + raw.message() + " for " + url);
                } else {
                    try {
                        okhttp3.Response forConvert = raw;
                        if (storeCache && raw.body() != null) {
                            ResponseBody body = raw.body();
                            byte[] bytes = body.bytes();
                            try {
                                cachePut(key, raw, bytes);
                            } catch (RuntimeException e) {
                                log("cache write failed", e);
                            }
                            forConvert = raw.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
                        }
                        T result = callback.convertResponse(forConvert);
                        Response<T> response = Response.success(result, raw);
                        deliver(() -> callback.onSuccess(response));
                        finish();
                        return;
                    } catch (Throwable t) {
                        error = t;
                    }
                }
            }
            if (mode == CacheMode.REQUEST_FAILED_READ_CACHE && !call.isCanceled() && deliverCache()) {
                finish();
                return;
            }
            Response<T> response = Response.error(raw, error);
            deliver(() -> callback.onError(response));
            finish();
        }

        /** Converts and delivers a usable cached response; false when there is none. */
        private boolean deliverCache() {
            okhttp3.Response cached;
            try {
                cached = cacheGet(key, cacheTime, call.request());
            } catch (RuntimeException e) { // e.g. OkGo was not initialised with a context
                log("cache read failed", e);
                return false;
            }
            if (cached == null) return false;
            try {
                T result = callback.convertResponse(cached);
                Response<T> response = Response.success(result, cached);
                deliver(() -> callback.onCacheSuccess(response));
                return true;
            } catch (Throwable t) {
                log("cached response could not be converted", t);
                return false;
            }
        }

        private void finish() {
            OkGo.getInstance().trackCall(call, false);
            deliver(callback::onFinish);
        }

        /** Runs on the main thread unless the call was cancelled meanwhile (cancelTag). */
        private void deliver(Runnable runnable) {
            HttpUtils.runOnUiThread(() -> {
                if (!call.isCanceled()) runnable.run();
            });
        }
    }

    // The response cache: status line, headers and body bytes in the SQLite table "cache", by cache key.

    /** Stores a successful response (its status line, headers and body bytes) under key. */
    private static synchronized void cachePut(String key, okhttp3.Response response, byte[] body) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("code", response.code());
        values.put("message", response.message());
        values.put("headers", response.headers().toString());
        values.put("body", body);
        values.put("time", System.currentTimeMillis());
        DBHelper.db().replace("cache", null, values);
    }

    /**
     * Rebuilds the stored response for key as an OkHttp response of the given request, or returns null when
     * there is none or it is older than cacheTime milliseconds (cacheTime -1: never too old).
     */
    private static synchronized okhttp3.Response cacheGet(String key, long cacheTime, okhttp3.Request request) {
        try (Cursor c = DBHelper.db().query("cache", new String[]{"code", "message", "headers", "body", "time"},
                "key = ?", new String[]{key}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            long time = c.getLong(4);
            if (cacheTime != -1 && time + cacheTime < System.currentTimeMillis()) {
                DBHelper.db().delete("cache", "key = ?", new String[]{key});
                return null;
            }
            Headers.Builder headers = new Headers.Builder();
            for (String line : c.getString(2).split("\n")) {
                if (line.indexOf(':') > 0) headers.add(line);
            }
            Headers h = headers.build();
            String type = h.get("Content-Type");
            return new okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                    .code(c.getInt(0)).message(c.isNull(1) ? "" : c.getString(1)).headers(h)
                    .body(ResponseBody.create(type == null ? null : MediaType.parse(type), c.getBlob(3)))
                    .sentRequestAtMillis(time).receivedResponseAtMillis(time).build();
        }
    }

    private static void log(String message, Throwable t) {
        Logger.getLogger("OkGo").log(Level.WARNING, message, t);
    }

    protected static String urlWithParams(String url, Map<String, List<String>> params) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        boolean first = sb.indexOf("?") < 0;
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            for (String value : e.getValue()) {
                sb.append(first ? '?' : '&').append(encode(e.getKey())).append('=').append(encode(value));
                first = false;
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
