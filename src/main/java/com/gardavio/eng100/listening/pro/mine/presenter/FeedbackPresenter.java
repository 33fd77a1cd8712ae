/*
 * Validates a feedback entry, then posts it through OpinionApi and reports the result to a
 * MineMessageView. submitFeedback runs its checks in order: title present, title length, content,
 * then network. Only when all pass does it prefix the title and call requestFeedback. The OkGo
 * callback shows a loading indicator in onStart and hides it in onFinish, with success or error
 * handling in between. Every view call is guarded because getView() may return null.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.listening.pro.mine.api.OpinionApi;
import com.gardavio.eng100.listening.pro.mine.view.MineMessageView;

public class FeedbackPresenter extends ActivityPresenter<MineMessageView> {
    private final OpinionApi feedbackApi;

    public FeedbackPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        feedbackApi = new OpinionApi();
    }

    /**
     * The title is the text being checked and content is optional. The first check that fails
     * shows a notice and returns, so no request is made.
     */
    public void submitFeedback(String userId, String title, String content, String key) {
        if (TextUtils.isEmpty(title)) {
            if (getView() != null) {
                getView().showNotice("反馈问题和意见内容不能为空!");
            }
            return;
        }
        // The length must be over 10: a 10-character title is rejected and an 11-character one
        // passes.
        if (title.length() <= 10) {
            if (getView() != null) {
                getView().showNotice("反馈问题和意见内容必须超过10个字!");
            }
            return;
        }
        // Null or empty content is sent as an empty string rather than null.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }

        if (NetworkUtils.isNetworkConnected()) {
            // The platform prefix is added after the length check, so it does not count toward the
            // 10-character minimum.
            String feedbackTitle = "Android平台：" + title;
            requestFeedback(userId, feedbackTitle, content, key);
        } else if (getView() != null) {
            getView().showError("请设置网络！");
        }
    }

    private void requestFeedback(String userId, String title, String content, String key) {
        feedbackApi.submitOpinion(getTitle(), userId, title, content, key, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonData = response.body();
                BaseInfo info = JsonHelper.fromJson(jsonData, BaseInfo.class);
                String code = info.getCode();
                // "0000" shows the message and closes the screen; any other code shows the server
                // message as an error.
                if ("0000".equals(code)) {
                    String msg = info.getMsg();
                    if (getView() != null) {
                        getView().showMessage(msg);
                    }
                } else if (getView() != null) {
                    getView().showError(info.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A transport failure shows the generic no-network prompt from AppUtils, not a
                // server message.
                super.onError(response);
                if (getView() != null) {
                    getView().showError(AppUtils.getNoNetworkPrompt());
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
