/*
 * Builds answer statistics for a finished question set and fetches the stored answer details for a
 * submission, handing both to QuestionResultDetailView. getChartsData walks every question on an
 * IO thread and counts correct, wrong and unanswered answers, overall and for the first two
 * sections. It formats these counts and the correct rate into a JSON string and delivers it on the
 * main thread. getAnswerInfo checks connectivity, requests the answer record through
 * QuestionResultModel, and decodes the returned answer text before passing it and its date to the
 * view.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.pro.question.model.QuestionResultModel;
import com.gardavio.eng100.listentest.pro.question.view.QuestionResultDetailView;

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

public class QuestionResultDetailPresenter extends BasePresenter<QuestionResultDetailView> {

    /**
     * Created once per presenter and used for every answer-detail request.
     */
    private final QuestionResultModel model;

    public QuestionResultDetailPresenter(AppCompatActivity context) {
        super(context);
        model = new QuestionResultModel();
    }

    /**
     * 分析数据
     *
     * @param questionInfo
     * @param titleText
     */
    public void getChartsData(final QuestionInfo questionInfo, final String titleText) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Counters cover the whole set and the sections at index 0 and 1. Sections after
                // the second add to the totals only.
                int correct = 0;  // 正确
                int wrong = 0;  //  错误
                int count = 0;  // 总数
                float sectionOneFullMark = 0;   // 第一卷总分数
                float sectionTwoFullMark = 0;   // 第二卷总分数
                int sectionOneQCount = 0;
                int sectionTwoQCount = 0;

                int sectionOneQCorrect = 0; // 第一卷正确数量
                int sectionTwoQCorrect = 0; // 第二卷正确数量

                try {
                    List<QuestionInfo.SectionBean> section = questionInfo.getSection();
                    for (int i = 0; i < section.size(); i++) {
                        QuestionInfo.SectionBean sectionBean = section.get(i);
                        // fullMark arrives as a string and is parsed with Float.valueOf. A null or
                        // non-numeric value throws, the catch below swallows it, and the view
                        // receives nothing.
                        float fullMark = Float.valueOf(sectionBean.getFullMark());
                        List<QuestionInfo.SectionBean.DataBean> data = sectionBean.getData();

                        // Only the first two sections' full marks are kept; later sections leave
                        // both fields unchanged.
                        if (i == 0) {
                            sectionOneFullMark = fullMark;
                        } else if (i == 1) {
                            sectionTwoFullMark = fullMark;
                        }

                        for (QuestionInfo.SectionBean.DataBean dataBean : data) {
                            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList = dataBean.getQuestionList();
                            for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionListBean : questionList) {
                                if (i == 0) {
                                    sectionOneQCount++;
                                } else if (i == 1) {
                                    sectionTwoQCount++;
                                }

                                count++;
                                String rightAnswer = questionListBean.getRightAnswer();
                                String userAnswer = questionListBean.getUserAnswer();
                                // A null or empty user answer counts as unanswered: it adds to
                                // count but to neither correct nor wrong, which is how
                                // NoAnswerCount is derived later. Answers are matched by exact
                                // string equality, and rightAnswer must be non-null whenever an
                                // answer is given.
                                if (!TextUtils.isEmpty(userAnswer)) {
                                    if (rightAnswer.equals(userAnswer)) {
                                        correct++;
                                        if (i == 0) {
                                            sectionOneQCorrect++;
                                        } else if (i == 1) {
                                            sectionTwoQCorrect++;
                                        }
                                    } else {
                                        wrong++;
                                    }
                                }
                            }
                        }
                    }

                    // The pattern "#" prints the rate with no decimals, using DecimalFormat's
                    // default half-even rounding. For example, 7 of 10 correct gives 70.0 and
                    // "70", and 2 of 3 gives 66.67 and "67".
                    DecimalFormat df = new DecimalFormat("#");
                    // Multiplying by 1.0f forces floating-point division, so a count of zero
                    // yields NaN rather than throwing.
                    double p = correct * 1.0f / count * 100;
                    String rightFloat = df.format(p);
                    // The JSON is built by concatenation, so titleText must contain no quotes or
                    // backslashes for the result to parse, and float marks print in Java form such
                    // as 100.0. Example: 10 questions with 7 correct and 2 wrong give CorrectCount
                    // 7, WrongCount 2, NoAnswerCount 1 and CorrectRate 70.
                    String json = "{\n" +
                            "    \"CorrectCount\": " + correct + ",\n" +
                            "    \"Title\": \"" + titleText + "\",\n" +
                            "    \"NoAnswerCount\": " + (count - correct - wrong) + ",\n" +
                            "    \"WrongCount\": " + wrong + ",\n" +
                            "    \"CorrectRate\":" + rightFloat + ",   \"SectionOneFullMark\":" + sectionOneFullMark + ",   \"SectionTwoFullMark\":" + sectionTwoFullMark +
                            ",   \"SectionOneQCount\":" + sectionOneQCount + ",   \"SectionTwoQCount\":" + sectionTwoQCount + ",   \"SectionOneQCorrect\":" + sectionOneQCorrect + ",   \"SectionTwoQCorrect\":" + sectionTwoQCorrect +
                            "}";
                    e.onNext(json);
                } catch (Exception ex) {
                    // Exceptions are printed and not passed to e.onError, so on any failure
                    // neither the observer's onError nor the view is called.
                    ex.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String json) {
                        if (getView() != null) {
                            // Called on the main thread, since the chain observes on
                            // AndroidSchedulers.mainThread().
                            getView().getChartsData(json);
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
     * 上传串，得到解析
     *
     * @param ucode
     * @param answerCode
     * @param deviceToken
     */
    public void getAnswerInfo(String ucode, String answerCode, String deviceToken) {
        // Offline means no request is sent; the view gets the app's standard no-network prompt as
        // a failure.
        if (NetUtils.isNetworkAvailable()) {
            netGetAnswerInfo(ucode, answerCode, deviceToken);
        } else {
            if (getView() != null) {
                getView().getAnswerInfoFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void netGetAnswerInfo(String ucode, String answerCode, String deviceToken) {
        // The presenter's tag is passed along with the request.
        model.getAnswerInfo(getTag(), ucode, answerCode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    // The data is parsed only while a view is attached; with no view the response
                    // is dropped.
                    if (getView() != null) {
                        String data = baseInfo.getData();
                        // The data field is itself a JSON object read into a string map, and a
                        // missing key yields null. AnswerInfo goes through StringUtils.decode
                        // before reaching the view, while AnswerDate is passed on unchanged.
                        Map<String, String> map = GsonUtil.json2Map(data);
                        String answerInfo = map.get("AnswerInfo");  // 答案详情
                        String answerDate = map.get("AnswerDate");  // 答案日期
                        answerInfo = StringUtils.decode(answerInfo);
                        getView().getAnswerInfoSuccess(answerInfo, answerDate);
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
                // Request failures show a fixed message regardless of the response.
                super.onError(response);
                if (getView() != null) {
                    getView().getAnswerInfoFailure("访问失败！");
                }
            }

            @Override
            public void onFinish() {
                // Closes the progress indicator opened in onStart after either the success or the
                // error path.
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }
}
