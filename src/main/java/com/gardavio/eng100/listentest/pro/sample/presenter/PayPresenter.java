/*
 * Runs two payment flows for an activity-bound view. requestPay fetches payment info through
 * OrderApi and hands it to the view, reporting failures with showWarning. requestPayWithType saves
 * an order and, when the response code is "0000", picks Alipay, WeChat Pay or a direct result
 * based on payType. Both flows check the network before sending, show loading when the request
 * starts and hide it when it finishes. Every view call is guarded, since getView() may be null
 * when a callback runs.
 */
package com.gardavio.eng100.listentest.pro.sample.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardavio.eng100.base.bean.AliPayInfo;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.bean.WxPayInfo;
import com.gardavio.eng100.base.mvp.view.PayView;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.pay.alipay.AliPayHelper;
import com.gardavio.eng100.listentest.pro.sample.api.OrderApi;

public class PayPresenter extends ActivityPresenter<PayView> {
    /**
     * One OrderApi instance serves both flows for the whole life of the presenter.
     */
    private final OrderApi repository = new OrderApi();
    /**
     * Each startWxPay call sets this anew; it is null until the first WeChat payment.
     */
    private IWXAPI wxApi;

    public PayPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * When offline, no request is sent and the view only gets a warning, so no loading indicator
     * appears.
     */
    public void requestPay(String productCode, String orderNo, String payType) {
        if (NetworkUtils.isNetworkConnected()) {
            doRequestPay(productCode, orderNo, payType);
        } else {
            if (getView() != null) {
                getView().showWarning("请检查网络");
            }
        }
    }

    /**
     * Same network gate as requestPay, but this flow reports every failure through showPayError
     * instead of showWarning.
     */
    public void requestPayWithType(String server, String token, String name, String phone, String productCode, String productName, String productDesc, String payType, String orderNo) {
        if (NetworkUtils.isNetworkConnected()) {
            doRequestPayWithType(server, token, name, phone, productCode, productName, productDesc, payType, orderNo);
        } else {
            if (getView() != null) {
                getView().showPayError("请检查网络");
            }
        }
    }

    private void doRequestPay(String productCode, String orderNo, String payType) {
        repository.getPayInfo(getTitle(), productCode, orderNo, payType, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info(response.body());
                // The body is parsed as a BaseInfo envelope whose data field is itself a JSON
                // string. That string is parsed again into PayInfo only when code is "0000"; any
                // other code, null included, shows the server's msg as a warning.
                BaseInfo info = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = info.getCode();
                String msg = info.getMsg();
                if ("0000".equals(code)) {
                    PayInfo payInfo = JsonHelper.fromJson(info.getData(), PayInfo.class);
                    if (getView() != null) {
                        getView().showPayInfo(payInfo);
                    }
                } else {
                    if (getView() != null) {
                        getView().showWarning(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A transport or HTTP failure ignores the response body and shows a fixed network
                // warning.
                super.onError(response);
                if (getView() != null) {
                    getView().showWarning("网络异常");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Loading is shown here and hidden in onFinish, which OkGo calls after either
                // onSuccess or onError, so the indicator is paired on both paths.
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

    private void doRequestPayWithType(String server, String token, String name, String phone, String productCode, String productName, String productDesc, String payType, String orderNo) {
        // payType decides how the "0000" data is read: "1" as Alipay parameters, "2" as WeChat
        // parameters, and "4" as a direct result. Any other payType with "0000" produces no view
        // call apart from the loading pair.
        repository.saveOrder(getTitle(), server, token, name, phone, productCode, productName, productDesc, payType, orderNo, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info(response.body());
                BaseInfo info = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = info.getCode();
                if ("0000".equals(code)) {
                    String data = info.getData();
                    if ("1".equals(payType)) {
                        AliPayInfo alipayInfo = JsonHelper.fromJson(data, AliPayInfo.class);
                        startAliPay(alipayInfo);
                    } else if ("2".equals(payType)) {
                        // The try covers both the parse and startWxPay, and turns any exception
                        // from either into a generic pay error.
                        try {
                            WxPayInfo wxPayInfo = JsonHelper.fromJson(data, WxPayInfo.class);
                            startWxPay(wxPayInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getView() != null) {
                                getView().showPayError("支付异常");
                            }
                        }
                    } else if ("4".equals(payType)) {
                        // For payType "4", the "0000" code and the server message go to
                        // showPayResult, the same call that code "1000" uses.
                        String msg = info.getMsg();
                        if (getView() != null) {
                            getView().showPayResult(code, msg);
                        }
                    }
                } else if ("1000".equals(code)) {
                    String msg = info.getMsg();
                    if (getView() != null) {
                        getView().showPayResult(code, msg);
                    }
                }  else {
                    // Any other code, null included, shows the server's msg as a pay error.
                    String msg = info.getMsg();
                    if (getView() != null) {
                        getView().showPayError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showPayError("网络异常");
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
     * Does nothing if the activity is gone. Exceptions from the Alipay helper are printed and
     * shown as "支付异常".
     */
    private void startAliPay(AliPayInfo alipayInfo) {
        try {
            if (getActivity() != null) {
                new AliPayHelper.Builder(getActivity()).setPayInfo(alipayInfo).pay();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getView() != null) {
                getView().showPayError("支付异常");
            }
        }
    }

    private void startWxPay(WxPayInfo info) throws Exception {
        // A new IWXAPI is created for each payment, using the appid taken from the server
        // response.
        wxApi = WXAPIFactory.createWXAPI(AndroidUtils.getAppContext(), info.getAppid());
        // Registration, the install check and sending run in this order. Each failure shows its
        // own message and returns, so sendReq is reached only with a registered API and WeChat
        // installed.
        boolean isRegistered = wxApi.registerApp(info.getAppid());
        if (!isRegistered) {
            if (getView() != null) {
                getView().showPayError("微信注册失败");
            }
            return;
        }
        boolean isWxAppInstalled = wxApi.isWXAppInstalled();
        if (!isWxAppInstalled) {
            if (getView() != null) {
                getView().showPayError("没有安装微信");
            }
            return;
        }
        // Each field is copied one-to-one from the server's WxPayInfo, and the package value comes
        // from getPackageX.
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.packageValue = info.getPackageX();
        req.sign = info.getSign();
        boolean isSend = wxApi.sendReq(req);
        // A false return means the request was not handed to WeChat. A true return ends the method
        // with no further view call.
        if (!isSend) {
            if (getView() != null) {
                getView().showPayError("调起微信失败");
            }
        }
    }

}
