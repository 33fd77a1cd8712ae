/*
 * Fetches lists of question types, fetches one question and submits an answer, each through
 * QuestionApi with an OkGo StringCallback, and reports results to a CommonQuestionView. Each
 * public method first checks connectivity and then hands off to a private request method that
 * sends the call. Each callback shows loading when the request starts and parses the JSON envelope
 * into BaseInfo. It then routes the result to the matching success or error method of the view and
 * hides loading when the request finishes.
 */
package com.gardavio.eng100.listentest.pro.common.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.listentest.bean.CommonQuestionInfo;
import com.gardavio.eng100.listentest.bean.CommonQuestionType;
import com.gardavio.eng100.listentest.pro.common.api.QuestionApi;
import com.gardavio.eng100.listentest.pro.common.view.CommonQuestionView;

import java.util.List;

/**
 * One QuestionApi instance serves every request; because responses arrive asynchronously, every
 * view call is guarded by a null check on getView().
 */
public class CommonQuestionPresenter extends ActivityPresenter<CommonQuestionView> {
    private final QuestionApi model;

    public CommonQuestionPresenter(AppCompatActivity activity) {
        super(activity);
        model = new QuestionApi();
    }

    /**
     * When offline, this sends nothing and reports a fixed message through showError; when online,
     * results later reach the view through showTypes or showError from requestTypes.
     */
    public void loadTypes(String userID, String bookID, int type, String token) {
        if (NetworkUtils.isNetworkConnected()) {
            requestTypes(userID, bookID, type, token);
        } else {
            if (getView() != null)
                getView().showError("请检查网络！");
        }
    }

    private void requestTypes(String userID, String bookID, int type, String token) {
        // OkGo calls onStart before sending, then onSuccess or onError, then onFinish, so
        // hideLoading in onFinish balances the showLoading from onStart for both outcomes.
        model.getHomeworkSpecialItem(getTitle(), userID, bookID, type, token,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is a JSON envelope whose data field is itself a JSON string,
                        // parsed a second time into CommonQuestionType below to get its table
                        // list.
                        BaseInfo info = JsonHelper.fromJson(response.body(), BaseInfo.class);
                        String code = info.getCode();
                        String msg = info.getMsg();
                        // Only the code "0000" takes the success path; a null or any other code,
                        // for example "1001", shows the envelope's msg instead. Putting the
                        // literal first keeps a null code from throwing.
                        if ("0000".equals(code)) {
                            if (getView() != null)
                                getView().showTypes(
                                        JsonHelper.fromJson(info.getData(), CommonQuestionType.class).getTable()
                                );
                        } else {
                            if (getView() != null)
                                getView().showError(msg);
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView() != null)
                            getView().showLoading();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Failures that OkGo reports as errors get a fixed message here, while
                        // failures reported by the server arrive through onSuccess with the
                        // server's own msg.
                        if (getView() != null) {
                            getView().showError("访问失败！");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null)
                            getView().hideLoading();
                    }
                });
    }


    /**
     * This follows the same flow as loadTypes but calls getAnswerSpecialItem, and when offline it
     * does nothing at all, so no error and no loading indicator appear.
     */
    public void refreshTypes(String userID, String bookID, int type, String token) {
        if (NetworkUtils.isNetworkConnected()) {
            requestRefreshTypes(userID, bookID, type, token);
        }
    }

    private void requestRefreshTypes(String userID, String bookID, int type, String token) {
        // The parsing and view routing below match requestTypes line for line; both endpoints feed
        // the same showTypes list, so any change to the envelope handling must be made in both
        // callbacks.
        model.getAnswerSpecialItem(getTitle(), userID, bookID, type, token,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseInfo info = JsonHelper.fromJson(response.body(), BaseInfo.class);
                        String code = info.getCode();
                        String msg = info.getMsg();
                        if ("0000".equals(code)) {
                            if (getView() != null)
                                getView().showTypes(
                                        JsonHelper.fromJson(info.getData(), CommonQuestionType.class)
                                                .getTable());
                        } else {
                            if (getView() != null)
                                getView().showError(msg);
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView() != null)
                            getView().showLoading();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null) {
                            getView().showError("访问失败！");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null)
                            getView().hideLoading();
                    }
                });
    }

    /**
     * Failures on this path go to showQuestionError rather than showError, which lets the view
     * tell a failed question load from a failed type list.
     */
    public void loadQuestion(String userID, String bookID, String unitID, String testType,
                             int number, String token
    ) {
        if (NetworkUtils.isNetworkConnected()) {
            requestQuestion(userID, bookID, unitID, testType, number, token);
        } else {
            if (getView() != null)
                getView().showQuestionError("请检查网络");
        }
    }

    private void requestQuestion(String userID, String bookID, String unitID, String testType,
                                 int number, String token) {
        model.getSimilarQuestion(getTitle(), userID, bookID, unitID, testType,
                number, token, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseInfo info = JsonHelper.fromJson(response.body(), BaseInfo.class);
                        String code = info.getCode();
                        // As in the other callbacks, any code other than "0000", including null,
                        // falls through to showQuestionError with the server's msg.
                        if ("0000".equals(code)) {
                            String data = info.getData();
                            // The data is parsed into CommonQuestionInfo only while a view is
                            // present, so a response that arrives with no view is dropped without
                            // being parsed.
                            if (getView() != null) {
                                CommonQuestionInfo commonQuestionInfo =
                                        JsonHelper.fromJson(data, CommonQuestionInfo.class);
                                getView().showQuestion(commonQuestionInfo);
                            }
                        } else {
                            String msg = info.getMsg();
                            if (getView() != null)
                                getView().showQuestionError(msg);
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView() != null)
                            getView().showLoading();
                    }

                    // Failures that OkGo reports as errors show a fixed message, separate from the
                    // server messages handled in onSuccess.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (getView() != null)
                            getView().showQuestionError("访问错误!");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null)
                            getView().hideLoading();
                    }
                });
    }

    /**
     * This sends the answer for questionId together with the unit, test type, number and fileName;
     * when offline it sends nothing and reports through showSubmitError.
     */
    public void submitAnswer(String userID, String bookID, String unitID, String testType,
                             int number, String questionId, String answer, String fileName,
                             String token) {
        if (NetworkUtils.isNetworkConnected()) {
            requestSubmit(userID, bookID, unitID, testType, number, questionId, answer, fileName, token);
        } else {
            if (getView() != null)
                getView().showSubmitError("请检查网络");
        }
    }

    private void requestSubmit(String userID, String bookID, String unitID, String testType,
                               int number, String questionId, String answer, String fileName,
                               String token) {
        model.saveSimilarAnswer(getTitle(), userID, bookID, unitID, testType,
                number, questionId, answer, fileName, token, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseInfo info = JsonHelper.fromJson(response.body(), BaseInfo.class);
                        String code = info.getCode();
                        // On success the server's msg, not a fixed text, goes to
                        // showSubmitSuccess, so the confirmation wording comes from the response.
                        if ("0000".equals(code)) {
                            String msg = info.getMsg();
                            if (getView() != null) {
                                getView().showSubmitSuccess(msg);
                            }
                        } else {
                            String msg = info.getMsg();
                            if (getView() != null)
                                getView().showSubmitError(msg);
                        }
                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        if (getView() != null)
                            getView().showLoading();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Both this branch and a non-"0000" code end in showSubmitError, so the
                        // view gets one error channel for any failed submission.
                        super.onError(response);
                        if (getView() != null)
                            getView().showSubmitError("访问错误!");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getView() != null)
                            getView().hideLoading();
                    }
                });
    }
}
