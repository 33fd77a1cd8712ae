/*
 * Scores a finished listening exercise and sends the result to the server. It also has helpers
 * that turn answers into pie-chart JSON and map question positions to topic numbers. submitRecord
 * stores the unit code and hands off to doResultJson, which grades every question on an IO thread
 * and delivers one packed result string on the main thread. An empty workID then routes to
 * getNetData for unit practice. A homework workID first saves an AnswerRecord locally and then
 * calls submitHomeworkAnswer, which deletes that row once the server answers with code 0000; every
 * outcome reaches the view only while getView() is non-null.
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
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.db.bean.AnswerRecord;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.model.ListenSpecialModel;
import com.wh.listen.special.view.QuestionLastView;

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

import org.greenrobot.eventbus.EventBus;

public class QuestionLastPresenter extends BasePresenter<QuestionLastView> {
    private final ListenSpecialModel listenSpecialModel;

    private boolean isConnected;
    /**
     * Set by submitRecord and read later on the main thread in onNext, so a second submitRecord
     * made before the first grading finishes changes the unit sent for the first one as well.
     */
    private String unitCode;

    public QuestionLastPresenter(AppCompatActivity context) {
        super(context);
        listenSpecialModel = new ListenSpecialModel();
    }

    /**
     * Entry point for submission; the unit code is captured into the field here because the
     * unit-practice branch in doResultJson reads it from the field rather than from a parameter.
     */
    public void submitRecord(String recordCode, String workID, ListenSpecialQuestion listenSpecialQuestion, String userCode, String deviceToken) {
        this.unitCode = listenSpecialQuestion.getUnitCode();
        doResultJson(recordCode, workID, listenSpecialQuestion, userCode, deviceToken);
    }

    /**
     * Grading runs inside Observable.create on the IO scheduler and emits one packed string that
     * is consumed on the main thread, where the database and network steps happen; any exception
     * while grading reaches the observer's onError and the view shows a parse-failure message.
     */
    private void doResultJson(final String recordCode, final String workID, final ListenSpecialQuestion listenSpecialQuestion, final String ucode, final String deviceToken) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    int right = 0;
                    int error = 0;

                    StringBuilder errorBuilder = new StringBuilder("[");

                    List<ListenSpecialQuestion.TopicListBean> topicList = listenSpecialQuestion.getTopicList();
                    for (ListenSpecialQuestion.TopicListBean topicListBean : topicList) {
                        for (ListenSpecialQuestion.TopicListBean.QuestionListBean questionListBean : topicListBean.getQuestionList()) {
                            String rightAnswer = questionListBean.getRightAnswer();
                            String userAnswer = questionListBean.getUserAnswer();

                            // An empty user answer counts as an error, so unanswered questions
                            // appear in ErrorList and lower the rate exactly like wrong ones.
                            if (TextUtils.isEmpty(userAnswer) || !rightAnswer.equals(userAnswer)) {
                                error++;
                                // Each error becomes a small JSON object holding the question
                                // code, item id and category id, followed by a comma; two errors
                                // build [{...},{...}, before the trailing comma is removed.
                                errorBuilder.append("{\"QuestionCode\":\"").append(questionListBean.getQuestionCode())
                                        .append("\",\"SpecialItemID\":").append("\"").append(questionListBean.getSpecialItemID())
                                        .append("\",\"SpecialCateID\":").append("\"").append(questionListBean.getSpecialCateID())
                                        .append("\"},");
                            } else {
                                right++;
                            }
                        }
                    }

                    // drop the trailing comma after the last entry
                    if (errorBuilder.length() > 1) {
                        // With no errors the builder holds only the opening bracket, so nothing is
                        // deleted and the list becomes [].
                        errorBuilder.deleteCharAt(errorBuilder.length() - 1);
                    }
                    errorBuilder.append("]");

                    // Percentage of all questions answered correctly, in the float's string form:
                    // 3 right and 1 error give 300 / 4 = 75.0, sent as "75.0". With no questions
                    // at all the division is 0 / 0 and the string is NaN.
                    String rightRate = String.valueOf(Float.valueOf((right * 100f) / (right + error) * 1.0f));

                    String json = GsonUtil.bean2Json(listenSpecialQuestion);
                    json = StringUtils.encoder(json);
                    String errorList = StringUtils.encoder(errorBuilder.toString());

                    // The three values are packed into one string so a single onNext carries them
                    // all; onNext reads them back by the keys Json, RightRate and ErrorList.
                    String resultJson = "{\"Json\":\"" + json + "\",\"RightRate\":\"" + rightRate + "\",\"ErrorList\":\"" + errorList + "\"}";
                    e.onNext(resultJson);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Reporting through the emitter instead of rethrowing keeps the failure inside
                    // the stream, so it reaches the observer's onError below.
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()) // 被观察者执行线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String resultJson) {
                        // Unpacks the values built on the IO thread; from here on the code runs on
                        // the main thread, so the view calls are made on the UI thread.
                        Map<String, String> resultMap = GsonUtil.json2Map(resultJson);
                        String json = resultMap.get("Json");
                        String rightRate = resultMap.get("RightRate");
                        String errorList = resultMap.get("ErrorList");

                        // An empty workID means unit practice, which is sent with the unitCode
                        // field; a present workID means homework, which goes through the local
                        // database first.
                        if (TextUtils.isEmpty(workID)) {
                            if (NetUtils.isNetworkAvailable()) {
                                getNetData(unitCode, rightRate, json, ucode, deviceToken);
                            } else {
                                isConnected = false;
                                if (getView() != null) {
                                    // In this branch the result is neither stored nor retried when
                                    // there is no network; only the view is told.
                                    getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
                                }
                            }
                        } else {
                            // 先插入DB
                            AnswerRecord answerRecord = new AnswerRecord();
                            // The record is stored before any network check, so it remains in the
                            // database when there is no network or the upload fails; mark and star
                            // start as "0", matching the values sent to the server below.
                            answerRecord.setWorkID(workID);
                            answerRecord.setUCode(ucode);
                            answerRecord.setAnswerCode(recordCode);
                            answerRecord.setRightRate(rightRate);
                            answerRecord.setJson(json);
                            answerRecord.setMark("0");
                            answerRecord.setStar("0");
                            answerRecord.setErrorList(errorList);

                            InsertDao insertDao = new InsertDao(UIUtils.getContext());
                            insertDao.insertAnswerRecord(answerRecord);

                            if (NetUtils.isNetworkAvailable()) {
                                // recordCode is the same value stored as the row's AnswerCode,
                                // which lets the success callback delete this row once the server
                                // accepts it.
                                submitHomeworkAnswer(recordCode, workID, json, "0", "0", rightRate, errorList, ucode, deviceToken);
                            } else {
                                isConnected = false;
                                if (getView() != null) {
                                    getView().loadDataFailure("请检查网络！");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().loadDataFailure("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Unit-practice upload. The view sees showProgress at start and hideProgress at finish. A body
     * whose code is 0000 counts as success; any other code passes the server's message to
     * loadDataFailure, and a transport error shows the no-network prompt.
     */
    private void getNetData(String unitCode, String rightRate, String result, String userCode, String deviceToken) {
        listenSpecialModel.submitQuestion(getTag(), unitCode, rightRate, result, userCode, deviceToken, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();

                BaseInfo base = GsonUtil.json2Bean(body, BaseInfo.class);
                String msg = base.getMsg();
                String code = base.getCode();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().loadDataSuccess(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().loadDataFailure(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadDataFailure(AppUtils.getNoNetworkPrompt());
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
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }
    /**
     * 移除Fragment
     *
     * @param fragment 要移除的Fragment
     */
    public void removeFragment(Fragment fragment, int type) {
        // Only posts the event; whatever subscribes to EventActionRemoveQuestionCard on the default bus does the
        // removal.
        EventActionRemoveQuestionCard eventBusObj = new EventActionRemoveQuestionCard();
        eventBusObj.setFragment(fragment);
        eventBusObj.setType(type);
        EventBus.getDefault().post(eventBusObj);
    }

    /**
     * 获取饼状图数据
     *
     * @param questionBeanLists：所有的题目
     * @param qTitle：试题标题
     */
    public String getChartsData(List<ListenSpecialQuestion.TopicListBean> questionBeanLists, String qTitle) {
        // Every question adds to count. A question is correct when answered and equal to the right
        // answer, wrong when answered and different, and otherwise unanswered, which is derived at
        // the end as count minus the other two.
        int correct = 0;
        int wrong = 0;
        int count = 0;
        String userAnswer;
        String rightAnswer;
        for (ListenSpecialQuestion.TopicListBean topicListBean : questionBeanLists) {
            for (ListenSpecialQuestion.TopicListBean.QuestionListBean questionListBean : topicListBean.getQuestionList()) {
                rightAnswer = questionListBean.getRightAnswer();
                userAnswer = questionListBean.getUserAnswer();
                count++;
                if (!TextUtils.isEmpty(userAnswer) && rightAnswer.equals(userAnswer)) {
                    correct++;
                    continue;
                }
                if (!TextUtils.isEmpty(userAnswer) && !rightAnswer.equals(userAnswer)) {
                    wrong++;
                }
            }

        }
        // The "#" pattern keeps no decimals, so 2 correct of 3 gives 66.67 and is written as 67;
        // an empty list leaves count at zero and the division undefined.
        DecimalFormat df = new DecimalFormat("#");
        String rightFloat = df.format(Float.valueOf((correct * 1.0f) / count * 100f));
        // The chart JSON is built by concatenation, so the title is inserted exactly as given.
        return "{\n" +
                "    \"CorrectCount\": " + correct + ",\n" +
                "    \"Title\": \"" + qTitle + "\",\n" +
                "    \"NoAnswerCount\": " + (count - correct - wrong) + ",\n" +
                "    \"WrongCount\": " + wrong + ",\n" +
                "    \"CorrectRate\":" + rightFloat + "}";
    }

    /**
     * 获取饼状图数据
     */
    public String getChartsData(String rightAnswer, String userAnswer, String simpleTitle) {
        // Compares two comma-separated answer strings slot by slot, using the number of
        // right-answer slots as the question count.
        String[] rightArr = rightAnswer.split(",");
        String[] userArr = userAnswer.split(",");
        int correct = 0;
        int wrong = 0;
        int noAnswer = 0;
        for (int i = 0; i < rightArr.length; i++) {
            String r = rightArr[i];
            // split drops trailing empty answers, so missing entries count as unanswered
            String s = i < userArr.length ? userArr[i] : "";
            // Equal slots count as correct even when both are empty. Example: right A,B,C and user
            // A,,D give A correct, B against an empty slot unanswered and C against D wrong, so
            // the rate is 1 of 3.
            if (r.equals(s)) {
                correct++;
            } else if (!TextUtils.isEmpty(s.trim()) && !r.equals(s)) {
                wrong++;
            } else {
                noAnswer++;
            }
        }
        // The rate is taken against all right-answer slots, not only the answered ones, so
        // unanswered slots lower it.
        String rightFloat = NumberFormatUtils.formatTwoDecimals(Float.valueOf((correct * 1.0f) / rightArr.length * 100f));
        return "{\n" +
                "    \"CorrectCount\": " + correct + ",\n" +
                "    \"Title\": \"" + simpleTitle + "\",\n" +
                "    \"NoAnswerCount\": " + noAnswer + ",\n" +
                "    \"WrongCount\": " + wrong + ",\n" +
                "    \"CorrectRate\":" + rightFloat + "}";
    }

    /**
     * Rebuilds a comma-separated answer string keeping one character per slot. For each comma it
     * writes the character just before it, or a space when that slot is empty, then the comma, so
     * longer entries keep only their last character. Example: A,,C has 2 commas, fewer than 19,
     * and gives "A, , C". The final substring reads the last character, so the input must be
     * non-empty.
     */
    public String getStrSmelter(String str) {
        int count = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            String user = str.substring(i, i + 1);
            if (",".equals(user)) {
                count = count + 1;
                if (i == 0) {
                    sb.append(" ");
                    sb.append(",");
                } else {
                    final String target = str.substring(i - 1, i);
                    if (",".equals(target)) {
                        sb.append(" ");
                    } else {
                        sb.append(target);
                    }
                    sb.append(",");
                }
            }
        }
        // Nineteen commas mean twenty slots. Fewer commas add a space before the last slot, and
        // more remove the last appended comma.
        if (count < 19) {
            sb.append(" ");
        } else if (count > 19) {
            sb.delete(sb.length() - 1, sb.length());
        }
        // The last slot has no comma after it, so the loop never writes it and it is read here; a
        // trailing comma means that slot was empty and becomes a space.
        String user = str.substring(str.length() - 1, str.length());
        if (",".equals(user)) {
            sb.append(" ");
        } else {
            sb.append(user);
        }
        return sb.toString();
    }

    /**
     * Maps a flat question position to the 1-based number of the topic that contains it. Example:
     * topics of 2 and 3 questions with position 3 return 2. A position past the end returns the
     * total question count minus one, 4 in that example, and an empty list returns -1.
     */
    public int getPager(int position, List<ListenSpecialQuestion.TopicListBean> topicListBeanList) {
        int pager = 0;
        int index = 0;
        for (ListenSpecialQuestion.TopicListBean topicListBean : topicListBeanList) {
            pager++;
            for (ListenSpecialQuestion.TopicListBean.QuestionListBean bean : topicListBean.getQuestionList()) {
                if (position == index) {
                    return pager;
                }
                index++;
            }
        }
        pager = index - 1;
        return pager;
    }

    /**
     * 提交作业答案
     *
     * @param recordCode：DB主键
     * @param workID：作业ID
     * @param json：听力做题记录json
     * @param mark：是否标记
     * @param star：是否收藏
     * @param rightRate：答对率（%）
     * @param errorList：错题题目编号
     * @param ucode：用户编码
     * @param deviceToken: 设备号
     */
    private void submitHomeworkAnswer(final String recordCode, String workID, String json, String mark, String star, String rightRate, String errorList, String ucode, String deviceToken) {
        // Homework upload; showProgress and hideProgress bracket the request in the same way as in
        // getNetData.
        listenSpecialModel.submitHomeworkAnswerRecord(getTag(), workID, json, mark, star, rightRate, errorList, ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();

                BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                baseInfo.getData();
                // Only a 0000 code removes the local row saved in doResultJson, and only when
                // recordCode is non-empty; on a failure code or a transport error the row stays in
                // the database.
                if ("0000".equals(code)) {
                    if (!TextUtils.isEmpty(recordCode)) {
                        DeleteDao deleteDao = new DeleteDao(UIUtils.getContext());
                        deleteDao.deleteAnswersByAnswerCode(recordCode);
                    }
                    if (getView() != null) {
                        getView().submitSuccess(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().submitFailure(msg);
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
                    getView().submitFailure("访问失败！");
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
