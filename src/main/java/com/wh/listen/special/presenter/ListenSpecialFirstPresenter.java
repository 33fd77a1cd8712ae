/*
 * Resets a user's answer record for one unit on the server and reports the outcome to
 * ListenSpecialFirstView. resetAnswerNetWork checks connectivity first. If offline, it reports the
 * no-network prompt as a failure; otherwise it sends the request through ListenSpecialModel. The
 * callback shows progress around the request and turns the response code into a success or failure
 * call. Every view call first checks that getView() is not null.
 */
package com.wh.listen.special.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.wh.listen.special.model.ListenSpecialModel;
import com.wh.listen.special.view.ListenSpecialFirstView;

public class ListenSpecialFirstPresenter extends BasePresenter<ListenSpecialFirstView> {


    private final ListenSpecialModel listenSpecialModel;

    public ListenSpecialFirstPresenter(AppCompatActivity context) {
        super(context);
        this.listenSpecialModel = new ListenSpecialModel();
    }

    public void resetAnswerNetWork(String unitCode, String userCode, String devicetoken) {
        // Offline, nothing is sent, and the same failure callback carries the app's no-network
        // prompt.
        if (NetUtils.isNetworkAvailable()) {
            resetAnswer(unitCode, userCode, devicetoken);
        } else {
            if (getView() != null) {
                getView().resetAnswerRecordFailure(AppUtils.getNoNetworkPrompt());
            }

        }
    }

    private void resetAnswer(String unitCode, String userCode, String deviceToken) {
        listenSpecialModel.resetAnswer(getTag(), unitCode, userCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo info = GsonUtil.json2Bean(body, BaseInfo.class);

                String msg = info.getMsg();
                String code = info.getCode();
                // Only the code "0000" means success; any other code passes the server's msg to
                // resetAnswerRecordFailure.
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().resetAnswerRecordSuccess(true);
                    }

                } else {
                    if (getView() != null) {
                        getView().resetAnswerRecordFailure(msg);
                    }

                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Transport errors have no server message, so a fixed check-network prompt is
                    // shown.
                    getView().resetAnswerRecordFailure("请检查网络");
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
                // Called after either onSuccess or onError, closing the progress shown in onStart.
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();

                }
            }
        });
    }
}
