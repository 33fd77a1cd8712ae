/*
 * Loads the book list and the user's book-order list for a DataListView, showing a locally saved
 * copy first and then the server's reply. loadBookList and loadBookTables record whether the
 * network is up and replay the SharedPreferences cache by calling the matching handle*Cache method
 * with an empty string. When online, they also send the request. Every response body, from the
 * network or from OkGo's cache, goes through parseBooks, which hands it to RxHelper for conversion
 * into BookInfo. parseBooks also passes RxHelper a callback that writes network bodies to the
 * cache. When there is neither a cache nor a network, the view is asked to loadUserInfo.
 * loadBookOrder skips the cache and parses its reply with JsonHelper.
 */
package com.gardavio.eng100.listentest.pro.book.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.pro.book.api.BookApi;

import java.util.List;

/**
 * 书籍列表Presenter
 */
public class BookListPresenter extends ActivityPresenter<DataListView<BookInfo.TableBean>> {

    private final BookApi bookModel;
    /**
     * Shared by the book and order paths. loadBookList or loadBookTables sets it before the cache
     * is read, and the empty-cache branch checks it to decide whether the view must fall back to
     * loadUserInfo.
     */
    private boolean networkAvailable = false;

    public BookListPresenter(AppCompatActivity context) {
        super(context);
        bookModel = new BookApi();
    }

    /**
     * 加载书籍列表
     */
    public void loadBookList(String courseReceive, String classNo, String accessories) {
        boolean connected = NetworkUtils.isNetworkConnected();
        if (connected) {
            networkAvailable = true;
            // The empty argument selects the read branch of handleBookCache, so a saved list is
            // shown at once and the request below then replaces it.
            handleBookCache("");
            requestBookList(courseReceive, classNo, accessories);
        } else {
            networkAvailable = false;
            handleBookCache("");
        }
    }

    /**
     * 描述: 网络加载书籍列表
     */
    @Deprecated
    public void loadBookListLegacy(final String ver, final String ccode) {
        // The legacy path has no cache: offline, it goes straight to loadUserInfo.
        boolean connected = NetworkUtils.isNetworkConnected();
        if (connected) {
            requestBookListLegacy(ver, ccode);
        } else {
            if (getView() != null) {
                getView().loadUserInfo();
            }
        }
    }


    /**
     * 描述: 网络请求书籍列表
     */
    private void requestBookList(String courseReceive, String classNo, String accessories) {
        // OkGo cache hits and network replies are both parsed with isNetRequest 1, so either one
        // is written to the preferences cache.
        bookModel.loadBookList(getTitle(), courseReceive, classNo, accessories, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                LevelLogger.info("book", data);
                parseBooks(0, 1, data);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Any request error shows the no-network prompt, whatever its cause.
                    getView().showMessage(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    // The loading indicator spans onStart to onFinish, and OkGo calls onFinish
                    // after both success and error.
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

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String data = response.body();
                LevelLogger.info("book", data);
                parseBooks(0, 1, data);
            }
        });
    }

    /**
     * 描述: 网络请求书籍列表（已过期）
     */
    @Deprecated
    private void requestBookListLegacy(String ver, String ccode) {
        bookModel.loadClassBookList(getTitle(), ver, ccode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                LevelLogger.info("book", data);
                parseBooks(0, 1, data);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage("请检查网络");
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

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String data = response.body();
                LevelLogger.info("book", data);
                parseBooks(0, 1, data);
            }
        });
    }

    /**
     * 描述: 处理课本缓存
     */
    private void handleBookCache(String data) {
        // A non-empty argument only stores the data; an empty one reads the stored book list
        // instead.
        if (!TextUtils.isEmpty(data)) {
            SpUtils.putString(PrefKeys.cacheName, PrefKeys.bookCache, data);
        } else {
            String oldBookCache = SpUtils.getString(PrefKeys.cacheName, PrefKeys.bookCache);
            // A cache that holds only whitespace counts as empty.
            if (!TextUtils.isEmpty(oldBookCache) && !TextUtils.isEmpty(oldBookCache.trim())) {
                // isNetRequest 0 tells parseBooks the text came from the cache, so it is not
                // written back.
                parseBooks(0, 0, oldBookCache);
            } else {
                // Posted to the UI thread. networkAvailable is read when the runnable runs, so
                // with the network up, an empty cache simply waits for the request.
                AndroidUtils.runOnUiThread(() -> {
                    if (getView()!=null&&!networkAvailable){
                        getView().loadUserInfo();
                    }
                });
            }
        }
    }

    /**
     * 描述: 解析书籍数据方法
     *
     * @param requestType  请求类型（0 书籍，1 订单）
     * @param isNetRequest 为1时表示网络数据，解析后写入缓存
     * @param data         数据
     */
    private void parseBooks(int requestType, int isNetRequest, String data) {
        // The callback given to RxHelper chooses the cache slot: requestType 0 with isNetRequest 1
        // goes through handleBookCache, 1 with 1 goes through handleOrderCache, and isNetRequest 0
        // writes nothing. Example: requestBookOrder calls parseBooks(1, 1, body), which stores
        // body under orderBookCache.
        RxHelper.requestActivityObject(data, BookInfo.class, baseEntity -> {
            if (requestType == 0 && isNetRequest == 1) {
                handleBookCache(data);
            } else if (requestType == 1 && isNetRequest == 1) {
                handleOrderCache(data);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleBookInfo((BookInfo) o);
            }

            // An empty table is still shown, and then the view is told to offer a retry.
            public void handleBookInfo(BookInfo info) {
                super.onNext(info);
                if (getView() != null) {
                    List<BookInfo.TableBean> list = info.getTable();
                    getView().showData(list);
                    if (list.size() == 0) {
                        getView().onRetry();
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                if (getView() != null) {
                    // Messages that the observer raises during parsing are shown to the user.
                    getView().showMessage(message);
                }
            }
        }, getActivity());
    }


    /**
     * 描述: 处理订单缓存
     */
    private void handleOrderCache(String data) {
        // Same read/write split as handleBookCache, but on the orderBookCache key.
        if (!TextUtils.isEmpty(data)) {
            SpUtils.putString(PrefKeys.cacheName, PrefKeys.orderBookCache, data);
        } else {
            String oldOrderCache = SpUtils.getString(PrefKeys.cacheName, PrefKeys.orderBookCache);
            if (!TextUtils.isEmpty(oldOrderCache) && !TextUtils.isEmpty(oldOrderCache.trim())) {
                parseBooks(1, 0, oldOrderCache);
            } else {
                AndroidUtils.runOnUiThread(() -> {
                    if (getView()!=null&&!networkAvailable){
                        getView().loadUserInfo();
                    }
                });
            }
        }
    }

    /**
     * 描述: 加载书籍Table
     */
    public void loadBookTables(String ccode, String tno) {
        boolean connected = NetworkUtils.isNetworkConnected();
        if (connected) {
            // Mirrors loadBookList for the order list: it shows the cached orders, then requests
            // fresh ones when online.
            networkAvailable = true;
            handleOrderCache("");
            requestBookOrder(ccode, tno);
        } else {
            networkAvailable = false;
            handleOrderCache("");
        }
    }


    /**
     * 描述: 网络请求书籍列表数据
     */
    public void loadBookOrder(String ccode, String studentId) {
        // Unlike the other loaders, this one neither checks the network nor uses the preferences
        // cache; the reply is parsed directly with JsonHelper.
        bookModel.loadOverCourseData(getTitle(), ccode, studentId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo bookInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                // Putting the literal first means a missing code falls to the else branch and the
                // server's message is shown.
                if ("0000".equals(bookInfo.getCode())) {
                    if (getView() != null) {
                        // dataArr is turned into TableBean items for the view.
                        List<BookInfo.TableBean> list = JsonHelper.fromJsonArray(bookInfo.getDataArr(), BookInfo.TableBean.class);
                        getView().showData(list);
                    }
                } else {
                    if (getView() != null) {
                        getView().showMessage(bookInfo.getMsg());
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
        });
    }



    /**
     * 描述: 网络加载用户订单
     */
    private void requestBookOrder(String ccode, String tno) {
        bookModel.loadUserBookData(getTitle(), ccode, tno, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                LevelLogger.info("bookorder", data);
                // Order replies use requestType 1, so they are cached under orderBookCache, apart
                // from the book list.
                parseBooks(1, 1, data);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage("请检查网络");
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

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String data = response.body();
                LevelLogger.info("bookorder", data);
                parseBooks(1, 1, data);
            }
        });
    }
}
