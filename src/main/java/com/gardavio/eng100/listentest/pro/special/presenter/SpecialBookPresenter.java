/*
 * Loads a special-training book list. It shows any copy stored in SharedPreferences first and
 * then, when the device is online, requests a fresh copy through SpecialDataApi. Both sources feed
 * parseBooks, which accepts only response codes "0000" and "2001", parses on an io thread and
 * delivers the SpecialBookInfo to the view on the main thread. Responses from the network are
 * written back to the cache only after they parse. networkAvailable, set by loadBookList, decides
 * whether an empty cache falls back to the view's loadUserInfo, and loadBookList must run first so
 * that cacheKey points at the right list.
 */
package com.gardavio.eng100.listentest.pro.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.listentest.bean.SpecialBookInfo;
import com.gardavio.eng100.listentest.pro.special.api.SpecialDataApi;
import com.gardavio.eng100.listentest.pro.special.contract.SpecialBookCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SpecialBookPresenter extends ActivityPresenter<SpecialBookCallback> {

    private final SpecialDataApi model;
    /**
     * Set on every loadBookList call and read by cacheOrLoadBooks; while false, a missing cache
     * sends the view to loadUserInfo.
     */
    private boolean networkAvailable = false;
    /**
     * loadBookList sets this to a key built from the list's parent, node and book codes, so each
     * list keeps its own cached copy.
     */
    private String cacheKey = PrefKeys.specialBookCache;

    public SpecialBookPresenter(AppCompatActivity view) {
        super(view);
        model = new SpecialDataApi();
    }

    public void loadBookList(String parentCode, String nodeCode, String bookCode) {
        cacheKey = PrefKeys.specialBookCache + "_" + parentCode + "_" + nodeCode + "_" + bookCode;
        if (NetworkUtils.isNetworkConnected()) {
            networkAvailable = true;
            // The cached copy is shown first with isSaved 0, so re-reading it never writes it
            // back; the request then replaces it with fresh data.
            cacheOrLoadBooks(0, "");
            requestBooks(parentCode, nodeCode, bookCode);
        } else {
            networkAvailable = false;
            cacheOrLoadBooks(0, "");
        }
    }

    private void requestBooks(String parentCode, String nodeCode, String bookCode) {
        // A parent code of "0" is sent to the server as an empty string.
        if ("0".equals(parentCode)) {
            parentCode = "";
        }
        model.fetchBooks(getTitle(), parentCode, nodeCode, bookCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LevelLogger.info("专项训练书籍", result);
                // isSaved 1 makes parseBooks store this body under this list's cache key, but only
                // after it parses with an accepted code.
                parseBooks(1, result);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code = response.code();
                // Every failure code, whether 500, 404 or any other, shows the same no-network
                // prompt.
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().showError(AppUtils.getNoNetworkPrompt());
                    }
                } else {
                    if (getView() != null) {
                        getView().showError(AppUtils.getNoNetworkPrompt());
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            // A response served from OkGo's own cache is parsed and stored just like a network
            // one.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String result = response.body();
                parseBooks(1, result);
            }
        });
    }

    /**
     * Non-empty json is stored; empty json means read the stored copy instead. Each book list is
     * stored under a key built from its parent, node and book codes, so a stored network response
     * only overwrites the same list. If nothing is cached and the device is offline, the view gets
     * loadUserInfo. If online, the request is left to fill the screen.
     */
    public void cacheOrLoadBooks(int isSaved, String json) {
        if (!TextUtils.isEmpty(json)) {
            SpUtils.putString(PrefKeys.cacheName, cacheKey, json);
        } else {
            String cacheJson = SpUtils.getString(PrefKeys.cacheName, cacheKey);
            if (!TextUtils.isEmpty(cacheJson)) {
                parseBooks(isSaved, cacheJson);
            } else {
                if (getView() != null) {
                    if (!networkAvailable) {
                        getView().loadUserInfo();
                    }
                }
            }
        }
    }

    /**
     * isSaved 1 marks json from the network or OkGo cache, which is stored once it parses; 0 marks
     * json already read from the cache.
     */
    private void parseBooks(final int isSaved, final String json) {
        final StringBuilder msgBuilder = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<SpecialBookInfo>() {
            @Override
            public void subscribe(ObservableEmitter<SpecialBookInfo> e) throws Exception {
                // Runs on Schedulers.io; any exception from JSON parsing is passed to onError
                // rather than thrown.
                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
                    // Codes other than "0000" and "2001" complete without emitting, and the
                    // server's message is held in msgBuilder for onComplete to show.
                    if (!"0000".equals(baseInfo.getCode())
                            && !"2001".equals(baseInfo.getCode())) {
                        msgBuilder.append(baseInfo.getMsg());
                        e.onComplete();
                    } else {
                        SpecialBookInfo bookInfo = JsonHelper.fromJson(baseInfo.getData(), SpecialBookInfo.class);
                        if (isSaved == 1) {
                            // Non-empty json here makes cacheOrLoadBooks only write to the cache,
                            // on the io thread, before the parsed book info is emitted.
                            cacheOrLoadBooks(isSaved, json);
                        }
                        e.onNext(bookInfo);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SpecialBookInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SpecialBookInfo value) {
                handleBookInfo(value);
            }

            public void handleBookInfo(SpecialBookInfo bookInfo) {
                if (getView() != null) {
                    getView().showBookInfo(bookInfo);
                    // The book info is shown even when empty, and an empty table then also asks
                    // the view to retry.
                    if (bookInfo.getTable().size() == 0) {
                        getView().onRetry();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) {
                    getView().showError("Json解析出错");
                }
            }

            @Override
            public void onComplete() {
                if (getView() != null) {
                    String msg = msgBuilder.toString();
                    if (!TextUtils.isEmpty(msg)) {
                        getView().showError(msg);
                    }
                }
            }
        });
    }
}
