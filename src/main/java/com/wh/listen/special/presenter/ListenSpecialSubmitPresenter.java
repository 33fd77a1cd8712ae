/*
 * Sends a topic's answer result for a course through ResetAnswerRequest.resetAnswer and reports
 * the outcome to a SpecialPlayerCallback. Without a network, the no-network prompt is shown and no
 * request goes out; with one, a "0000" code calls setLoading(true), any other code shows the
 * server message, and a transport error shows a fixed text. The loading indicator is shown when
 * the request starts and hidden when it finishes.
 */
package com.wh.listen.special.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.wh.listen.special.request.ResetAnswerRequest;
import com.wh.listen.special.view.SpecialPlayerCallback;

public class ListenSpecialSubmitPresenter extends ActivityPresenter<SpecialPlayerCallback> {
    private final ResetAnswerRequest request = new ResetAnswerRequest();

    public ListenSpecialSubmitPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Despite its name, this submits the given result through requestSubmit; it only runs when a
     * network is present at the time of the call.
     */
    public void resetAnswer(String topicId, String result, String courseId) {
        Boolean isConnected = NetworkUtils.isNetworkConnected();
        if (isConnected) {
            requestSubmit(topicId, result, courseId);
        } else if (getView() != null) {
            getView().showMessage(AppUtils.getNoNetworkPrompt());
        }
    }

    private void requestSubmit(String topicId, String result, String courseId) {
        request.resetAnswer(getTitle(), topicId, result, courseId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = com.gardavio.eng100.base.utils.JsonHelper.fromJson(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String message = baseInfo.getMsg();
                // Any code other than "0000", including a null one, is a failure; the server's
                // message is then shown instead of calling setLoading.
                if (!"0000".equals(code)) {
                    if (getView() != null) {
                        getView().showMessage(message);
                    }
                } else {
                    if (getView() != null) {
                        getView().setLoading(true);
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
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Fires for transport failures, before onFinish hides the loading indicator.
                    getView().showMessage("访问出错！");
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
