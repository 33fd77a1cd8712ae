/*
 * Runs two homework requests through HomeworkModel: one resets a question-and-answer record and
 * one fetches a stored answer. Each public method checks network availability first; when offline
 * it reports failure to the view and never calls the model. The request callbacks show progress on
 * start and hide it on finish. They parse the body as BaseInfo and branch on code "0000" to the
 * view's success or failure method. Every view call is guarded by a null check, because a response
 * can arrive after the view is gone.
 */
package com.wh.listen.talk.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.IOUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.wh.listen.talk.pro.model.HomeworkModel;
import com.wh.listen.talk.pro.view.HomeworkView;

import java.io.File;
import java.util.Map;

public class HomeworkPresenter extends BasePresenter<HomeworkView> {
    private final HomeworkModel homeworkModel = new HomeworkModel();

    public HomeworkPresenter(AppCompatActivity v) {
        super(v);
    }

    /**
     * 重置问答记录
     *
     * @param workID
     * @param ucode
     */
    public void removeQuestionAnswer(String workID, String ucode, String deviceToken) {
        // When offline only the failure callback fires; showProgress and hideProgress are not
        // called, since no request starts.
        if (NetUtils.isNetworkAvailable()) {
            netRemoveQuestionAnswer(workID, ucode, deviceToken);
        } else if (getView() != null) {
            getView().resetHomeworkRecordFailure("请检查网络！");
        }
    }

    private void netRemoveQuestionAnswer(String workId, String ucode, String deviceToken) {
        // OkGo calls onStart, then onSuccess or onError, then onFinish, so the progress shown in
        // onStart is hidden in onFinish whichever way the request ends.
        homeworkModel.removeQuestionRecord(getTag(), workId, ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // Success is decided by the BaseInfo code, not the HTTP status: a reply reaching
                // onSuccess with any code other than "0000" takes the failure path with the
                // server's msg.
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
                super.onError(response);
                if (getView() != null) {
                    // Transport errors get a fixed prompt, distinct from the server msg used for
                    // non-"0000" codes.
                    getView().resetHomeworkRecordFailure("访问出错！");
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

    /**
     * 访问服务器
     *
     * @param ucode
     * @param answerCode
     */
    public void getAnswerInfo(String ucode, String answerCode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            netGetAnswerInfo(ucode, answerCode, deviceToken);
        } else if (getView() != null) {
            getView().getAnswerInfoFailure("请检查网络！");
        }
    }

    private void netGetAnswerInfo(String ucode, final String answerCode, String deviceToken) {
        homeworkModel.getAnswerInfo(getTag(), ucode, answerCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // The raw body is written to TalkAnswerInfo.txt under the app's private files
                // directory before it is parsed, so it is written for failure codes too. The path is
                // that directory + separator + "com.gardavio.eng100.listening/TalkAnswerInfo.txt".
                IOUtils.toWrite(AndroidUtils.getAppContext().getFilesDir().getAbsolutePath().concat(File.separator)
                        .concat("com.gardavio.eng100.listening/").concat("TalkAnswerInfo.txt"), body);
                BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    // The data is parsed only when a view is attached, so a reply arriving after
                    // the view is gone skips parsing.
                    if (getView() != null) {
                        String data = baseInfo.getData();
                        // The data field is itself a JSON string; it is read as a flat String map,
                        // and any of the four keys absent from the map comes back as null.
                        Map<String, String> stringMap = GsonUtil.json2Map(data);
                        String answerInfo = stringMap.get("AnswerInfo");
                        String answerDate = stringMap.get("AnswerDate");
                        String questionAudioPath = stringMap.get("QuestionAudioPath");
                        String configFileName = stringMap.get("ConfigFileName");
                        // Only AnswerInfo is passed through StringUtils.decode; the date, audio
                        // path and config file name go to the view as received.
                        answerInfo = StringUtils.decode(answerInfo);

                        getView().getAnswerInfoSuccess(answerInfo, answerDate, questionAudioPath, configFileName);
                    }
                } else {
                    if (getView() != null) {
                        getView().getAnswerInfoFailure(msg);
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
                    getView().getAnswerInfoFailure("访问失败！");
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
