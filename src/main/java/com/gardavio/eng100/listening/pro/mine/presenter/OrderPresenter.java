/*
 * Loads a user's order list and queries the payment status of a single order, passing the results
 * to an OrderView. loadOrders fetches through OrderApi.fetchUserData and hands the raw body to
 * parseOrders. parseOrders unwraps a BaseInfo envelope, parses its data field as OrderInfo and
 * emits the table list to a ProgressObserver bound to the activity. queryPayStatus calls
 * fetchOrderPrice and parses the data field as PayInfo directly in the callback. In both flows a
 * code of "0000" means success, and any other code surfaces the server message.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.bean.OrderInfo;
import com.gardavio.eng100.listening.pro.mine.api.OrderApi;
import com.gardavio.eng100.listening.pro.mine.view.OrderView;

import java.util.List;

public class OrderPresenter extends ActivityPresenter<OrderView> {
    private final OrderApi orderApi;

    public OrderPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        orderApi = new OrderApi();
    }

    /**
     * With no network no request is made, and the view's loadUserInfo is called instead of showing
     * an error.
     */
    public void loadOrders(String userId, String key) {
        if (NetworkUtils.isNetworkConnected()) {
            requestOrders(userId, key);
        } else if (getView() != null) {
            getView().loadUserInfo();
        }
    }

    private void requestOrders(String userId, String key) {
        orderApi.fetchUserData(getTitle(), userId, key, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonData = response.body();
                LevelLogger.info("订单列表:", jsonData);
                // Parsing is handed to parseOrders rather than done inline in the network
                // callback.
                parseOrders(jsonData);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage(AppUtils.getNoNetworkPrompt());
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
     * RxHelper.subscribeActivityUntilDestroy runs the emitter lambda and delivers emitted items to
     * the observer. It is given getActivity(), so the subscription is tied to that activity.
     */
    private void parseOrders(String data) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
            String code = baseInfo.getCode();
            // Only a success code emits anything. The emitted item is the table list, not the
            // OrderInfo, which is why onNext casts to a List.
            if ("0000".equals(code)) {
                String tableJson = baseInfo.getData();
                OrderInfo info = JsonHelper.fromJson(tableJson, OrderInfo.class);
                emitter.onNext(info.getTable());

            } else {
                // On a failure code nothing is emitted, so onNext never runs. The server message
                // goes straight to the view through AndroidUtils.runOnUiThread instead of through
                // the observer.
                String msg = baseInfo.getMsg();
                AndroidUtils.runOnUiThread(() -> {
                    if (getView() != null) {
                        getView().showMessage(msg);
                    }
                });
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object obj) {
                // This unchecked cast relies on the object being the List emitted above.
                List<OrderInfo.TableBean> tables = (List<OrderInfo.TableBean>) obj;
                showOrders(tables);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() != null) {
                    getView().showMessage("解析出错");
                }
            }

            private void showOrders(List<OrderInfo.TableBean> tables) {
                super.onNext(tables);
                if (getView() != null) {
                    getView().showData(tables);
                    // An empty list is still passed to showData and then triggers onRetry; for
                    // example, a user with no orders sees an empty list and the retry state.
                    if (tables.size() == 0) {
                        getView().onRetry();
                    }
                }
            }
        }, getActivity());
    }

    /**
     * mode is not sent with the request; it is handed back unchanged to showPayResult so the view
     * can tell which call a result belongs to. Unlike loadOrders, an offline device gets an error
     * here and the method returns.
     */
    public void queryPayStatus(int mode, String orderId, String userGuid, String userId) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (getView() != null) {
                getView().showError("请连接网络！");
            }
            return;
        }
        orderApi.fetchOrderPrice(getTitle(), orderId, userGuid, userId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonData = response.body();
                LevelLogger.info("订单状态数据:", jsonData);
                BaseInfo baseInfo = JsonHelper.fromJson(jsonData, BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    // PayInfo is parsed synchronously inside the callback, not through RxHelper as
                    // in parseOrders.
                    PayInfo payInfo = JsonHelper.fromJson(data, PayInfo.class);
                    if (getView() != null) {
                        getView().showPayResult(mode, payInfo);
                    }

                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showError(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showError("网络错误");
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
}
