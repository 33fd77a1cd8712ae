/*
 * Asks the server to reset a topic's answer and reports the outcome to a SpecialOptionListener.
 * Without a network, the no-network prompt goes to onAnswerChanged and no request is made.
 * Otherwise, the response's code decides between showing the server message and calling
 * setRecording(true), while the loading indicator spans the request.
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
import com.wh.listen.special.request.ListenSpecialRequest;
import com.wh.listen.special.view.SpecialOptionListener;

public class ListenSpecialResetPresenter extends ActivityPresenter<SpecialOptionListener> {

    private final ListenSpecialRequest request = new ListenSpecialRequest();

    public ListenSpecialResetPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void resetAnswer(String topicId, String props, String topicType) {
        // Each call checks the network again; nothing about connectivity is kept between calls.
        Boolean isConnected = NetworkUtils.isNetworkConnected();
        if (isConnected) {
            requestReset(topicId, props, topicType);
        } else if (getView() != null) {
            getView().onAnswerChanged(AppUtils.getNoNetworkPrompt());
        }
    }

    private void requestReset(String topicId, String props, String topicType) {
        request.resetAnswerQuestion(getTitle(), topicId, props, topicType, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = com.gardavio.eng100.base.utils.JsonHelper.fromJson(body, BaseInfo.class);
                String message = baseInfo.getMsg();
                String code = baseInfo.getCode();
                // "0000" is the only code treated as success; any other code, including a null
                // one, sends the server's message to onAnswerChanged.
                if (!"0000".equals(code)) {
                    if (getView() != null) {
                        getView().onAnswerChanged(message);
                    }
                } else {
                    if (getView() != null) {
                        getView().setRecording(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // A transport failure shows a fixed prompt rather than the server message,
                    // since no response body is parsed on this path.
                    getView().onAnswerChanged("请检查网络");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // showLoading here and hideLoading in onFinish bracket the request, so the
                // indicator is cleared on both success and error.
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
