/*
 * Builds a score summary for a finished listening paper and loads a saved answer sheet from the
 * server, handing both to a TextEventView. calculateReport walks every question of a QuestionInfo
 * on an io thread, joins a JSON-like string by concatenation and delivers it to showHint on the
 * main thread. loadAnswerInfo checks connectivity first and only then calls requestAnswerInfo,
 * whose OkGo callbacks wrap the request in showLoading and hideLoading and route the decoded
 * answers or the server message to the view. Every view call is guarded by a null check on
 * getView(), so results arriving after the view is gone are dropped.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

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
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.pro.question.contract.TextEventView;
import com.gardavio.eng100.listentest.pro.question.model.AnswerInfoRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class AnswerReportPresenter extends ActivityPresenter<TextEventView> {

    /**
     * Request helper shared by every answer-info call of this presenter; it is created with the
     * presenter and never replaced.
     */
    private final AnswerInfoRequest model = new AnswerInfoRequest();

    public AnswerReportPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    /**
     * Counts correct, wrong and unanswered questions across all sections, plus per-section totals
     * for the first two sections only. Sections after index 1 still add to the overall counts but
     * to nothing else. The title is written into the result unchanged, between quotes.
     */
    public void calculateReport(final QuestionInfo questionInfo, final String title) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Any exception here, such as a full mark that Float.valueOf cannot parse or a
                // null right answer, is only printed. Nothing is emitted and onError is never
                // reached, so the view receives no hint.
                try {
                    int correctCount = 0;
                    int wrongCount = 0;
                    int noAnswerCount = 0;
                    float sectionOnePoint = 0;
                    float sectionTwoPoint = 0;
                    int sectionOneCount = 0;
                    int sectionTwoCount = 0;
                    int sectionOneCorrect = 0;
                    int sectionTwoCorrect = 0;
                    int answerCount = 0;
                    List<QuestionInfo.SectionBean> sections = questionInfo.getSection();
                    for (int i = 0; i < sections.size(); i++) {
                        QuestionInfo.SectionBean section = sections.get(i);
                        float fullMark = Float.valueOf(section.getFullMark());
                        List<QuestionInfo.SectionBean.DataBean> data = section.getData();
                        // Only the first two sections keep their full mark. A later section's full
                        // mark is still parsed, and can throw, but is then discarded.
                        if (i == 0) {
                            sectionOnePoint = fullMark;
                        } else if (i == 1) {
                            sectionTwoPoint = fullMark;
                        }
                        for (QuestionInfo.SectionBean.DataBean dataBean : data) {
                            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList = dataBean.getQuestionList();
                            for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionListBean : questionList) {
                                if (i == 0) {
                                    sectionOneCount++;
                                } else if (i == 1) {
                                    sectionTwoCount++;
                                }
                                answerCount++;
                                String rightAnswer = questionListBean.getRightAnswer();
                                String selectorAnswer = questionListBean.getUserAnswer();
                                // A null or empty user answer counts as neither correct nor wrong;
                                // it is picked up later as unanswered. A non-empty answer must
                                // equal the right answer exactly, including case and spacing.
                                if (!TextUtils.isEmpty(selectorAnswer)) {
                                    if (rightAnswer.equals(selectorAnswer)) {
                                        correctCount++;
                                        if (i == 0) {
                                            sectionOneCorrect++;
                                        } else if (i == 1) {
                                            sectionTwoCorrect++;
                                        }
                                    } else {
                                        wrongCount++;
                                    }
                                }
                            }
                        }
                    }
                    // Unanswered is derived rather than counted. For example, 10 questions with 6
                    // correct and 3 wrong give 1.
                    noAnswerCount = answerCount - correctCount - wrongCount;

                    // The "#" pattern drops decimals and rounds half-even, so 7 of 9 correct
                    // (77.78) gives "78" and 1 of 8 (12.5) gives "12". With no questions at all
                    // the division is 0/0 and the rate is not a number.
                    DecimalFormat df = new DecimalFormat("#");
                    String correctRateStr = df.format(correctCount * 1.0f / answerCount * 100);

                    // The full marks are floats, so they appear with a decimal point, as in 20.0;
                    // the counts appear as plain integers.
                    String result = "{\n" +
                            "    \"CorrectCount\": " + correctCount + ",\n" +
                            "    \"Title\": \"" + title + "\",\n" +
                            "    \"NoAnswerCount\": " + noAnswerCount + ",\n" +
                            "    \"WrongCount\": " + wrongCount + ",\n" +
                            "    \"CorrectRate\":" + correctRateStr + "," +
                            "   \"SectionOneFullMark\":" + sectionOnePoint + "," +
                            "   \"SectionTwoFullMark\":" + sectionTwoPoint + "," +
                            "   \"SectionOneQCount\":" + sectionOneCount + "," +
                            "   \"SectionTwoQCount\":" + sectionTwoCount + "," +
                            "   \"SectionOneQCorrect\":" + sectionOneCorrect + "," +
                            "   \"SectionTwoQCorrect\":" + sectionTwoCorrect + "" +
                            "}";
                    // Only onNext is sent and the stream is never completed, so the observer's
                    // onComplete does not run.
                    emitter.onNext(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        handleReport(value);
                    }

                    private void handleReport(String value) {
                        if (getView() != null) {
                            getView().showHint(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * When offline, no request is made and the view only gets the no-network prompt from AppUtils.
     */
    public void loadAnswerInfo(String sampleCode, String userCode, String departCode) {
        if (NetworkUtils.isNetworkConnected()) {
            requestAnswerInfo(sampleCode, userCode, departCode);
        } else {
            if (getView() != null) {
                getView().showMessage(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void requestAnswerInfo(String sampleCode, String userCode, String departCode) {
        // getTitle() comes from ActivityPresenter and is passed first, ahead of the three codes.
        model.getAnswerInfo(getTitle(), sampleCode, userCode, departCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                String c = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // Only code "0000" takes the data path; any other code shows the server's msg
                // instead. The data field is turned into a map by JsonHelper.jsonToMap. AnswerInfo
                // is URL-decoded before display, while AnswerDate is passed as it is. A missing
                // key yields null.
                if ("0000".equals(c)) {
                    if (getView() != null) {
                        String data = baseInfo.getData();
                        Map<String, String> map = JsonHelper.jsonToMap(data);
                        String answerInfo = map.get("AnswerInfo");
                        String answerDate = map.get("AnswerDate");
                        answerInfo = TextFormatUtils.decodeUrl(answerInfo);
                        getView().showAnswers(answerInfo, answerDate);
                    }
                } else {
                    if (getView() != null) {
                        getView().showMessage(msg);
                    }
                }
            }

            // OkGo calls onStart before the request and onFinish after success or error, so the
            // loading indicator shown here is hidden again in onFinish.
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            // A transport or HTTP failure shows a fixed failure text, because no server msg is
            // available on this path.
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
