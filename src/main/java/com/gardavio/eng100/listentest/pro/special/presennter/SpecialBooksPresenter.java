package com.gardavio.eng100.listentest.pro.special.presennter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.listentest.bean.SpecialBookInfo;
import com.gardavio.eng100.listentest.pro.special.model.SpecialModel;
import com.gardavio.eng100.listentest.pro.special.view.SpecialBooksView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SpecialBooksPresenter extends BasePresenter<SpecialBooksView> {
    private final SpecialModel specialModel = new SpecialModel();
    private boolean isConnected = false;

    public SpecialBooksPresenter(AppCompatActivity context) {
        super(context);
    }

    public void getLoadData(String uCode, String bookCate, String devicetoken) {
        if (NetUtils.isNetworkAvailable()) {
            isConnected = true;
            cacheSample(0, "");
            requestData(uCode, bookCate, devicetoken);
        } else {
            isConnected = false;
            cacheSample(0, "");
        }
    }

    private void requestData(String uCode, String bookCate, String devicetoken) {
        uCode = "0".equals(uCode) ? "" : uCode;
        specialModel.getLoadData(getTag(), uCode, bookCate, devicetoken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.i("专项训练书籍", body);
                initSyncParseJson(1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                int code = response.code();
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
                    }
                } else {
                    if (getView() != null) {
                        getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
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

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                initSyncParseJson(1, body);
            }
        });
    }

    public void cacheSample(int type, String json) {
        if (!TextUtils.isEmpty(json)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_SPECIAL_BOOKS_INFO, json);
        } else {
            String cacheJson = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, Cache.CACHE_SPECIAL_BOOKS_INFO);
            if (!TextUtils.isEmpty(cacheJson)) {
                initSyncParseJson(type, cacheJson);
            } else {
                if (getView() != null && !isConnected) {
                    getView().loadCacheFailure();
                }
            }
        }
    }

    private void initSyncParseJson(int type, String json) {
        StringBuilder sb = new StringBuilder();
        Observable.create(new ObservableOnSubscribe<SpecialBookInfo>() {
            @Override
            public void subscribe(ObservableEmitter<SpecialBookInfo> e) throws Exception {
                try {
                    BaseInfo baseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
                    if ("0000".equals(baseInfo.getCode()) || "2001".equals(baseInfo.getCode())) {
                        String data = baseInfo.getData();
                        SpecialBookInfo info = GsonUtil.json2Bean(data, SpecialBookInfo.class);
                        if (type == 1) {
                            cacheSample(type, json);
                        }
                        e.onNext(info);
                    } else {
                        sb.append(baseInfo.getMsg());
                        e.onComplete();//主动调用，表示一次串行事件已经完成
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SpecialBookInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SpecialBookInfo table) {
                        if (getView() != null) {
                            getView().loadDataSuccess(table);
                            if (table.getTable().size() == 0) {
                                getView().emptyData();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        if (getView() != null) {
                            getView().loadDataFailure("Json解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null && !TextUtils.isEmpty(sb.toString())) {
                            getView().loadDataFailure(sb.toString());
                        }
                    }
                });
    }


}
