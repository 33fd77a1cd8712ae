/*
 * Loads book lists for a LoadDataView in two flows, ordinary books and order books. Each flow
 * shows the copy kept in shared preferences first and then, when online, requests fresh data.
 * Every response, cached or fresh, goes through initSyncParseJson, which parses it with RxUtils,
 * saves network results back to the matching preference key and pushes the table to the view. The
 * isConnected field, set by the public entry points before the cache read, decides whether a
 * missing cache is reported as a failure. Exam-room books take a separate path with no local
 * cache.
 */
package com.gardavio.eng100.listentest.pro.book.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.pro.book.model.BookDataModel;

import java.util.List;

public class BookDataPresenter extends BasePresenter<LoadDataView<BookInfo.TableBean>> {
    /**
     * Both flows share this flag. It is read when the posted UI-thread task runs, so it reflects
     * the most recent getBookData or getOrderBook call.
     */
    private boolean isConnected = false;
    private final BookDataModel bookDataModel = new BookDataModel();

    public BookDataPresenter(AppCompatActivity context) {
        super(context);
    }


    /**
     * 先读取缓存，有网络时再请求书籍
     */
    public void getBookData(String userCode, String devicetoken, final String bookType) {
        // An empty string makes cacheBook read instead of write, so the cached list is shown first
        // on both branches. When online, the request follows, and a missing cache is not reported
        // because isConnected is already true.
        if (!NetUtils.isNetworkAvailable()) {
            isConnected = false;
            cacheBook("");
        } else {
            isConnected = true;
            cacheBook("");
            requestBook(userCode, devicetoken, bookType);

        }
    }


    /**
     * 获取班课对应书籍
     */
    @Deprecated
    public void getClassBook(String classCode, String devicetoken) {
        // This older path has no local cache, so offline it reports loadCacheFailure straight
        // away.
        if (!NetUtils.isNetworkAvailable()) {
            if (getView() != null) {
                getView().loadCacheFailure();
            }
        } else {
            requestClassBook(classCode, devicetoken);
        }
    }


    private void requestBook(String userCode, String devicetoken, String bookType) {
        bookDataModel.getBookData(getTag(), userCode, devicetoken, bookType, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LogUtils.i("book", json);
                // The first argument 0 selects the ordinary-book cache key and the second argument
                // 1 marks the body as a network result, so it is also saved to preferences.
                initSyncParseJson(0, 1, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                LogUtils.i("book", json);
                // This is reached when the request fails and OkGo has a cached response. It is
                // handled like a fresh result, so it is written to preferences as well.
                initSyncParseJson(0, 1, json);
            }
        });

    }


    @Deprecated
    private void requestClassBook(String classCode, String devicetoken) {

        bookDataModel.getClassBook(getTag(), classCode, devicetoken, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LogUtils.i("book", json);
                // Class book results are parsed and saved under the same ordinary-book key as
                // getBookData, replacing that cache.
                initSyncParseJson(0, 1, json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadDataFailure("请检查网络");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                LogUtils.i("book", json);
                initSyncParseJson(0, 1, json);
            }
        });
    }


    private void cacheBook(String json) {
        // A non-empty argument is stored; an empty one means read back the stored list instead.
        if (!TextUtils.isEmpty(json)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_BOOK_INFO, json);
        } else {
            String cacheJson = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_BOOK_INFO);
            // Whitespace-only stored text is treated as no cache. The failure is posted to the UI
            // thread and shown only when offline, because when online a request is sent right
            // after this read to fill the list.
            if (TextUtils.isEmpty(cacheJson) || TextUtils.isEmpty(cacheJson.trim())) {
                UIUtils.runOnUIThread(() -> {
                    if (getView() != null && !isConnected) {
                        getView().loadCacheFailure();
                    }
                });
            } else {
                // Type 0 marks cached data, so the parse step does not write it back to
                // preferences.
                initSyncParseJson(0, 0, cacheJson);
            }
        }


    }

    /**
     * @param type     1 请求  0 缓存
     * @param bookType 0 普通书籍  1 订单书籍
     */
    private void initSyncParseJson(int bookType, int type, String json) {

        // The consumer given to RxUtils.execute saves json only for network results and picks the
        // key by list kind. Flags (0,1) go to cacheBook and (1,1) go to cacheOrderBook, while
        // (0,0) and (1,0) from a cache read save nothing.
        RxUtils.execute(json, BookInfo.class, e -> {
                    if (bookType == 0 && type == 1) {
                        cacheBook(json);
                    } else if (bookType == 1 && type == 1) {
                        cacheOrderBook(json);
                    }
                },
                new ObserverImpl<BookInfo>() {
                    @Override
                    public void onNext(BookInfo bookInfo) {
                        super.onNext(bookInfo);
                        if (getView() != null) {
                            List<BookInfo.TableBean> data = bookInfo.getTable();
                            getView().loadDataSuccess(data);
                            // An empty table still goes through loadDataSuccess before emptyData,
                            // so the view gets both calls.
                            if (data.size() == 0) {
                                getView().emptyData();
                            }
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        super.onMessage(message);
                        if (getView() != null) {
                            // Whatever message ObserverImpl reports is passed to the view as a
                            // load failure.
                            getView().loadDataFailure(message);
                        }
                    }
                }, getContext());
    }


    private void cacheOrderBook(String json) {
        // Same store-or-read contract as cacheBook, under the order-book key; an empty stored
        // value is reported only when offline.
        if (!TextUtils.isEmpty(json)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_ORDER_BOOK_INFO, json);
        } else {
            String cacheJson = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_ORDER_BOOK_INFO);
            if (TextUtils.isEmpty(cacheJson) || TextUtils.isEmpty(cacheJson.trim())) {
                UIUtils.runOnUIThread(() -> {
                    if (getView() != null && !isConnected) {
                        getView().loadCacheFailure();
                    }
                });
            } else {
                // Flags 1,0 reuse the order table in the parser without saving it again.
                initSyncParseJson(1, 0, cacheJson);
            }
        }

    }


    /**
     * Mirrors getBookData for orders: the stored order list is shown first, then a request follows
     * when online.
     */
    public void getOrderBook(String userCode, String devicetoken, String bookType) {
        if (!NetUtils.isNetworkAvailable()) {
            isConnected = false;
            cacheOrderBook("");
        } else {
            isConnected = true;
            cacheOrderBook("");

            requestOrderBook(userCode, devicetoken);
        }
    }

    private void requestOrderBook(String userCode, String devicetoken) {
        bookDataModel.getOrderInfo(getTag(), userCode, devicetoken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LogUtils.i("bookorder", json);
                // Flags 1,1 save the order response under the order-book key. Because getOrderInfo
                // uses FIRST_CACHE_THEN_REQUEST, onCacheSuccess may fire first, so the view can
                // receive the list from preferences, then from OkGo's cache, then from the
                // network.
                initSyncParseJson(1, 1, json);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadDataFailure("请检查网络");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                LogUtils.i("bookorder", json);
                initSyncParseJson(1, 1, json);
            }
        });
    }

    /**
     * 请求考试题库书籍
     */
    public void requestExamBook(String ucode, String deviceToken) {
        // Unlike the other loads, this checks neither connectivity nor the preference cache. The
        // response is a BaseInfo whose dataArr holds the books.
        bookDataModel.getExamRoomBook(getTag(), ucode, deviceToken,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
                String code = baseInfo.getCode();
                // Only code "0000" is success; any other code sends the server message to
                // loadDataFailure. An empty list is passed to loadDataSuccess without an emptyData
                // call.
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        List<BookInfo.TableBean> beans = GsonUtil.parseJsonArrayToBeanList
                                (baseInfo.getDataArr(), BookInfo.TableBean.class);
                        getView().loadDataSuccess(beans);
                    }
                } else {
                    if (getView() != null) {
                        getView().loadDataFailure(baseInfo.getMsg());
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }


}
