/*
 * Clears a homework answer record on the server and reports the outcome to the attached
 * HomeworkView. The public entry point checks connectivity first. It then hands the work ID, ucode
 * and device token to HomeworkModel along with a StringCallback. That callback shows progress on
 * start, turns the parsed response code into a success or failure call, and hides progress on
 * finish. Every view call is guarded by a null check on getView(), so results that arrive when no
 * view is attached are dropped.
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
import com.wh.listen.special.model.HomeworkModel;
import com.wh.listen.special.view.HomeworkView;

public class HomeworkPresenter extends BasePresenter<HomeworkView> {


    /**
     * One model instance per presenter; each request it sends carries getTag() as its tag.
     */
    private final HomeworkModel homeworkModel;

    public HomeworkPresenter(AppCompatActivity context) {
        super(context);
        this.homeworkModel = new HomeworkModel();
    }


    /**
     * 删除某道题的分数
     */
    public void removeQuestionAnswer(String workID, String ucode, String deviceToken) {
        // Offline, no request is sent, and the view gets the app's no-network prompt through the
        // same failure callback that server errors use.
        if (NetUtils.isNetworkAvailable()) {
            netRemoveQuestionAnswer(workID, ucode, deviceToken);
        } else {
            if (getView() != null) {
                getView().resetHomeworkRecordFailure(AppUtils.getNoNetworkPrompt());
            }
        }

    }

    private void netRemoveQuestionAnswer(String workId, String ucode, String deviceToken) {
        homeworkModel.removeQuestionRecord(getTag(), workId, ucode, deviceToken,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        String body = response.body();
                        // Only the code "0000" counts as success; any other code forwards the
                        // server's msg text to resetHomeworkRecordFailure.
                        BaseInfo info = GsonUtil.json2Bean(body, BaseInfo.class);
                        String code = info.getCode();
                        String msg = info.getMsg();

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
                        super.onError(response);

                        if (getView() != null) {
                            // Transport errors have no parsed body to read a message from, so a
                            // fixed text is shown instead.
                            getView().resetHomeworkRecordFailure("访问出错！");
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // Runs after either onSuccess or onError, closing the progress opened in
                        // onStart.
                        if (getView() != null) {
                            getView().hideProgress();
                        }
                    }
                });
    }
}
