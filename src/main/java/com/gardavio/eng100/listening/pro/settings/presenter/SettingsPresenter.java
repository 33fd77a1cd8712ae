/*
 * Runs account cancellation for a SettingsView: cancelAccount checks connectivity, then drives
 * SettingsModel and maps its OkGo callbacks onto the view. OkGo calls onStart, then onSuccess or
 * onError, then onFinish, so the progress shown at the start is hidden on both outcomes. Every
 * view call is guarded because getView() may return null once the view is gone.
 */
package com.gardavio.eng100.listening.pro.settings.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.listening.pro.settings.mode.SettingsModel;
import com.gardavio.eng100.listening.pro.settings.view.SettingsView;

public class SettingsPresenter extends BasePresenter<SettingsView> {
    private final SettingsModel settingsModel = new SettingsModel();
    public SettingsPresenter(AppCompatActivity context) {
        super(context);
    }

    public void cancelAccount(String userCode,String devicetoken){
        // Offline, no request is sent and the failure callback gets the shared no-network prompt;
        // showProgress is never called on this path.
        if (!NetUtils.isNetworkAvailable()){
            if (getView() !=null){
                getView().onCancelAccountFailure(AppUtils.getNoNetworkPrompt());
            }

        }else {
            settingsModel.cancelAccount(getTag(), userCode, devicetoken, new StringCallback() {
                @Override
                public void onStart(Request<String, ? extends Request> request) {
                    super.onStart(request);
                    if (getView() !=null){
                        getView().showProgress();
                    }
                }

                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    // The body is read as BaseInfo, and only code "0000" counts as success. The
                    // server's msg goes to the view on either branch, so any other code, such as
                    // "1001", reports failure with that msg.
                    BaseInfo baseInfo = GsonUtil.json2Bean(json, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();

                    if ("0000".equals(code)){
                        if (getView() !=null){
                            getView().onCancelAccountSuccess(msg);
                        }
                        
                    }else {
                        if (getView() !=null){
                            getView().onCancelAccountFailure(msg);
                        }

                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (getView() !=null){
                        // Transport errors get a fixed prompt rather than a server message.
                        getView().onCancelAccountFailure("请检查网络！");
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (getView() !=null){
                        getView().hideProgress();
                    }

                }
            });

        }

    }
}
