/*
 * Scores a finished listening exercise and reports the result to the server. It also provides
 * stateless helpers that turn answer lists into JSON summaries or locate a question's topic.
 * submitAnswers records the unit code and passes the question tree to uploadAnswers. That method
 * counts right and wrong items on an io thread, builds a JSON envelope, and then chooses a path on
 * the main thread. With no workId, only the score goes through postAnswerResult. With a workId, an
 * AnswerRecord2 is saved locally before saveAnswers uploads it. Every path reports back through
 * the attached view, which is null-checked before each call.
 */
package com.wh.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.request.ListenSpecialRequest;
import com.wh.listen.special.view.SpecialInputListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ListenSpecialAnswerPresenter extends ActivityPresenter<SpecialInputListener> {
    /**
     * Network layer used by both upload paths; created once in the constructor.
     */
    private final ListenSpecialRequest repository;

    /**
     * Copied from the question in submitAnswers and read later, on the main thread, when no workId
     * is given; it is passed as the workID argument of postAnswerResult.
     */
    private String unitCode;

    /**
     * Set to false each time an upload is skipped because no network is connected.
     */
    private boolean online;

    public ListenSpecialAnswerPresenter(AppCompatActivity activity) {
        super(activity);
        repository = new ListenSpecialRequest();
    }

    /**
     * question must be non-null and carry its topic list, because its unit code is read here and
     * every question is scored afterwards. Whether workId is empty decides between the homework
     * path and the plain score path.
     */
    public void submitAnswers(final String answerCode,
                              final String workId,
                              final ListenSpecialQuestion question,
                              final String UCode,
                              final String classCode) {

        unitCode = question.getUnitCode();
        uploadAnswers(answerCode, workId, question, UCode, classCode);
    }

    /**
     * 统计作答结果，有作业时先存入本地数据库，再提交到服务器
     */
    private void uploadAnswers(final String answerCode,
                               final String workId,
                               final ListenSpecialQuestion question,
                               final String UCode,
                               final String classCode) {

        // Scoring and serialising the whole question tree run on an io thread; the envelope is
        // delivered on the main thread, where the view is touched.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    StringBuilder errList = new StringBuilder();
                    errList.append("[");

                    int right = 0;
                    int wrong = 0;

                    // Walks every question of every topic. An empty user answer counts as wrong,
                    // so wrong includes unanswered items, and each of them adds one JSON object to
                    // errList.
                    for (ListenSpecialQuestion.TopicListBean topicListBean : question.getTopicList()) {
                        for (ListenSpecialQuestion.TopicListBean.QuestionListBean questionListBean : topicListBean.getQuestionList()) {
                            String rightAnswer = questionListBean.getRightAnswer();
                            String userAnswer = questionListBean.getUserAnswer();
                            // rightAnswer is dereferenced directly, so a null right answer throws
                            // here and the exception ends up in onError.
                            if (!TextUtils.isEmpty(userAnswer) && rightAnswer.equals(userAnswer)) {
                                right++;
                            } else {
                                wrong++;
                                String questionCode = questionListBean.getQuestionCode();
                                String specialItemID = questionListBean.getSpecialItemID();
                                String specialCateID = questionListBean.getSpecialCateID();

                                // Every entry ends in a comma; the trailing one is removed after
                                // the loop.
                                String itemBuilder = "{\"QuestionCode\":\"" + questionCode + "\",\"SpecialItemID\":\"" + specialItemID + "\",\"SpecialCateID\":\"" + specialCateID + "\"},";
                                errList.append(itemBuilder);
                            }
                        }
                    }

                    // Strips only when at least one entry was added, so an all-correct run yields
                    // "[]" instead of losing the opening bracket.
                    if (errList.length() > 1) {
                        errList.deleteCharAt(errList.length() - 1);
                    }
                    errList.append("]");

                    // Percentage as a float: 3 right and 1 wrong gives 100*3/4 = 75.0, sent as
                    // "75.0". With no questions at all this is a float 0/0, which yields NaN
                    // rather than throwing.
                    float temp = 100.0f * right / (wrong + right);
                    String rightRate = String.valueOf((temp * 1.0f));

                    // Both the question tree and the error list pass through encodeUrl before
                    // being placed as string values in the envelope; handleResult reads them back
                    // with jsonToMap.
                    String json = JsonHelper.toJson(question);
                    json = TextFormatUtils.encodeUrl(json);

                    String errorList = errList.toString();

                    errorList = TextFormatUtils.encodeUrl(errorList);

                    // Hand-built envelope with three string fields (Json, RightRate, ErrorList)
                    // that handleResult unpacks on the main thread.
                    json = "{\"Json\":\"" + json + "\",\"RightRate\":\"" + rightRate + "\",\"ErrorList\":\"" + errorList + "\"" + "}";
                    e.onNext(json);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }

            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // The observer is raw, so the emitted envelope arrives as Object and is cast back
                // to String.
                handleResult((String) o);
            }

            public void handleResult(final String json) {
                Map<String, String> map = JsonHelper.jsonToMap(json);
                String jsonStr = map.get("Json");
                String rightRate = map.get("RightRate");
                String errorList = map.get("ErrorList");


                // No workId: only the score is posted, keyed by the unit code captured in
                // submitAnswers. When offline, the view gets the no-network prompt and nothing is
                // stored.
                if (TextUtils.isEmpty(workId)) {
                    if (NetworkUtils.isNetworkConnected()) {
                        postAnswerResult(unitCode, rightRate, jsonStr, UCode, classCode);
                    } else {
                        online = false;
                        if (getView() != null) {
                            getView().onUrlChanged(AppUtils.getNoNetworkPrompt());
                        }
                    }

                } else {

                    // Homework path: the record is saved locally before any network check, with
                    // star and mark fixed at "0", so it exists even if the device is offline or
                    // the upload fails.
                    AnswerRecord2 answerRecord = new AnswerRecord2();
                    answerRecord.setWorkId(workId);
                    answerRecord.setStar("0");
                    answerRecord.setMark("0");
                    answerRecord.setUCode(UCode);
                    answerRecord.setAnswerCode(answerCode);
                    answerRecord.setRightRate(rightRate);
                    answerRecord.setJson(jsonStr);
                    answerRecord.setErrorList(errorList);

                    StudyRecordDao studyRecordDao = new StudyRecordDao(AndroidUtils.getAppContext());
                    studyRecordDao.saveAnswerRecord(answerRecord);

                    // When offline, only the local record remains and the view shows a network
                    // prompt.
                    if (NetworkUtils.isNetworkConnected()) {
                        // mark and star are sent as "0", matching the values stored in the local
                        // record.
                        saveAnswers(answerCode, workId, jsonStr, "0", "0", rightRate, errorList, UCode, classCode);
                    } else {
                        online = false;
                        if (getView() != null) {
                            getView().onUrlChanged("请检查网络！");
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) {
                    getView().onUrlChanged("解析出错");
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 往服务器提交作答答案
     */
    private void postAnswerResult(final String workID, final String score, final String jsonStr, final String UCode, final String classCode) {

        // The reply is decoded as BaseInfo. Code "0000" routes msg to onTitleChanged; any other
        // code routes it to onUrlChanged.
        repository.saveAnswer(getTitle(), workID, score, jsonStr, UCode, classCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String msg = baseInfo.getMsg();
                if ("0000".equals(baseInfo.getCode())) {
                    if (getView() != null) {
                        getView().onTitleChanged(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().onUrlChanged(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport failures show the no-network prompt instead of a server message.
                super.onError(response);
                if (getView() != null) {
                    getView().onUrlChanged(AppUtils.getNoNetworkPrompt());
                }
            }

            // onStart and onFinish bracket the request with the view's loading indicator.
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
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
     * Wraps the fragment and part number in an EventActionRemoveQuestionCard and posts it on the
     * default EventBus for whatever subscribers are registered.
     */
    public void notifyFragmentType(Fragment fragment, int part) {
        EventActionRemoveQuestionCard action = new EventActionRemoveQuestionCard();
        action.setFragment(fragment);
        action.setType(part);
        org.greenrobot.eventbus.EventBus.getDefault().post(action);
    }

    /**
     * Counts correct, wrong and unanswered items and returns them as JSON with time as the quoted
     * Title. topicList must be non-null, and so must its question lists and right answers.
     */
    public String buildResultSummary(List<ListenSpecialQuestion.TopicListBean> topicList, String time) {
        int total = 0, right = 0, wrong = 0, notAnswered;
        for (ListenSpecialQuestion.TopicListBean questionModel : topicList) {
            List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questionList = questionModel.getQuestionList();
            for (ListenSpecialQuestion.TopicListBean.QuestionListBean question : questionList) {
                String rightAnswer = question.getRightAnswer();
                String userAnswer = question.getUserAnswer();
                total++;
                if (!TextUtils.isEmpty(userAnswer) && rightAnswer.equals(userAnswer)) {
                    right++;
                } else if (!TextUtils.isEmpty(userAnswer) && !rightAnswer.equals(userAnswer)) {
                    wrong++;
                }
            }
        }

        notAnswered = total - right - wrong;
        // The rate is printed as a whole percentage. DecimalFormat("#") rounds half-even, so 7
        // right of 9 is 77.78 and prints as 78. An empty topicList makes total 0 and this a float
        // 0/0.
        float temp = ((float) right / (float) total);
        temp *= 100;

        DecimalFormat decimalFormat = new DecimalFormat("#");
        String json =
                "{\n" +
                        "    \"CorrectCount\": " + right + ",\n" +
                        "    \"Title\": \"" + time + "\",\n" +
                        "    \"NoAnswerCount\": " + notAnswered + ",\n" +
                        "    \"WrongCount\": " + wrong + ",\n" +
                        "    \"CorrectRate\":" + decimalFormat.format(temp) +
                        "}";
        return json;
    }

    /**
     * Compares two comma-separated lists position by position. answers sets the total, so
     * userAnswers must split into at least as many items or userSplit is indexed out of range.
     * String.split drops trailing empty items, so blank answers need a placeholder such as the
     * space that normalizeCommaList inserts.
     */
    public String buildCompareResult(String answers, String userAnswers, String time) {
        String[] split = answers.split(",");
        String[] userSplit = userAnswers.split(",");
        int total = split.length;
        int right = 0, wrong = 0, notAnswered = 0;
        for (int i = 0; i < total; i++) {
            String answer = split[i];
            String userAnswer = userSplit[i];

            // Equal items are right, a different non-blank item is wrong, and a blank or
            // space-only item is not answered.
            if (answer.equals(userAnswer)) {
                right++;
            } else {
                if (!TextUtils.isEmpty(userAnswer.trim()) && !answer.equals(userAnswer)) {
                    wrong++;
                } else {
                    notAnswered++;
                }
            }
        }

        // For example, 15 right of 20 gives 75.0, which is then formatted by formatTwoDecimals.
        float temp = ((float) right / (float) total);
        temp *= 100;

        float percent = 1.0f * temp;

        String percentStr = NumberFormatUtils.formatTwoDecimals(percent);

        // Unlike buildResultSummary, Title is inserted without quotes, so time must already be a
        // valid JSON value.
        String json =
                "{\n" +
                        "    \"CorrectCount\": " + right + ",\n" +
                        "    \"Title\": " + time + ",\n" +
                        "    \"NoAnswerCount\": " + notAnswered + ",\n" +
                        "    \"WrongCount\": " + wrong + ",\n" +
                        "    \"CorrectRate\":" + percentStr +
                        "}";
        return json;
    }

    /**
     * 规整逗号分隔的作答，空项用空格占位
     */
    public String normalizeCommaList(String userAnswer) {
        StringBuilder builder = new StringBuilder();
        int commaCount = 0;
        // Only the single character before each comma is copied, so each item is expected to be
        // one character: "AB,C" becomes "B, C".
        for (int i = 0; i < userAnswer.length(); i++) {
            String substring = userAnswer.substring(i, i + 1);
            if (",".equals(substring)) {
                commaCount++;

                // A leading comma means the first item is empty, so a space stands in for it.
                if (i == 0) {
                    builder.append(" ");
                    builder.append(",");
                } else {
                    String sub = userAnswer.substring(i - 1, i);
                    if (",".equals(sub)) {
                        builder.append(" ");
                    } else {
                        builder.append(sub);
                    }
                    builder.append(",");
                }
            }
        }

        // 19 commas means 20 items. Fewer commas append a space before the last item, so "A,,C"
        // becomes "A, , C". More commas delete the last appended character, which at this point is
        // always a comma.
        if (commaCount < 19) {
            builder.append(" ");
        } else if (commaCount > 19) {
            builder.delete(builder.length() - 1, builder.length());
        }

        // Copies the final character, or a space if the input ends in a comma. An empty input
        // makes this substring throw.
        String sub = userAnswer.substring(userAnswer.length() - 1, userAnswer.length());
        if (",".equals(sub)) {
            builder.append(" ");
        } else {
            builder.append(sub);
        }

        return builder.toString();

    }


    /**
     * 返回第 selected 道小题所在大题的序号（从 1 开始）
     */
    public int findTopicIndex(int selected, List<ListenSpecialQuestion.TopicListBean> topicList) {
        // count is the 0-based position over all questions and index is the 1-based topic number.
        // With topics of 3 and 2 questions, selected 4 returns 2.
        int count = 0;
        int index = 0;
        for (ListenSpecialQuestion.TopicListBean questionTopic : topicList) {
            index++;
            List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questionList = questionTopic.getQuestionList();
            for (ListenSpecialQuestion.TopicListBean.QuestionListBean question : questionList) {
                if (selected == count) {
                    return index;
                } else {
                    count++;
                }
            }
        }
        // Reached only when selected is out of range; it then returns the total question count
        // minus one, for example 4 for the lists above.
        return count - 1;
    }

    /**
     * Uploads a homework record. The local answers stored under answerCode are deleted only after
     * a successful reply, so they stay on the device when the upload fails or answerCode is empty.
     */
    private void saveAnswers(final String answerCode, final String workID, final String jsonStr, final String mark, final String star, final String rightRate, final String errorJson, String UCode, String classCode) {

        repository.saveAnswerData(getTitle(), workID, jsonStr, mark, star, rightRate, errorJson, UCode, classCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                final String msg = baseInfo.getMsg();
                Object data = baseInfo.getData();
                // On "0000", local data is cleared first and then msg goes to onPathChanged. Any
                // other code keeps local data and shows msg through onTextChanged.
                if ("0000".equals(code)) {
                    if (!TextUtils.isEmpty(answerCode)) {
                        new DeleteDao(AndroidUtils.getAppContext()).deleteAnswersByAnswerCode(answerCode);
                    }

                    if (getView() != null) {
                        getView().onPathChanged(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().onTextChanged(msg);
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
                // A transport failure shows a fixed failure message and leaves the locally saved
                // record in place.
                super.onError(response);
                if (getView() != null) {
                    getView().onTextChanged("访问失败！");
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
