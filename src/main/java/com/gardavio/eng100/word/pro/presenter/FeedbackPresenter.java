/*
 * Sends a word error report to the server through PostErrorApi and reports the outcome to the
 * attached view. A missing network stops the call before any request and shows the network
 * message. Otherwise the StringCallback shows loading on start and hides it on finish, whatever
 * the result. A reply code of "0000" routes the server message to showSpeechError, any other code
 * to showSpeechResult.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.word.pro.api.PostErrorApi;
import com.gardavio.eng100.word.pro.view.WordSpeechView;

public class FeedbackPresenter extends ActivityPresenter<WordSpeechView> {

    private final PostErrorApi model = new PostErrorApi();

    public FeedbackPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * The network check returns early, so none of the callbacks run and the loading indicator is
     * never shown.
     */
    public void submitFeedback(String mUserCode, String wordID, int type, String option, String feedback, String contact) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (getView() != null) {
                getView().showSpeechResult("请检查网络！");
            }
            return;
        }

        model.postWordError(getTitle(), mUserCode, type, option, feedback, contact, wordID, new StringCallback() {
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
                String msg = info.getMsg();
                // The string comparison is written as "0000".equals(code), so a null code falls
                // into the else branch rather than throwing. The server message then goes to
                // showSpeechResult.
                if ("0000".equals(code)) {
                    //提交成功
                    if (getView() != null) {
                        getView().showSpeechError(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showSpeechResult(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showSpeechResult("请检查网络！");
                }
            }

            // onFinish runs after success or error, so hideLoading always balances the showLoading
            // from onStart.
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
