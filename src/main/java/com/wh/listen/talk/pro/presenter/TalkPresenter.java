/*
 * Presenter for the answer screen that makes two HomeWorkApi requests, each sent only when the
 * network is connected. submit resets the stored answer for an exam item and, on success, switches
 * the view into recording. fetch loads the saved answer, keeps the raw response in a local text
 * file, and hands the decoded answer fields to the view. Both requests show loading when they
 * start and hide it when they finish. Messages reach the view through onPlayStart for submit and
 * through onPlayStop for fetch.
 */
package com.wh.listen.talk.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.TextFileHelper;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.wh.listen.talk.pro.api.HomeWorkApi;
import com.wh.listen.talk.pro.view.ListenTalkEventView;

import java.io.File;
import java.util.Map;

public class TalkPresenter extends ActivityPresenter<ListenTalkEventView> {
    /**
     * API client shared by the reset and fetch requests.
     */
    private final HomeWorkApi talkModel = new HomeWorkApi();

    public TalkPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * With no network, nothing is sent and the hint goes through onPlayStart.
     */
    public void submit(String examId, String qCode, String eCode) {
        if (NetworkUtils.isNetworkConnected()) {
            doSubmit(examId, qCode, eCode);
        } else {
            if (getView() != null) {
                getView().onPlayStart("请检查网络！");
            }
        }
    }

    private void doSubmit(String examId, String qCode, String eCode) {
        talkModel.resetAnswer(getTitle(), examId, qCode, eCode, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // "0000" is the success code, and only then is recording turned on.
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().setRecording(true);
                    }
                } else {
                    if (getView() != null) {
                        // Server-side failures show the server's own msg, while transport errors
                        // show a fixed hint.
                        getView().onPlayStart(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().onPlayStart("访问出错！");
                }
            }

            @Override
            public void onFinish() {
                // OkGo calls onFinish after either onSuccess or onError, so loading is hidden on
                // both paths.
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * With no network, nothing is sent and the hint goes through onPlayStop.
     */
    public void fetch(String examId, String qCode, String eCode) {
        if (NetworkUtils.isNetworkConnected()) {
            doFetch(examId, qCode, eCode);
        } else {
            if (getView() != null) {
                getView().onPlayStop("请检查网络！");
            }
        }
    }

    private void doFetch(String examId, String qCode, String eCode) {
        talkModel.getAnswerInfo(getTitle(), examId, qCode, eCode, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                final String json = response.body();
                // The response file sits in a fixed folder under the app's internal files
                // directory and is overwritten by each fetch.
                final String recordPath = AndroidUtils.getAppContext().getFilesDir().getAbsolutePath().concat(File.separator)
                        .concat("com.gardavio.eng100.listening/").concat("TalkAnswerInfo.txt");

                // The raw body is saved in GBK before its code is checked, so even failed
                // responses are kept on disk.
                TextFileHelper.writeGbkFile(recordPath, json);

                BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        // The data field is turned into a map only while a view is attached. A
                        // missing key gives null for that field.
                        Map<String, String> resultMap = JsonHelper.jsonToMap(baseInfo.getData());
                        String answerInfo = resultMap.get("AnswerInfo");
                        String answerDate = resultMap.get("AnswerDate");
                        String tmpAudioPath = resultMap.get("QuestionAudioPath");
                        String tmpFileName = resultMap.get("ConfigFileName");

                        // AnswerInfo arrives URL-encoded and is decoded before reaching the view,
                        // while the date, audio path and config file name are passed unchanged.
                        answerInfo = TextFormatUtils.decodeUrl(answerInfo);
                        getView().onRecordSaved(answerInfo, answerDate, tmpAudioPath, tmpFileName);
                    }
                } else {
                    if (getView() != null) {
                        getView().onPlayStop(msg);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // Transport failures reach the view through onPlayStop with a fixed message.
                    getView().onPlayStop("访问失败！");
                }
            }
        });
    }

}
