/*
 * Runs the logout request for a LogOutView. It checks connectivity first, then sends the user code
 * and device token through LogOutApi and maps each callback stage onto the view. The loading
 * indicator is shown in onStart and hidden in onFinish. onSuccess parses the BaseInfo reply and
 * reports success only for code "0000". Every view call is skipped when getView() returns null.
 */
package com.gardavio.eng100.listening.pro.settings.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.listening.pro.settings.contract.LogOutView;
import com.gardavio.eng100.listening.pro.settings.request.LogOutApi;

public class LogOutPresenter extends ActivityPresenter<LogOutView> {
    private final LogOutApi logOutApi;

    public LogOutPresenter(AppCompatActivity activity) {
        super(activity);
        logOutApi = new LogOutApi();
    }

    public void logOut(String unCode, String deviceToken) {
        // When offline, the error is reported at once, and neither a request nor the loading state
        // is started.
        if (!NetworkUtils.isNetworkConnected()) {
            if (getView() != null) {
                getView().showLogOutError(AppUtils.getNoNetworkPrompt());
            }
            return;
        }

        logOutApi.logOut(getTitle(), unCode, deviceToken, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo info = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = info.getCode();
                String message = info.getMsg();
                // Any other code goes to showLogOutError with the server's message, and so does a
                // null code, since "0000".equals(null) is false.
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showLogOutSuccess(message);
                    }
                } else {
                    if (getView() != null) {
                        getView().showLogOutError(message);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Transport failures show a fixed network prompt, because no reply body was
                    // parsed to supply a message.
                    getView().showLogOutError("请检查网络！");
                }
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after either onSuccess or onError, so the loading indicator
                // is hidden on both paths.
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }
}
