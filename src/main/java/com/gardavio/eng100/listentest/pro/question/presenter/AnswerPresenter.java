/*
 * Sends a student's answer submission and fetches a stored answer through a shared
 * HomeWorkAnswerRequest model, reporting results to a QuestionInteractionView. The public submit
 * and loadAnswer methods check connectivity first and only then call the private request methods,
 * which pass getTitle() and a StringCallback to the model. Each callback shows loading in onStart
 * and hides it in onFinish, parses the body into BaseInfo, and branches on the code "0000" as
 * success. Every view call is guarded by a null check because the response arrives asynchronously
 * and the view may already be gone.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listentest.pro.question.model.HomeWorkAnswerRequest;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionInteractionView;

import java.util.Map;

public class AnswerPresenter extends ActivityPresenter<QuestionInteractionView> {
    /**
     * One model instance serves both the submit and the fetch requests.
     */
    private final HomeWorkAnswerRequest model = new HomeWorkAnswerRequest();

    public AnswerPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    private void requestSubmit(String ksCode, String stuCode, String xml) {
        model.resetAnswer(getTitle(), ksCode, stuCode, xml, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is parsed as BaseInfo, and only its code and msg are used for the
                // decision.
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String rescode = baseInfo.getCode();
                String message = baseInfo.getMsg();

                // The constant is on the left, so a null code falls into the failure branch
                // instead of throwing.
                if ("0000".equals(rescode)) {
                    if (getView() != null) {
                        // On success the view is only marked completed; the response data is not
                        // read.
                        getView().setCompleted(true);
                    }
                } else {
                    if (getView() != null) {
                        getView().showTitle(message);
                    }
                }

            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // Shown here and hidden in onFinish, so the loading state brackets the whole
                // request.
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // A transport failure reports a fixed message through showTitle, the same
                    // channel used for server-side errors.
                    getView().showTitle("访问出错！");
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
     * When offline, no request is made and only the network message is shown through showTitle.
     */
    public void submit(String ksCode, String stuCode, String xml) {
        //网络检查
        if (NetworkUtils.isNetworkConnected()) {
            requestSubmit(ksCode, stuCode, xml);
        } else {
            if (getView() != null) {
                getView().showTitle("请检查网络！");
            }
        }
    }

    /**
     * Unlike submit, an offline call does nothing at all: no message and no loading indicator.
     */
    public void loadAnswer(String ksCode, String stuCode, String testId) {
        //网络检查
        if (NetworkUtils.isNetworkConnected()) {
            requestAnswer(ksCode, stuCode, testId);
        }
    }

    private void requestAnswer(String ksCode, String stuCode, String testId) {
        model.getAnswerInfo(getTitle(), ksCode, stuCode, testId,
                new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                        String rescode = baseInfo.getCode();
                        String message = baseInfo.getMsg();
                        if ("0000".equals(rescode)) {
                            if (getView() != null) {
                                // The data field is itself JSON; it becomes a map whose AnswerInfo
                                // entry is URL-decoded before display, while AnswerDate is passed
                                // through unchanged.
                                Map<String, String> map = JsonHelper.jsonToMap(baseInfo.getData());

                                String xml = map.get("AnswerInfo");
                                String date = map.get("AnswerDate");

                                String decode = TextFormatUtils.decodeUrl(xml);
                                getView().showAnswers(decode, date);
                            }
                        } else {
                            if (getView() != null) {
                                // Fetch errors use showMessage, whereas submit errors use
                                // showTitle.
                                getView().showMessage(message);
                            }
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
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showMessage("访问失败！");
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
