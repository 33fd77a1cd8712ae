/*
 * Backs a dictionary purchase screen. It reads a dictionary's paid flag and book code from the
 * local database, checks an activation code with the server, fetches price and coupon data, and
 * submits an order that it hands to Alipay or WeChat Pay. Each server call goes through OrderApi
 * with a StringCallback that brackets the request with loading on the view and maps the JSON Code
 * field to view methods, where "0000" means success. startPay needs a PayInfo, such as the one
 * fetchPayInfo delivers to showPayInfo. Every view call is skipped while no view is attached.
 */
package com.gardavio.eng100.word.pro.presenter;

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
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.pro.api.OrderApi;
import com.gardavio.eng100.word.pro.view.DictionaryView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

/**
 * 支付及字典信息查询
 */

public class PayPresenter extends ActivityPresenter<DictionaryView> {

    /**
     * Single client shared by the activation, pay-info and order requests.
     */
    private OrderApi orderApi = new OrderApi();

    /**
     * Created for each WeChat payment with the app id from the order reply, and kept until the
     * next payment replaces it.
     */
    private IWXAPI wxApi;

    public PayPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * 根据字典的CourseUseID查询字典的信息
     *
     * @param courseUseID 字典id
     */
    public void queryDictionaryInfo(String courseUseID) {
        // The two DAO lookups run on the io scheduler and the result arrives on the main thread.
        // Any exception goes to onError, which only prints it, so the view shows nothing when a
        // lookup fails.
        Observable.create(new ObservableOnSubscribe<DictionaryInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DictionaryInfo> emitter) {
                try {
                    LocalDbDao dao = new LocalDbDao(AndroidUtils.getAppContext());
                    String isPayWord = dao.getIsPayWord(courseUseID);
                    String bookCode = dao.getWordUserBookCode(courseUseID);
                    LevelLogger.info("BookCode:" + bookCode + ",isPayword:" + isPayWord);

                    DictionaryInfo info = new DictionaryInfo();
                    info.setIsPay(isPayWord);
                    info.setBookCode(bookCode);

                    emitter.onNext(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver<DictionaryInfo>() {
                    @Override
                    public void onNext(DictionaryInfo dictionaryInfo) {
                        if (getView() != null) {
                            getView().showDictionary(dictionaryInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * 验证激活码
     *
     * @param userCode      用户id
     * @param beginPayWord  字典
     * @param payword       激活码
     * @param devicetokenID 设备号
     */
    public void checkPayCode(String userCode, String beginPayWord, String payword, String devicetokenID) {
        if (NetworkUtils.isNetworkConnected()) {
            requestPayCode(userCode, beginPayWord, payword, devicetokenID);
        } else {
            if (getView() != null) {
                getView().showWarning("请检查网络");
            }
        }
    }

    private void requestPayCode(String userCode, String beginPayWord, String payword, String devicetokenID) {
        // The server message in Msg is shown as the dictionary name on success and as the error
        // text otherwise.
        orderApi.activateBook(getTitle(), userCode, beginPayWord, payword, devicetokenID, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info(response.body());

                // The body is read as a flat string map. A missing Code gives null, which falls
                // into the error branch. On "0000" the activation code is stored locally with flag
                // "1" before the view is updated.
                Map<String, String> map = JsonHelper.jsonToMap(response.body());
                String result = map.get("Code");
                String msg = map.get("Msg");

                if ("0000".equals(result)) {
                    new LocalDataUpdater(getActivity()).setPayWordFlag(payword, "1");

                    if (getView() != null) {
                        getView().showDictionaryName(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showDictionaryError(msg);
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

            @Override
            public void onError(Response<String> response) {
                // Transport failures show a fixed network-error text instead of a server message.
                super.onError(response);
                if (getView() != null) {
                    getView().showDictionaryError("网络异常");
                }
            }
        });
    }

    /**
     * 获取支付信息，优惠券等
     *
     * @param userCode      用户id
     * @param beginPayword  字典
     * @param devicetokenID 设备号
     */
    public void fetchPayInfo(String userCode, String beginPayword, String devicetokenID) {
        if (NetworkUtils.isNetworkConnected()) {
            requestPayInfo(userCode, beginPayword, devicetokenID);
        } else {
            if (getView() != null) {
                getView().showWarning("请检查网络");
            }
        }
    }

    /**
     * 提交订单，开始支付
     *
     * @param userCode      用户id
     * @param beginPayword  字典
     * @param payInfo       支付信息
     * @param buyType       支付方式：1 支付宝 2 微信
     * @param devicetokenID 设备号
     */
    public void startPay(String userCode, String beginPayword, PayInfo payInfo, String buyType, String devicetokenID) {
        // Offline errors here go through showPayError, unlike the warnings used for the other
        // requests.
        if (NetworkUtils.isNetworkConnected()) {
            requestPayment(userCode, beginPayword, payInfo, buyType, devicetokenID);
        } else {
            if (getView() != null) {
                getView().showPayError("请检查网络");
            }
        }
    }

    private void requestPayInfo(String userCode, String beginPayword, String devicetokenID) {
        orderApi.getPayInfo(getTitle(), userCode, beginPayword, devicetokenID, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info(response.body());
                // The reply is an envelope whose Data field holds another JSON string, so it is
                // parsed twice: first into BaseInfo, then Data into PayInfo. A code other than
                // "0000" shows the server message as a warning.
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String message = baseInfo.getMsg();

                if ("0000".equals(code)) {
                    PayInfo payInfo = JsonHelper.fromJson(baseInfo.getData(), PayInfo.class);
                    if (getView() != null) {
                        getView().showPayInfo(payInfo);
                    }
                } else {
                    if (getView() != null) {
                        getView().showWarning(message);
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

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showWarning("网络异常");
                }
            }
        });
    }

    private void requestPayment(String userCode, String beginPayword, PayInfo payInfo, String buyType, String devicetokenID) {
        // Every amount and coupon field comes from payInfo, so payInfo must not be null.
        orderApi.saveOrder(getTitle(), userCode, beginPayword, payInfo.getPrice(), payInfo.getPayPrice(), payInfo.getUserCouponID(), payInfo.getCouponID(), payInfo.getCouponValue(), buyType, devicetokenID, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info(response.body());

                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                // Example: code "0000" with buyType "2" parses Data into WxPayInfo and launches
                // WeChat. With "1" it launches Alipay. With "4" no app opens, and the code and
                // message go to showPayResult. A "0000" reply with any other buyType does nothing.
                // Code "1000" also goes to showPayResult, and every other code shows the message
                // as a pay error.
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    if ("1".equals(buyType)) {
                        AliPayInfo aliPayInfo = JsonHelper.fromJson(data, AliPayInfo.class);
                        startAliPay(aliPayInfo);
                    } else if ("2".equals(buyType)) {
                        // Parse or SDK exceptions in the WeChat path become a generic pay error.
                        // The Alipay path handles its own exceptions inside startAliPay.
                        try {
                            WxPayInfo wxPayInfo = JsonHelper.fromJson(data, WxPayInfo.class);
                            startWxPay(wxPayInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getView() != null) {
                                getView().showPayError("支付异常");
                            }
                        }
                    } else if ("4".equals(buyType)) {
                        String message = baseInfo.getMsg();
                        if (getView() != null) {
                            getView().showPayResult(code, message);
                        }
                    }
                } else if ("1000".equals(code)) {
                    String message = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showPayResult(code, message);
                    }
                } else {
                    String message = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showPayError(message);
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

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showPayError("网络异常");
                }
            }
        });
    }

    private void startAliPay(AliPayInfo aliPayInfo) {
        try {
            // Skipped when no activity is available. Exceptions are only printed, so the view is
            // not told if Alipay fails to start.
            if (getActivity() != null) {
                new com.gardavio.eng100.base.utils.pay.alipay.helper.AliPayHelper(getActivity()).setPayInfo(aliPayInfo).pay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWxPay(WxPayInfo wxPayInfo) throws Exception {
        // The client is built with the app id from the order reply. A failed registration or a
        // missing WeChat app ends the method with its own pay error before any request is built.
        wxApi = WXAPIFactory.createWXAPI(AndroidUtils.getAppContext(), wxPayInfo.getAppid());

        if (!wxApi.registerApp(wxPayInfo.getAppid())) {
            if (getView() != null) {
                getView().showPayError("微信注册失败");
            }
            return;
        }

        if (!wxApi.isWXAppInstalled()) {
            if (getView() != null) {
                getView().showPayError("没有安装微信");
            }
            return;
        }

        // Each request field is copied from the matching field of the server reply; packageValue
        // comes from getPackageX.
        PayReq req = new PayReq();
        req.appId = wxPayInfo.getAppid();
        req.partnerId = wxPayInfo.getPartnerid();
        req.prepayId = wxPayInfo.getPrepayid();
        req.nonceStr = wxPayInfo.getNoncestr();
        req.timeStamp = wxPayInfo.getTimestamp();
        req.packageValue = wxPayInfo.getPackageX();
        req.sign = wxPayInfo.getSign();
        // true only means the request was handed to WeChat. Nothing reaches the view on success
        // here, only a failure to send.
        boolean isSuccess = wxApi.sendReq(req);

        if (!isSuccess) {
            if (getView() != null) {
                getView().showPayError("调起微信失败");
            }
        }
    }
}
