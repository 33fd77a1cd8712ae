/*
 * Loads the user's coupon list into a DataListView. loadCoupons checks connectivity: offline it
 * asks the view to reload user info, online requestCoupons calls CouponApi.fetchUserCoupons with
 * the user code and the isShowAllCoupon string. The callback toggles the loading indicator around
 * the request, shows the no-network prompt on failure, and sends the body to parseCoupons.
 * parseCoupons maps the body to CouponInfo through RxHelper.requestActivityList.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.bean.CouponInfo;
import com.gardavio.eng100.listening.pro.mine.api.CouponApi;

import java.util.List;

public class CouponPresenter extends ActivityPresenter<DataListView<CouponInfo.TableBean>> {
    private final CouponApi api=new CouponApi();

    public CouponPresenter(AppCompatActivity context) {
        super(context);

    }

    public void loadCoupons(String userCode,String isShowAllCoupon){
        if (NetworkUtils.isNetworkConnected()){
            requestCoupons(userCode,isShowAllCoupon);
        }else{
            //由于没有网络，重新加载用户信息
            getView().loadUserInfo();
        }
    }

    private void requestCoupons(String userCode,String isShowAllCoupon){
        // isShowAllCoupon is passed through unchanged; this class never interprets it.
        api.fetchUserCoupons(getTitle(), userCode, isShowAllCoupon, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LevelLogger.info("优惠券列表:",body);
                parseCoupons(body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView()!=null){
                    getView().showMessage(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView()!=null){
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView()!=null){
                    getView().hideLoading();
                }
            }
        });
    }

    private void parseCoupons(String result){
        // This observer does not override onError, so a parse failure is handled only by
        // ProgressObserver's own onError and no message is shown here.
        RxHelper.requestActivityList(result, CouponInfo.class, new ProgressObserver(){
            @Override
            public void onNext(Object t) {
                CouponInfo info = (CouponInfo) t;
                showCoupons(info);
            }

            // First passes the result to ProgressObserver's onNext, then shows the coupon rows, or
            // calls onRetry when the list is empty.
            public void showCoupons(CouponInfo couponInfo){
                super.onNext(couponInfo);
                if (getView()!=null){
                    List<CouponInfo.TableBean> tables = couponInfo.getTable();
                    if (tables.size()>0){
                        getView().showData(tables);
                    }else{
                        getView().onRetry();
                    }
                }
            }

            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                // Text passed to onMessage is shown to the user unchanged after the base handling.
                if (getView()!=null){
                    getView().showMessage(msg);
                }
            }
        },getActivity());
    }
}
