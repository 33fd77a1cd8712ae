/*
 * Validates feedback text and submits it through SuggestModel, reporting each outcome to an
 * UploadSuggestView. getData rejects empty or short content, turns a missing contact into an empty
 * string, checks the network, then passes the content with a platform prefix to uploadSuggest. The
 * OkGo callback shows progress when the request starts and hides it when it finishes, and it
 * parses the response body into BaseInfo to choose a success or failure message. Every view call
 * is skipped when getView() returns null.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.listening.pro.mine.model.SuggestModel;
import com.gardavio.eng100.listening.pro.mine.view.UploadSuggestView;

/**
 * 建议反馈
 */
public class SuggestPresenter extends BasePresenter<UploadSuggestView> {

    /**
     * One model instance serves every upload this presenter makes.
     */
    private final SuggestModel suggestModel = new SuggestModel();

    public SuggestPresenter(AppCompatActivity context) {
        super(context);
    }

    public void getData(String uCode, String content, String linkWay, String deviceToken) {
        // Emptiness is checked before length, so null content gets the empty message instead of a
        // length call.
        if (TextUtils.isEmpty(content)) {
            if (getView() != null) {
                getView().SuggestContentFailure("反馈问题和意见内容不能为空!");
            }
        } else if (content.length() <= 10) {
            // Exactly 10 characters is rejected and 11 passes, counted on the raw text before any
            // prefix.
            if (getView() != null) {
                getView().SuggestContentFailure("反馈问题和意见内容必须超过10个字!");
            }
        } else {
            // A null or empty contact becomes "", so the model never receives null for linkWay.
            if (TextUtils.isEmpty(linkWay)) linkWay = "";

            if (NetUtils.isNetworkAvailable()) {
                // The platform prefix is added only after validation, so it never helps content
                // pass the length check.
                uploadSuggest(uCode, "Android平台：" + content, linkWay, deviceToken);
            } else {
                if (getView() != null) {
                    getView().onFailure("请设置网络！");
                }
            }
        }
    }


    /**
     * 意见反馈
     *
     * @param uCode
     * @param content
     * @param linkWay
     * @param deviceToken
     */
    private void uploadSuggest(String uCode, String content, String linkWay, String deviceToken) {
        suggestModel.uploadSuggest(getTag(), uCode, content, linkWay, deviceToken, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                String code = baseInfo.getCode();
                // A "0000" code reaches the view as a success; any other code reaches it as a
                // failure with the server message, and onFinish still hides the progress.
                if ("0000".equals(code)) {
                    String msg = baseInfo.getMsg();
                    {
                        if (getView() != null) {
                            getView().onSuccess(msg);
                        }
                    }
                } else if (getView() != null) {
                    getView().onFailure(baseInfo.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Any transport error shows the same generic network prompt, whatever the
                    // response holds.
                    getView().onFailure(AppUtils.getNoNetworkPrompt());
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
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }


}
