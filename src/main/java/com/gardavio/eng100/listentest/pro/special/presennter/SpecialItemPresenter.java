package com.gardavio.eng100.listentest.pro.special.presennter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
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
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;
import com.gardavio.eng100.listentest.pro.special.model.SpecialModel;
import com.gardavio.eng100.listentest.pro.special.view.SpecialItemView;

import java.util.List;

public class SpecialItemPresenter extends BasePresenter<SpecialItemView> {
    private final SpecialModel specialModel = new SpecialModel();
    private boolean isConnected = false;

    public SpecialItemPresenter(AppCompatActivity context) {
        super(context);
    }

    public void getLoadData(String uCode, String bookCode, String devicetoken) {
        if (NetUtils.isNetworkAvailable()) {
            isConnected = true;
            cacheSample(0, bookCode, "");
            requestData(uCode, bookCode, devicetoken);
        } else {
            isConnected = false;
            cacheSample(0, bookCode, "");
        }
    }

    private void requestData(String uCode, String bookCode, String devicetoken) {
        specialModel.getLoadItemData(getTag(), uCode, devicetoken, bookCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.i("专项训练书籍中的试题列表", body);
                initSyncParseJson(1, bookCode, body);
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
                initSyncParseJson(1, bookCode, body);
            }
        });
    }

    public void cacheSample(int type, String bookCode, String body) {
        if (!TextUtils.isEmpty(body)) {
            SharePreferenceUtils.putValue(Cache.CACHE_SHARED_NAME, getCacheKey(bookCode), body);
        } else {
            String cacheJson = SharePreferenceUtils.getValue(Cache.CACHE_SHARED_NAME, getCacheKey(bookCode));
            if (!TextUtils.isEmpty(cacheJson)) {
                initSyncParseJson(type, bookCode, cacheJson);
            } else {
                if (getView() != null && !isConnected) {
                    getView().loadCacheFailure();
                }
            }
        }
    }

    public String getCacheKey(String bookCode) {
        return Cache.CACHE_SPECIAL_TEST_INFO.concat("&").concat(bookCode);
    }


    private void initSyncParseJson(int type, String bookCode, String body) {
        RxUtils.execute(e -> {
            BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
            if ("0000".equals(baseInfo.getCode()) || "2001".equals(baseInfo.getCode())) {
                JsonArray dataArr = baseInfo.getDataArr();
                SpecialItemInfo info = new SpecialItemInfo();
                List<SpecialItemInfo.TableBean> tableBeans = GsonUtil.parseJsonArrayToBeanList(dataArr, SpecialItemInfo.TableBean.class);
                info.setTable(tableBeans);
                info.setChargeDelay(baseInfo.getChargeDelay());
                info.setIsPay(baseInfo.getIsPay());
                info.setIsTeacher(baseInfo.getIsTeacher());

                if (type == 1) {
                    cacheSample(type, bookCode, body);
                }
                e.onNext(info);
            } else {
                String msg = baseInfo.getMsg();
                UIUtils.runOnUIThread(() -> {
                    if (getView() != null) {
                        getView().loadDataFailure(msg);
                    }
                });
            }
        }, new ObserverImpl<SpecialItemInfo>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() != null) {
                    getView().loadDataFailure("解析数据出错");
                }
            }

            @Override
            public void onNext(SpecialItemInfo specialItemInfo) {
                super.onNext(specialItemInfo);
                if (getView() != null) {
                    List<SpecialItemInfo.TableBean> table = specialItemInfo.getTable();
                    getView().loadDataSuccess(specialItemInfo);
                    if (table.size() == 0) {
                        getView().emptyData();
                    }
                }
            }
        }, getContext());
    }

}
