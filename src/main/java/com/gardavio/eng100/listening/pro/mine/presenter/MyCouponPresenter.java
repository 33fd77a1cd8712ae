/*
 * Fetches the user's coupon list through MyCouponModel and shows its table rows in a LoadDataView.
 * loadCoupon checks connectivity, loadNetCoupon sends the request with progress shown around it,
 * and initSyncParseJson parses the body into CouponInfo through RxUtils and chooses between
 * success, empty and failure on the view.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listening.bean.CouponInfo;
import com.gardavio.eng100.listening.pro.mine.model.MyCouponModel;

import java.util.List;

public class MyCouponPresenter extends BasePresenter<LoadDataView<CouponInfo.TableBean>> {
    private final MyCouponModel couponModel = new MyCouponModel();

    public MyCouponPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Online, the request goes out; offline, the view gets only loadCacheFailure and no request is
     * made.
     */
    public void loadCoupon(String ucode, String devicetoken) {
        if (NetUtils.isNetworkAvailable()) {
            loadNetCoupon(ucode, devicetoken);
        } else {
            getView().loadCacheFailure();
        }
    }

    private void loadNetCoupon(String ucode, String devicetoken) {
        couponModel.loadCoupon(getTag(), ucode, devicetoken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // The raw coupon reply is logged before parsing.
                LogUtils.i("优惠券列表:", body);
                initSyncParseJson(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Every request error is shown with the generic no-network prompt.
                    getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
                }
            }
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    // Shown at request start; onFinish hides it after either success or error.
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

    private void initSyncParseJson(String body) {
        // This observer overrides no onError, so a parse error is left to ObserverImpl and does
        // not call loadDataFailure here.
        RxUtils.execute(body, CouponInfo.class, new ObserverImpl<CouponInfo>() {
            @Override
            public void onNext(CouponInfo couponInfo) {
                super.onNext(couponInfo);
                if (getView() != null) {
                    List<CouponInfo.TableBean> table = couponInfo.getTable();
                    // An empty table calls emptyData only; one or more rows call loadDataSuccess
                    // only.
                    if (table.size() > 0) {
                        getView().loadDataSuccess(table);
                    } else {
                        getView().emptyData();
                    }
                }
            }

            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                if (getView() != null) {
                    // Messages delivered through ObserverImpl.onMessage are shown as failure text.
                    getView().loadDataFailure(msg);
                }
            }
        }, getContext());
    }
}
