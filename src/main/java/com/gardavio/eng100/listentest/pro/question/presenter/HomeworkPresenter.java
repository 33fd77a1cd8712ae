/*
 * Asks the server, through HomeworkModel, to remove a stored answer record for one work ID and
 * user code, and reports the outcome to the attached HomeworkView. The public entry point checks
 * connectivity before it sends any request. The request callback then calls the view in order:
 * showProgress, then a success or failure call, then hideProgress. Every view call is guarded by a
 * null check because the view can be gone by the time a callback runs.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.listentest.pro.question.model.HomeworkModel;
import com.gardavio.eng100.listentest.pro.question.view.HomeworkView;

public class HomeworkPresenter extends BasePresenter<HomeworkView> {

    /**
     * Created once per presenter and reused for every removal request.
     */
    private final HomeworkModel homeworkModel;

    public HomeworkPresenter(AppCompatActivity context) {
        super(context);
        homeworkModel = new HomeworkModel();
    }

    public void removeQuestionAnswer(String workID, String ucode, String deviceToken) {
        // With no network no request is sent, and the view gets the app's standard no-network
        // prompt as a failure without any progress indicator.
        if (NetUtils.isNetworkAvailable()) {
            netRemoveQuestionAnswer(workID, ucode, deviceToken);
        } else {
            if (getView() != null) {
                getView().resetHomeworkRecordFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void netRemoveQuestionAnswer(String workId, String ucode, String deviceToken) {
        homeworkModel.removeQuestionRecord(getTag(), workId, ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // The body is parsed into BaseInfo. Only code "0000" counts as success; any other
                // code passes the server's msg to the view as the failure text.
                BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().resetHomeworkRecordSuccess(true);
                    }
                } else {
                    if (getView() != null) {
                        getView().resetHomeworkRecordFailure(msg);
                    }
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
            public void onError(Response<String> response) {
                // Transport or HTTP failures show a fixed message rather than anything taken from
                // the response.
                super.onError(response);
                if (getView() != null) {
                    getView().resetHomeworkRecordFailure("访问出错！");
                }
            }

            @Override
            public void onFinish() {
                // Paired with onStart so the progress indicator is hidden once the request ends,
                // whichever way it ended.
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }

}
