/*
 * Loads one homework item for a HomeworkSubmitView, choosing the bean type to parse it into from
 * the response's WorkType and IsPay fields. It also sends answers back through submitAnswer. The
 * constructor configures the shared OkDownload singleton. loadHomework checks connectivity before
 * anything is sent. The callback in requestHomework shows loading, then passes either the parsed
 * bean to showSubmitResult or an error to showSubmitError, and hides loading in onFinish.
 */
package com.gardavio.eng100.listening.pro.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listening.bean.HomeworkFullmarkQuestionInfo;
import com.gardavio.eng100.listening.bean.HomeworkListenSpeakInfo;
import com.gardavio.eng100.listening.bean.HomeworkListenTalkInfo;
import com.gardavio.eng100.listening.bean.HomeworkQuestionInfo;
import com.gardavio.eng100.listening.bean.HomeworkSpecialInfo;
import com.gardavio.eng100.listening.bean.ListenTestPayInfo;
import com.gardavio.eng100.listening.pro.homework.api.HomeworkApi;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkSubmitView;
import com.gardavio.eng100.listentest.pro.sample.api.QuestionPaperApi;

import java.util.Map;

public class HomeworkDetailPresenter extends ActivityPresenter<HomeworkSubmitView>{

    private final HomeworkApi homeworkApi = new HomeworkApi();
    private final QuestionPaperApi sampleApi = new QuestionPaperApi();
    private HomeworkQuestionInfo questionInfo;

    public HomeworkDetailPresenter(AppCompatActivity appCompatActivity){
        super(appCompatActivity);

        // OkDownload is a process-wide singleton, so this pool size of 3 applies to every download
        // in the app. It is set again, and the saved tasks are restored again, each time a
        // presenter is constructed.
        OkDownload.getInstance()
                .getThreadPool()
                .setCorePoolSize(3);//设置并发下载个数

        // 恢复数据库中保存的下载任务
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }

    /**
     * When offline, the no-network prompt goes through showSubmitError and no request is made.
     */
    public void loadHomework(String questionId, String userId, String state) {
        if (NetworkUtils.isNetworkConnected()) {

            requestHomework(questionId, userId, state);
        } else {
            if (getView() != null) {
                getView().showSubmitError(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void requestHomework(String questionId, String userId, String state) {
        homeworkApi.getQuestionInfo(getTitle(), questionId, userId, state, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // A response that isSuccessful() does not accept shows the generic busy prompt
                // without being parsed.
                if (response.isSuccessful()) {
                    String body = response.body();
                    // Any exception thrown while parsing is caught and shown as the generic busy
                    // prompt, including a null BaseInfo or a null data map being used; onFinish
                    // still hides loading.
                    try {
                        BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        String data = baseInfo.getData();
                        if ("0000".equals(code)) {
                            Map<String, String> map = JsonHelper.jsonToMap(data);

                            String questionType = map.get("WorkType");
                            String isPay = map.get("IsPay");
                            // The Data value is URL-decoded before it is parsed as JSON.
                            String infoStr = map.get("Data");
                            String questionInfoStr = TextFormatUtils.decodeUrl(infoStr);
                            // 按作业类型解析数据
                            if (getView() != null) {
                                // WorkType "1" or "2" parses into ListenTestPayInfo when IsPay is
                                // "0", and into HomeworkQuestionInfo otherwise, including when
                                // IsPay is missing. "3" to "5" give HomeworkSpecialInfo, "6" to
                                // "8" HomeworkListenTalkInfo, "10" HomeworkListenSpeakInfo, and
                                // "11" to "14" HomeworkFullmarkQuestionInfo. For example, WorkType
                                // "2" with IsPay "1" gives a HomeworkQuestionInfo. Any other
                                // WorkType, such as "9" or "15", calls no view method.
                                if ("1".equals(questionType) || "2".equals(questionType)) {
                                    if ("0".equals(isPay)) {
                                        ListenTestPayInfo payInfo = JsonHelper.fromJson(questionInfoStr, ListenTestPayInfo.class);
                                        // WorkType and IsPay are passed on unchanged, so the view
                                        // receives the same strings that chose the bean type.
                                        getView().showSubmitResult(questionType, isPay, payInfo);
                                    } else {
                                        final HomeworkQuestionInfo questionBean = JsonHelper.fromJson(questionInfoStr, HomeworkQuestionInfo.class);
                                        getView().showSubmitResult(questionType, isPay, questionBean);
                                    }
                                } else if ("3".equals(questionType) || "4".equals(questionType) || "5".equals(questionType)) {
                                    HomeworkSpecialInfo info = JsonHelper.fromJson(questionInfoStr, HomeworkSpecialInfo.class);
                                    getView().showSubmitResult(questionType, isPay, info);
                                } else if ("6".equals(questionType) || "7".equals(questionType) || "8".equals(questionType)) {
                                    HomeworkListenTalkInfo info = JsonHelper.fromJson(questionInfoStr, HomeworkListenTalkInfo.class);
                                    getView().showSubmitResult(questionType, isPay, info);
                                } else if ("10".equals(questionType)) {
                                    HomeworkListenSpeakInfo info = JsonHelper.fromJson(questionInfoStr, HomeworkListenSpeakInfo.class);
                                    getView().showSubmitResult(questionType, isPay, info);
                                } else if ("11".equals(questionType) || "12".equals(questionType) || "13".equals(questionType)
                                        || "14".equals(questionType)) {
                                    HomeworkFullmarkQuestionInfo info = JsonHelper.fromJson(questionInfoStr, HomeworkFullmarkQuestionInfo.class);
                                    getView().showSubmitResult(questionType, isPay, info);
                                } else if ("15".equals(questionType)) {

                                }
                            }
                        } else {
                            if (getView() != null) {
                                getView().showSubmitError(msg);
                            }
                        }
                    } catch (Exception e) {
                        if (getView() != null) {
                            getView().showSubmitError("系统繁忙，请稍后重试！");
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().showSubmitError("系统繁忙，请稍后重试！");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network and HTTP errors show a fixed prompt through showSubmitError, and
                // onFinish then hides loading.
                super.onError(response);
                if (getView() != null) {
                    getView().showSubmitError("加载错误!");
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

    /**
     * Unlike loadHomework, this sends without a connectivity check and without showing or hiding
     * loading. questionType is never sent to the server; it is read only inside the callback.
     */
    public void submitAnswer(String submitData, String questionType, String questionId, String userId) {
        homeworkApi.getQuestionData(getTitle(), questionId, userId, submitData, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String decryptedJson = response.body();
                BaseInfo base = JsonHelper.fromJson(decryptedJson, BaseInfo.class);
                String code = base.getCode();
                if ("0000".equals(code)) {
                    if (!"1".equals(questionType)) {
                        if ("2".equals(questionType)) {
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }
}
