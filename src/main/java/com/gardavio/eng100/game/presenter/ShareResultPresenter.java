/*
 * Presenter that reports a share event to the server through ShareModel and tells ShareResultView
 * whether it was accepted. uploadShareResult checks connectivity, then loadNetShareResult sends
 * the QR code, scene and content together with the user, activity and device codes. The callback
 * shows progress before the request and hides it afterwards. It reports loadSuccess(true) for code
 * "0000", or passes the server message to loadFailure otherwise.
 */
package com.gardavio.eng100.game.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.game.model.ShareModel;
import com.gardavio.eng100.game.view.ShareResultView;

public class ShareResultPresenter extends BasePresenter<ShareResultView> {


    private final ShareModel gameResultModel;

    public ShareResultPresenter(AppCompatActivity activity) {
        super(activity);
        gameResultModel = new ShareModel();
    }


    /**
     * With no network the no-network prompt is shown and nothing is sent.
     */
    public void uploadShareResult(String userCode, String activityCode, String qrCode, String qrScene,String qrContent,String deviceCode) {
        if (NetUtils.isNetworkAvailable()){
            loadNetShareResult(userCode,activityCode,qrCode,qrScene,qrContent,deviceCode);
        }else {
            getView().loadFailure(AppUtils.getNoNetworkPrompt());
        }
    }

    /**
     * The public method's qrContent arrives here as content and is passed on unchanged.
     */
    private void loadNetShareResult(String userCode, String activityCode, String qrCode, String qrScene,String content,String deviceCode) {
        gameResultModel.uploadShareResultInfo(getTag(),userCode,activityCode,qrCode,qrScene,content,deviceCode,new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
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

            @Override
            public void onSuccess(Response<String> response) {
                String resultData = response.body();
                // Returning early when there is no view means the view calls below need no null
                // checks of their own; in that case the response is neither logged nor parsed.
                if (getView() == null) {
                    return;
                }
                try {
                    LogUtils.i("onSuccess",resultData);
                    BaseInfo baseInfo = GsonUtil.json2Bean(resultData,BaseInfo.class);
                    String code = baseInfo.getCode();
                    if ("0000".equals(code)) {
                        // The reply's data field is ignored: only the code decides the outcome,
                        // and success always reports true.
                        getView().loadSuccess(true);
                    }else {
                        String msg = baseInfo.getMsg();
                        getView().loadFailure(msg);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    // Any parse exception is shown as a fixed error message.
                    getView().loadFailure("程序异常");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Request failures show one fixed network message.
                    getView().loadFailure("请检查网络");
                }
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LogUtils.i("缓存成功");
            }
        });
    }



}
