/*
 * Scores listening-test answers, stores them in the local database, uploads them to the server,
 * and reports progress, success or failure to a SubmitRecordView. Scoring and JSON building run on
 * an RxJava io thread, and results are delivered to the main thread, where most OkGo requests are
 * started through SubmitRecordModel. submitRecord instead hands rows to two helper presenters.
 * Answers arrive as lists of tables whose questions getQuestionListBeans flattens into one ordered
 * list, tagging each question with its table index through the shared pager counter. Batch methods
 * read unsynced rows back from the database, group them by answer type, and flag or delete those
 * rows once the server replies with code "0000".
 */
package com.gardavio.eng100.listening.pro.main.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.db.QueryDB;
import com.gardavio.eng100.base.db.UpdateDao;
import com.gardavio.eng100.base.db.bean.AnswerRecord;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.base.utils.SystemUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.model.SubmitRecordModel;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerRecordPresenter;
import com.gardavio.eng100.listentest.pro.question.view.SubmitRecordView;
import com.wh.tlbfb.qv.question.presenter.SubmitQuestionResultPresenter;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

/**
 * The type parameter makes getView() return a SubmitRecordView. Every getView() call in this class
 * is guarded by a null check, because the view can be detached while a background job or request
 * is still running.
 */
public class SubmitRecordPresenter extends BasePresenter<SubmitRecordView> {
    /**
     * Issues the three OkGo requests used here (record batches, answer records and homework
     * answers), each tagged with getTag() from the base presenter.
     */
    private final SubmitRecordModel submitRecordModel;

    /**
     * Counter that getQuestionListBeans bumps once per table and resets to zero before it returns.
     * Because that method is synchronized, two flattening calls on different io threads cannot
     * interleave their counts.
     */
    int pager;//当前试题页文件

    /**
     * Helper that submitRecord uses for rows whose version is "2". It sends the stored answer data
     * either as a homework result or as a question-result array.
     */
    private final SubmitQuestionResultPresenter submitQuestionResultPresenter;//提交试题答案
    /**
     * Helper that submitRecord uses for rows of any other version. It sends them either as
     * homework answers or through uploadAndDeleteRecord.
     */
    private final AnswerRecordPresenter submitQuestionRecordPresenter;//提交试题记录
    /**
     * Builds the model and both helper presenters against the same activity, and starts pager at
     * zero, the value getQuestionListBeans expects on entry.
     */
    public SubmitRecordPresenter(AppCompatActivity context) {
        super(context);
        submitRecordModel = new SubmitRecordModel();
        pager = 0;
        submitQuestionResultPresenter = new SubmitQuestionResultPresenter(context);
        submitQuestionRecordPresenter = new AnswerRecordPresenter(context);
    }
    /**
     * Scores the flattened questions and builds a one-element JSON array from them. It then
     * uploads the array through the five-argument upLoadRecord, so a "0000" reply flags only
     * recordCode as synced.
     */
    @Deprecated
    public void submitQuestionRecord(final String recordCode,final String userCode,
                                     final String bookCode,final String qCode,
                                     final String answerType,final String deviceToken,
                                     final List<SampleQuestionInfo.TableBean> sampleList){

        //将试题放在同一级进行处理
        final List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeanList =
                getQuestionListBeans(sampleList);
        // Scoring runs on an io thread, and the finished JSON reaches the main thread through
        // observeOn. With an empty question list, the trailing-comma removal below throws. The
        // catch routes that to onError, which only prints the stack trace, so nothing is uploaded.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe( final ObservableEmitter<String> e) {

                try {
                    String uCode = userCode;
                    String recordID = recordCode;
                    String answerData;
                    String rightAnswer = "";//正确答案
                    String userAnswer = "";//用户答案
                    int rightCount = 0;//正确答案个数
                    String answerDate = StringUtils.getCurrentTime();//当前时间

                    //提交数据和记录
                    for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionListBeanList) {
                        String right = questionListBean.getRightAnswer();
                        String selectorAnswer = questionListBean.getSelectorAnswer();
                        boolean correct = questionListBean.isCorrect();
                        // Each answer is appended followed by a comma, and trim only strips
                        // surrounding whitespace. For right answers "A" then "C", the string grows
                        // to "A," then "A,C,", and the final comma is removed after the loop.
                        rightAnswer = rightAnswer.concat(right.concat(",")).trim();
                        userAnswer = userAnswer.concat(selectorAnswer.concat(",")).trim();
                        // Correctness here comes from each bean's isCorrect flag, whereas
                        // syncQuestionRecord and doQuestionRecord compare the right and selected
                        // answer strings themselves.
                        if (correct) {
                            rightCount++;
                        }
                    }

                    DecimalFormat df = new DecimalFormat("#");
                    // Percentage of correct answers. DecimalFormat "#" prints it as a whole number
                    // rounded half to even, so 7 of 9 gives 77.78 and Mark "78", while 1 of 8
                    // gives 12.5 and Mark "12".
                    final double p = rightCount * 1f / questionListBeanList.size() * 100.0f;//正确率
                    String mark = df.format(p);
                    //去掉末尾的逗号
                    rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);
                    userAnswer = userAnswer.substring(0, userAnswer.length() - 1);

                    // The record goes out as a JSON array holding a single object. Every value,
                    // including the numeric Mark, is placed between quotes, so the server receives
                    // it as text such as "78".
                    answerData = "[{\"AnswerCode\":\"" + recordID + "\"," +
                            "\"BookCode\":\"" + bookCode + "\"," +
                            "\"Mark\":\"" + mark + "\"," +
                            "\"QuestionCode\":\"" + qCode + "\"," +
                            "\"UCode\":\"" + uCode + "\"," +
                            "\"RightAnswer\":\"" + rightAnswer + "\"," +
                            "\"UserAnswer\":\"" + userAnswer + "\"," +
                            "\"AnswerDate\":\"" + answerDate + "\"}]";
                    LogUtils.i("提交答题记录:" + answerData);
                    e.onNext(answerData);
                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String json) {
                        // observeOn delivers this on the main thread, so the OkGo request and its
                        // showProgress and hideProgress callbacks start from there.
                        upLoadRecord(userCode,deviceToken,recordCode,answerType,json);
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
     * Flattens every table's question list into one list in table order and stamps each question
     * with the index of its table. No scheduler is in the chain, so the subscription finishes
     * before the method returns and the list is full. For tables of 2 and 3 questions, the pagers
     * become 0, 0, 1, 1, 1, and pager is then reset to 0.
     */
    @NonNull
    public synchronized List<SampleQuestionInfo.TableBean.QuestionListBean> getQuestionListBeans(List<SampleQuestionInfo.TableBean> sampleList) {
        final List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeanList = new ArrayList<>();
        Flowable.fromIterable(sampleList)
                .flatMap(
                        new Function<SampleQuestionInfo.TableBean, Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>>>() {
                            @Override
                            public Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>> apply(
                                    SampleQuestionInfo.TableBean tableBean)
                                    throws Exception {
                                // fromArray receives one List, so it emits that whole list as a
                                // single item rather than its elements. The consumer below
                                // therefore runs once per table.
                                return Flowable.fromArray(tableBean.getQuestionList());
                            }
                        }
                )
                .subscribe(new Consumer<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {

                    @Override
                    public void accept(List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans)
                            throws Exception {
                        for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionListBeans) {
                            // Every question in the current table gets the same index, which is
                            // the number of tables already processed.
                            questionListBean.setPager(pager);
                        }
                        questionListBeanList.addAll(questionListBeans);
                        // Incremented after the table's questions are added, so the next table's
                        // questions receive the next index.
                        pager++;
                    }
                });
        // Reset so that the next call, for this record or another, counts from 0 again.
        pager = 0;
        return questionListBeanList;
    }
    /**
     * Reads the user's rows with sync flag "0", rescores each one from its stored question JSON,
     * and uploads them in up to two batches, one per answer type. Each batch carries the codes of
     * its own rows, so only those rows are flagged when the server returns "0000".
     */
    @Deprecated
    public void uploadAllRecord(final String uCode,final String deviceToken) {
        // A user code of "0" returns before any database work, so nothing is queried or uploaded
        // for it.
        if ("0".equals(uCode)) {
            return;
        }
        // Record codes per batch, filled on the io thread before the matching batch is emitted.
        // Each list is therefore complete when onNext hands it to upLoadRecord on the main thread.
        final List<String> codes1 = new ArrayList<>();
        final List<String> codes2 = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                try {
                    QueryDB queryDB = new QueryDB(UIUtils.getContext());
                    List<RecordInfo> recordInfos = queryDB.querySyncRecord(uCode, "0");
                    if (recordInfos != null && recordInfos.size() > 0) {
                        LogUtils.i("有答题记录");
                        StringBuilder jsonBuffer = new StringBuilder();

                        StringBuilder jsonBuffer2 = new StringBuilder();

                        jsonBuffer.append("[");
                        jsonBuffer2.append("[");

                        for (RecordInfo recordInfo : recordInfos) {

                            //这里进行转换
                            String json = recordInfo.getJson();
                            // Each row stores its question tables as SampleQuestionInfo JSON, the
                            // same type saveQuestionRecord serializes. The JSON is parsed and
                            // flattened so it can be scored with the isCorrect flags, as in
                            // submitQuestionRecord.
                            SampleQuestionInfo sampleQuestionInfo = GsonUtil.json2Bean(json, SampleQuestionInfo.class);
                            List<SampleQuestionInfo.TableBean> sampleList = sampleQuestionInfo.getTable();
                            //将试题放在同一级进行处理
                            List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeanList =
                                    getQuestionListBeans(sampleList);

                            //提交数据
                            String recordUCode = recordInfo.getUCode();
                            String rightAnswer = "";//正确答案
                            String userAnswer = "";//用户答案
                            int rightCount = 0;//正确答案个数

                            //提交数据和记录
                            for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionListBeanList) {
                                String right = questionListBean.getRightAnswer();
                                String selectorAnswer = questionListBean.getSelectorAnswer();
                                boolean correct = questionListBean.isCorrect();
                                rightAnswer = rightAnswer.concat(right.concat(",")).trim();
                                userAnswer = userAnswer.concat(selectorAnswer.concat(",")).trim();
                                if (correct) {
                                    rightCount++;
                                }
                            }

                            DecimalFormat df = new DecimalFormat("#");
                            double p = rightCount * 1f / questionListBeanList.size() * 100.0f;//正确率
                            // Mark here is 1.5 points per correct answer, formatted by
                            // String.valueOf(float), so 7 correct gives "10.5" and 4 gives "6.0".
                            // RightRate carries the rounded percentage that submitQuestionRecord
                            // sends as Mark.
                            String mark = String.valueOf(rightCount * 1.5f);
                            String rightRate = df.format(p);
                            //去掉末尾的逗号
                            rightAnswer = rightAnswer.substring(0, rightAnswer.length() - 1);
                            userAnswer = userAnswer.substring(0, userAnswer.length() - 1);
                            String answerType = recordInfo.getAnswerType();
                            // Empty or "1" types fall to the else branch and go to the first
                            // batch, and "2" goes to the second. Any other value matches neither
                            // branch, so the row is neither sent nor added to a code list and
                            // keeps its flag.
                            if (!TextUtils.isEmpty(answerType) && !"1".equals(answerType)) {
                                if ("2".equals(answerType)) {
                                    codes2.add(recordInfo.getRecordCode());
                                    jsonBuffer2.append("{\"AnswerCode\":\"" + recordInfo.getRecordCode() + "\"," +
                                            "\"BookCode\":\"" + recordInfo.getBookCode() + "\"," +
                                            "\"Mark\":\"" + mark + "\"," +
                                            "\"RightRate\":\"" + rightRate + "\"," +
                                            "\"QuestionCode\":\"" + recordInfo.getQCode() + "\"," +
                                            "\"UCode\":\"" + recordUCode + "\"," +
                                            "\"RightAnswer\":\"" + rightAnswer + "\"," +
                                            "\"UserAnswer\":\"" + userAnswer + "\"," +
                                            "\"AnswerDate\":\"" + recordInfo.getDate() + "\"},");
                                }

                            } else {
                                codes1.add(recordInfo.getRecordCode());
                                jsonBuffer.append("{\"AnswerCode\":\"" + recordInfo.getRecordCode() + "\"," +
                                        "\"BookCode\":\"" + recordInfo.getBookCode() + "\"," +
                                        "\"Mark\":\"" + mark + "\"," +
                                        "\"RightRate\":\"" + rightRate + "\"," +
                                        "\"QuestionCode\":\"" + recordInfo.getQCode() + "\"," +
                                        "\"UCode\":\"" + recordUCode + "\"," +
                                        "\"RightAnswer\":\"" + rightAnswer + "\"," +
                                        "\"UserAnswer\":\"" + userAnswer + "\"," +
                                        "\"AnswerDate\":\"" + recordInfo.getDate() + "\"},");

                            }
                        }

                        // Each buffer starts as "[", so a length above 1 means at least one object
                        // was appended. The trailing comma becomes "]" and the type digit is
                        // appended after it, as in "[{...},{...}]1", so onNext can tell which
                        // batch arrived.
                        if (jsonBuffer.length() > 1) {
                            jsonBuffer.deleteCharAt(jsonBuffer.length() - 1);
                            jsonBuffer.append("]1");
                            e.onNext(jsonBuffer.toString());
                        }
                        if (jsonBuffer2.length() > 1) {
                            jsonBuffer2.deleteCharAt(jsonBuffer2.length() - 1);
                            jsonBuffer2.append("]2");
                            e.onNext(jsonBuffer2.toString());
                        }
                        e.onComplete();
                    } else {
                        LogUtils.i("没有答题记录");
                    }
                    if (recordInfos != null) {
                        recordInfos.clear();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String json) {
                        // Splits off the suffix added above. For "[{...}]2", the type is "2" and
                        // the payload is "[{...}]", and that digit also picks which code list goes
                        // with the batch.
                        String answerType = json.substring(json.length() - 1);//最后一位是答题类型
                        String s = json.substring(0, json.length() - 1);//截取传输值
                        // Passing a List selects the private overload, which flags each listed
                        // code rather than every record of the user.
                        upLoadRecord(uCode, deviceToken, answerType, s, "2".equals(answerType) ? codes2 : codes1);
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
     * Sends a batch through the model. A "0000" reply marks every record of userCode as synced,
     * or only the given record codes when a list is passed.
     */
    @Deprecated
    public void upLoadRecord(String userCode,String deviceToken,String answerType,String json) {
        // The cast to List<String> picks the private overload. A bare null would match both it and
        // the public five-argument overload that takes a String, and the call would not compile.
        upLoadRecord(userCode, deviceToken, answerType, json, (List<String>) null);
    }

    /**
     * Starts the record upload through the model. On a reply whose code is "0000", it writes the
     * sync flag: for every record of userCode when recordCodes is null, otherwise "1" for each
     * listed code. Any other code, or a failed request, leaves the flags as they were.
     */
    private void upLoadRecord(String userCode,String deviceToken,String answerType,String json,
                              List<String> recordCodes) {

        submitRecordModel.submitQuestionRecord(getTag(), userCode, deviceToken, answerType, json,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.i(response.body());
                        String body = response.body();
                        // The body is parsed as BaseInfo, and only its code decides whether flags
                        // are written. The message is logged with the raw body but not shown.
                        BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                        String code = baseInfo.getCode();
                        if ("0000".equals(code)) {
                            LogUtils.i("答题记录上传成功！");
                            UpdateDao updateDao = new UpdateDao(UIUtils.getContext());
                            if (recordCodes == null) {
                                updateDao.updateAllIsSyncRecord(userCode);
                            } else {
                                for (String recordCode : recordCodes) {
                                    updateDao.updateIsSyncRecord(recordCode, "1");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                    }

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // onStart runs before the request is sent, so the progress indicator
                        // appears for the whole round trip.
                        if (getView() != null) {
                            getView().showProgress();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // OkGo calls onFinish after either onSuccess or onError. The progress is
                        // therefore hidden and submitSuccess is reported with an empty answer code
                        // and rank, whatever the outcome.
                        if (getView() != null) {
                            getView().hideProgress();
                        }
                        if (getView() != null) {
                            getView().submitSuccess("","");
                        }
                    }
                });
    }

    /**
     * Same request as the private overload, but a "0000" reply flags only the single recordCode.
     * submitQuestionRecord uses it for one freshly scored record.
     */
    @Deprecated
    public void upLoadRecord(String userCode,String deviceToken,final String recordCode,String answerType,String json) {

        submitRecordModel.submitQuestionRecord(getTag(), userCode, deviceToken, answerType, json,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.i(response.body());
                        String body = response.body();
                        BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                        String code = baseInfo.getCode();
                        if ("0000".equals(code)) {
                            UpdateDao updateDao = new UpdateDao(UIUtils.getContext());
                            // Only this code gets flag "1", so other unsynced rows of the user
                            // keep their flag.
                            updateDao.updateIsSyncRecord(recordCode, "1");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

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
                        if (getView() != null) {
                            getView().submitSuccess("","");
                        }
                    }
                });
    }
    /**
     * Rescores the answers, saves the record locally, removes the cached entry stored under qCode,
     * and uploads through submitQuestionRecord if the network is available. The local save happens
     * before the network check, so the record is kept even when offline.
     */
    @Deprecated
    public void syncQuestionRecord( final String recordID,final String userCode,final String deviceToken,
                                         final String qCode,final String titleAudio,
                                         final String titleText, final String bookCode, final String bookTitle,
                                         final String bookType, final String answerType, final String rightP,
                                         final QuestionInfo questionInfo,final List<SampleQuestionInfo.TableBean> sampleList) {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                try {
                    //格式化
                    int rightCount = 0;
                    final List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans =
                            getQuestionListBeans(sampleList);
                    for (int i = 0;i < questionListBeans.size();i++) {

                        SampleQuestionInfo.TableBean.QuestionListBean questionListBean = questionListBeans.get(
                                i);

                        String selectorAnswer = questionListBean.getSelectorAnswer();
                        String rightAnswer = questionListBean.getRightAnswer();
                        // Correctness is decided by exact equality of the right and selected
                        // answer strings, so "A" and "a" count as different answers.
                        if (rightAnswer.equals(selectorAnswer)) {
                            rightCount++;
                        }
                    }
                    DecimalFormat df = new DecimalFormat("#");
                    double p = rightCount * 1f / questionListBeans.size() * 100.0f;//正确率
                    // This local rightP shadows the method's parameter of the same name, so the
                    // value saved below is the rate computed here, such as "75" for 3 of 4 right.
                    String rightP = df.format(p);
                    //本地保存一模一样
                    saveQuestionRecord(recordID, userCode,
                            qCode, titleAudio, titleText, bookCode,
                            bookTitle, bookType, answerType, rightP, sampleList);

                    //清除SharePreferences记录
                    SharePreferenceUtils.removeValue(Cache.CACHE_SHARED_NAME, qCode);

                    // Network availability is sampled on the io thread and passed to the main
                    // thread. The upload starts only if the network was available at that moment.
                    boolean ping = NetUtils.isNetworkAvailable();

                    e.onNext(ping);
                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean e) {
                        if (e) {
                            // submitQuestionRecord flattens and scores the same sampleList again
                            // before uploading it, so getQuestionListBeans runs twice for one
                            // record.
                            submitQuestionRecord(recordID, userCode, bookCode,
                                    qCode, answerType, deviceToken, sampleList);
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
     * Wraps the tables in a new SampleQuestionInfo, serializes it with GsonUtil, and inserts it
     * with the record metadata through InsertDao on the caller's thread. The stored JSON has the
     * same type that uploadAllRecord parses back and rescores.
     */
    @Deprecated
    public void saveQuestionRecord(String recordID,String uCode, String qCode,String titleAudio,
                                        String titleText, String bookCode, String bookTitle,
                                        String bookType, String answerType, String rightP,
                                        List<SampleQuestionInfo.TableBean> sampleList) {
        //本地保存一模一样
        SampleQuestionInfo sampleQuestion = new SampleQuestionInfo();
        sampleQuestion.setTable(sampleList);
        String json = GsonUtil.bean2Json(sampleQuestion);

        InsertDao insertDao = new InsertDao(UIUtils.getContext());
        insertDao.insertSampleRecord(recordID, uCode, qCode,
                titleAudio, titleText, bookCode, bookTitle, bookType,
                answerType, rightP, json);

    }

    /**
     * Scores one finished test, saves it as an AnswerRecord, and uploads it: as a practice record
     * when workID is empty, and as homework otherwise. The nested questions in questionInfo and
     * the flattened list from sampleList are walked in step, so both must hold the same questions
     * in the same order. The JSON built on the io thread is parsed back into a map on the main
     * thread to fill the record.
     */
    public void doQuestionRecord(final String workID, final String bookCode, final String bookType, final String answerType, final String recordCode, final String ucode, final String deviceToken, final String qCode, final QuestionInfo questionInfo, final List<SampleQuestionInfo.TableBean> sampleList) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    //格式化
                    final List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans =
                            getQuestionListBeans(sampleList);
                    // Collects the question code, special item ID and special category ID of each
                    // wrong answer as objects of a JSON array. It stays "[]" when every answer is
                    // right.
                    StringBuilder errorBuilder = new StringBuilder("[");
                    //修改QuestionInfo
                    //将试题答案格式化为具体排版
                    List<QuestionInfo.SectionBean> section = questionInfo.getSection();
                    int rightCount = 0;
                    int questionCount = 0;
                    StringBuilder rightAnswerBuilder = new StringBuilder("");
                    StringBuilder userAnswerBuilder = new StringBuilder("");

                    //循环赋值试题答案
                    for (QuestionInfo.SectionBean sectionBean : section) {
                        List<QuestionInfo.SectionBean.DataBean> data = sectionBean.getData();
                        for (QuestionInfo.SectionBean.DataBean dataBean : data) {
                            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList =
                                    dataBean.getQuestionList();
                            for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionListBean : questionList) {
                                // questionCount indexes the flattened list, pairing the n-th
                                // nested question with the n-th flattened one. If questionInfo
                                // holds more questions than sampleList, get throws, and onError
                                // shows the busy-system message.
                                String selectorAnswer =
                                        questionListBeans.get(questionCount).getSelectorAnswer();
                                String rightAnswer = questionListBean.getRightAnswer();
                                //重新装载回去
                                questionListBean.setUserAnswer(selectorAnswer);
                                if (rightAnswer.equals(selectorAnswer)) {
                                    rightCount++;
                                }else{
                                    errorBuilder.append("{\"QuestionCode\":\"" + questionListBean.getQuestionCode() + "\",\"SpecialItemID\":\"" + questionListBean.getSpecialItemID() + "\",\"SpecialCateID\":\"" + questionListBean.getSpecialCateID() + "\"},");
                                }
                                rightAnswerBuilder.append(questionListBean.getRightAnswer() + ",");
                                userAnswerBuilder.append(questionListBean.getUserAnswer() + ",");
                                questionCount++;
                            }
                        }
                    }
                    // The comma removals are guarded, so a test with no questions leaves both
                    // answer strings empty. errorBuilder needs a length above 1 because it starts
                    // with "[".
                    if (rightAnswerBuilder.length() > 0) {
                        rightAnswerBuilder.deleteCharAt(rightAnswerBuilder.length() - 1);
                    }
                    if (userAnswerBuilder.length() > 0) {
                        userAnswerBuilder.deleteCharAt(userAnswerBuilder.length() - 1);
                    }
                    if (errorBuilder.length() > 1) {
                        errorBuilder.deleteCharAt(errorBuilder.length() - 1);
                    }
                    errorBuilder.append("]");
                    DecimalFormat df = new DecimalFormat("#");
                    // For example, 10 right of 12 gives RightRate "83" (83.33 rounded), Score
                    // "15.0" from 10 × 1.5, and Star "3" because getStar puts 9 to 12 correct
                    // answers at three stars.
                    double p = rightCount * 1f / questionCount * 100.0f;//正确率
                    double qscore = rightCount * 1.5;//分数
                    String star = String.valueOf(getStar(rightCount));
                    String score = String.valueOf(qscore);
                    String rightP = df.format(p);
                    // The full questionInfo JSON and the error array both pass through
                    // StringUtils.encoder before being placed into the payloads. Those encoded
                    // strings are what get stored locally and sent.
                    final String result = StringUtils.encoder(GsonUtil.bean2Json(questionInfo));//答案
                    String errorCode = StringUtils.encoder(errorBuilder.toString());
                    // Both payloads are built, and the workID check below decides which one is
                    // emitted. The emitter only calls onNext here, never onComplete.
                    String homework="{\"Result\":\""+result+"\",\"Score\":\""+score+"\",\"RightRate\":\""+rightP+"\",\"Star\":\""+star+"\",\"ErrorCode\":\""+errorCode+"\"}";
                    String practice="{\"AnswerCode\":\""+recordCode+"\",\"BookCode\":\""+bookCode+"\",\"Mark\":\""+score+"\",\"RightRate\":\""+rightP+"\",\"QuestionCode\":\""+qCode+"\",\"UCode\":\""+ucode+"\",\"RightAnswer\":\""+rightAnswerBuilder.toString()+"\",\"UserAnswer\":\""+userAnswerBuilder.toString()+"\",\"AnswerDate\":\""+ DateUtils.getCurrentTime()+"\",\"AnswerInfo\":\""+result+"\",\"ErrorQuestion\":\""+errorCode+"\"}";
                    if(TextUtils.isEmpty(workID)){
                        e.onNext(practice);
                    }else{
                        e.onNext(homework);
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String json) {
                        if(TextUtils.isEmpty(workID)){
                            // The practice string is parsed back into a map to read its fields,
                            // and the whole string is also kept as AnswerData on the record.
                            Map<String, String> recordMap = GsonUtil.json2Map(json);
                            String userAnswer = recordMap.get("UserAnswer");
                            String rightAnswer = recordMap.get("RightAnswer");
                            String mark=recordMap.get("Mark");
                            String rightRate=recordMap.get("RightRate");
                            String answerInfo=recordMap.get("AnswerInfo");
                            String answerDate=recordMap.get("AnswerDate");
                            String errorQuestion=recordMap.get("ErrorQuestion");
                            AnswerRecord answerRecord=new AnswerRecord();
                            answerRecord.setWorkID("");
                            answerRecord.setUCode(ucode);
                            answerRecord.setBookCode(bookCode);
                            answerRecord.setAnswerType(answerType);
                            answerRecord.setAnswerCode(recordCode);
                            answerRecord.setUserAnswer(userAnswer);
                            answerRecord.setRightAnswer(rightAnswer);
                            answerRecord.setRightRate(rightRate);
                            answerRecord.setMark(mark);
                            answerRecord.setAnswerData(json);
                            answerRecord.setQCode(qCode);
                            answerRecord.setAnswerInfo(answerInfo);
                            answerRecord.setAnswerDate(answerDate);
                            answerRecord.setErrorList(errorQuestion);
                            // submitRecord sends rows of any version other than "2" through
                            // AnswerRecordPresenter, and this version "1" row takes that path.
                            answerRecord.setVersion("1");
                            // A bookType of "1" stores type "2", and every other bookType,
                            // including null, stores type "1".
                            if("1".equals(bookType)){
                                answerRecord.setType("2");
                            }else{
                                answerRecord.setType("1");
                            }
                            // The record is inserted before the network check, so an offline
                            // attempt stays in the database. submitQuestionAnswer deletes it by
                            // answer code only after a "0000" reply.
                            saveQuestionRecordSQLite(answerRecord);
                            if(NetUtils.isNetworkAvailable()){
                                // The single object is wrapped in a one-element array and encoded
                                // as a whole, the same form submitRecord builds for practice rows
                                // of any version other than "2".
                                String encoder= StringUtils.encoder(("[").concat(json).concat("]"));
                                submitQuestionAnswer(answerType,recordCode,encoder,ucode,deviceToken);
                            }else{
                                if(getView()!=null){
                                    getView().submitFailure(AppUtils.getNoNetworkPrompt());
                                }
                            }
                        }else{
                            Map<String, String> recordMap = GsonUtil.json2Map(json);
                            String result = recordMap.get("Result");
                            String mark = recordMap.get("Score");//分数
                            String rightRate = recordMap.get("RightRate");
                            String star = recordMap.get("Star");//星级
                            String errorCode = recordMap.get("ErrorCode");
                            AnswerRecord answerRecord=new AnswerRecord();
                            answerRecord.setWorkID(workID);
                            answerRecord.setUCode(ucode);
                            answerRecord.setBookCode(bookCode);
                            answerRecord.setAnswerType(answerType);
                            answerRecord.setAnswerCode(recordCode);
                            answerRecord.setRightRate(rightRate);
                            answerRecord.setMark(mark);
                            answerRecord.setStar(star);
                            answerRecord.setAnswerInfo(result);
                            answerRecord.setAnswerData(json);
                            answerRecord.setErrorList(errorCode);
                            answerRecord.setVersion("1");
                            if("1".equals(bookType)){
                                answerRecord.setType("2");
                            }else{
                                answerRecord.setType("1");
                            }
                            // The homework row is saved first too, and submitHomeworkAnswer
                            // deletes it by recordCode once the server answers "0000".
                            saveQuestionRecordSQLite(answerRecord);
                            if(NetUtils.isNetworkAvailable()){
                                submitHomeworkAnswer(recordCode,workID,result,mark,star,rightRate,errorCode,ucode,deviceToken);
                            }else{
                                if(getView()!=null){
                                    getView().submitFailure("请检查网络");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    // Exceptions from scoring and building, such as an index mismatch between the
                    // two question sources, end here and show the busy-system message.
                    e.printStackTrace();
                        if(getView()!=null){
                            getView().submitFailure("系统繁忙，请稍后重试！");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Inserts synchronously through InsertDao on whichever thread calls it. Here that is the main
     * thread, inside onNext.
     */
    private void saveQuestionRecordSQLite(AnswerRecord answerRecord) {
        InsertDao insertDao = new InsertDao(UIUtils.getContext());
        insertDao.insertDBAnswerRecord(answerRecord);
    }


    /**
     * Maps the count of correct answers to stars: 0 gives 0, 1–3 gives 1, 4–8 gives 2, 9–12 gives
     * 3, 13–16 gives 4, and 17 or more gives 5. The starting value of 3 is always overwritten by
     * one of the branches.
     */
    private int getStar(int correct){
        int star = 3;
        //根据答对题数给出星级评定
        if (correct == 0) {
            star = 0;
        } else if (correct > 0 && correct <= 3) {
            star = 1;
        } else if (correct > 3 && correct <= 8) {
            star = 2;
        } else if (correct > 8 && correct <= 12) {
            star = 3;
        } else if (correct > 12 && correct <= 16) {
            star = 4;
        } else {
            star = 5;
        }
        return star;
    }
    /**
     * Posts an encoded answer array through the model. On "0000", it deletes the local rows with
     * answerCode. Any other code shows the server's message, and a non-successful response shows
     * the busy-system message and sends an analytics event.
     */
    private void submitQuestionAnswer(String answerType,String answerCode,String json,String ucode,String deviceToken){
        submitRecordModel.submitAnswerRecord(getTag(), ucode, deviceToken, answerType, json, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Every response body is appended to a local log file before it is parsed.
                AppUtils.toWriteLogLocal("saveSampleRecord.txt",response.body());
                try{
                    if(response.isSuccessful()){
                        String body=response.body();
                        BaseInfo baseInfo= GsonUtil.json2Bean(body,BaseInfo.class);
                        String code=baseInfo.getCode();
                        String msg=baseInfo.getMsg();
                        if("0000".equals(code)){
                            DeleteDao deleteDao=new DeleteDao(UIUtils.getContext());
                            // An empty answerCode, as submitAllRecord passes, skips the delete, so
                            // rows sent in a batch stay in the database.
                            if(!TextUtils.isEmpty(answerCode)){
                                deleteDao.deleteAnswersByAnswerCode(answerCode);
                            }
                        }else{
                            if(getView()!=null){
                                getView().submitFailure(msg);
                            }
                        }
                    }else{
                        if(getView()!=null){
                            getView().submitFailure("系统繁忙，请稍后重试！");
                        }
                        // For a non-successful response, an analytics event records the endpoint,
                        // status code, exception, body, request parameters and device details. An
                        // exception while building the event is only printed.
                        try {
                            Map<String, Object> map = new HashMap<>();
                            map.put("接口地址", "/Answer/SaveAnswerData/");
                            map.put("请求码", response.code() + "");
                            map.put("错误信息",response.getException());
                            map.put("isSuccessfull", response.isSuccessful());
                            map.put("Body", response.body());
                            map.put("参数", "ucode=" + ucode +
                                    "&data=" + json + "&answertype=" + answerType);
                            map.put("手机型号", SystemUtils.getSystemModel());
                            map.put("手机厂商", SystemUtils.getDeviceBrand());
                            map.put("手机系统", SystemUtils.getAndroidVersion());
                            map.put("APP版本", SystemUtils.getVersion());

                            AnalyticsUtils.trackEventObject("cd27a9b470124dbf99de89694b1b6d62", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }catch(Exception ex){
                    ex.printStackTrace();
                    if(getView()!=null){
                        getView().submitFailure("系统繁忙，请稍后重试！");
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if(getView()!=null){
                    getView().showProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Transport failures show a fixed prompt. The onFinish callback still follows and
                // hides the progress.
                if(getView()!=null){
                    getView().submitFailure("访问失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(getView()!=null){
                    getView().hideProgress();
                }
            }
        });
    }
    /**
     * Posts homework results through the model. On "0000", it reads AnswerCode and UserRank from
     * the reply's data field, deletes the local rows for recordCode, and passes both values to
     * submitSuccess. Other outcomes report failure as in submitQuestionAnswer.
     */
    private void submitHomeworkAnswer(final String recordCode,String workID,String result,String mark,String star,String rightRate,String errorCode,String ucode,String deviceToken){
        submitRecordModel.submitHomeworkAnswerRecord(getTag(), workID, result, mark, star, rightRate, errorCode, ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try{
                    AppUtils.toWriteLogLocal("homeworksaveSampleRecord.txt",response.body());
                    if(response.isSuccessful()){
                        String body=response.body();
                        BaseInfo baseInfo= GsonUtil.json2Bean(body,BaseInfo.class);
                        String code=baseInfo.getCode();
                        String msg=baseInfo.getMsg();
                        String data=baseInfo.getData();
                        if("0000".equals(code)){
                            // The data field is itself JSON and is parsed into a map. The local
                            // delete uses the recordCode passed in, not the AnswerCode returned by
                            // the server.
                            Map<String, String> resultMap = GsonUtil.json2Map(data);
                            String answerCode=resultMap.get("AnswerCode");
                            String userRank=resultMap.get("UserRank");
                            DeleteDao deleteDao=new DeleteDao(UIUtils.getContext());
                            deleteDao.deleteAnswersByAnswerCode(recordCode);
                            if(getView()!=null){
                                getView().submitSuccess(answerCode, userRank);
                            }
                        }else{
                            if(getView()!=null){
                                getView().submitFailure(msg);
                            }
                        }
                    }else{
                        if(getView()!=null){
                            getView().submitFailure("系统繁忙，请稍后再试！");
                        }
                        try {
                            Map<String, Object> map = new HashMap<>();
                            map.put("接口地址", "/HomeWork/SaveAnswerData/");
                            map.put("请求码", response.code() + "");
                            map.put("错误信息", response.getException());
                            map.put("isSuccessfull", response.isSuccessful());
                            map.put("Body", response.body());
                            map.put("参数", "ucode=" + ucode +
                                    "&workid=" + workID +
                                    "&mark=" + mark +
                                    "&errorlist=" + errorCode +
                                    "&star=" + star +
                                    "&rightrate=" + rightRate +
                                    "&answerdata=" + result +
                                    "&version=1");
                            map.put("手机型号", SystemUtils.getSystemModel());
                            map.put("手机厂商", SystemUtils.getDeviceBrand());
                            map.put("手机系统", SystemUtils.getAndroidVersion());
                            map.put("APP版本", SystemUtils.getVersion());

                            AnalyticsUtils.trackEventObject("cd27a9b470124dbf99de89694b1b6d62", map);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                }catch(Exception ex){
                    ex.printStackTrace();
                    if(getView()!=null){
                        getView().submitFailure("系统繁忙，请稍后再试！");
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if(getView()!=null){
                    getView().showProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(getView()!=null){
                    getView().submitFailure("访问失败！");
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                if(getView()!=null){
                    getView().hideProgress();
                }
            }
        });
    }
    /**
     * Loads the user's homework rows with flag "0" on an io thread, then submits each one
     * separately from the main thread through submitHomeworkAnswer.
     */
    @Deprecated
    public void submitAllHomeworkRecord(final String ucode,final String deviceToken){
        Observable.create(new ObservableOnSubscribe<List<AnswerRecord>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AnswerRecord>> e) throws Exception {
                QueryDB queryDB=new QueryDB(UIUtils.getContext());
                List<AnswerRecord> recordInfos = queryDB.queryHomeWorkAnswerRecord(ucode, "0");
                // The whole list is emitted as a single item, and onComplete is never called.
                e.onNext(recordInfos);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AnswerRecord>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<AnswerRecord> answerRecords) {
                        if(answerRecords!=null){
                            for (AnswerRecord answerRecord : answerRecords) {
                                // The network is checked for each record, so if it drops partway
                                // through the loop, the remaining records are skipped without any
                                // message.
                                if(NetUtils.isNetworkAvailable()){
                                    String json=answerRecord.getAnswerInfo();
                                    // The AnswerInfo text is used when present; otherwise the
                                    // row's raw JSON is sent in its place.
                                    if(TextUtils.isEmpty(json)){
                                        json=answerRecord.getJson();
                                    }
                                    submitHomeworkAnswer(
                                            answerRecord.getAnswerCode(),
                                            answerRecord.getWorkID(),
                                            json,
                                            answerRecord.getMark(),
                                            answerRecord.getStar(),
                                            answerRecord.getRightRate(),
                                            answerRecord.getErrorList(),
                                            ucode,
                                            deviceToken);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(getView()!=null){
                            getView().submitFailure("访问失败");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * 上传所有记录
     * @param ucode
     * @param devceToken
     */
    @Deprecated
    public void submitAllRecord(final String ucode, final String devceToken) {
        // Builds at most two batches from the user's rows with flag "0", skipping any row whose
        // version is neither null nor "1". Answer type "1" goes to the first batch and every other
        // type, including null, to the second. Exceptions thrown here reach onError and show the
        // access-failed prompt.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                QueryDB queryDB=new QueryDB(UIUtils.getContext());
                List<AnswerRecord> recordInfos = queryDB.queryAnswerRecord(ucode, "0");
                StringBuilder answerBuilder=new StringBuilder("[");
                StringBuilder answerRealBuilder=new StringBuilder("[");
                for (AnswerRecord recordInfo : recordInfos) {
                    String version=recordInfo.getVersion();
                    if(version==null||"1".equals(version)){
                        String answerType=recordInfo.getAnswerType();
                        if("1".equals(answerType)){
                            answerBuilder.append("{");
                            answerBuilder.append("\"AnswerCode\":\"" + recordInfo.getAnswerCode() + "\",");
                            answerBuilder.append("\"BookCode\":\"" + recordInfo.getBookCode() + "\",");
                            answerBuilder.append("\"Mark\":\"" + recordInfo.getMark() + "\",");
                            answerBuilder.append("\"RightRate\":\"" + recordInfo.getRightRate()+ "\",");
                            answerBuilder.append("\"QuestionCode\":\"" + recordInfo.getQuestionCode()+ "\",");
                            answerBuilder.append("\"UCode\":\"" + recordInfo.getUCode()+ "\",");
                            answerBuilder.append("\"RightAnswer\":\"" + recordInfo.getRightAnswer() + "\",");
                            answerBuilder.append("\"UserAnswer\":\"" + recordInfo.getUserAnswer() + "\",");
                            answerBuilder.append("\"AnswerDate\":\"" + recordInfo.getAnswerDate() + "\",");
                            answerBuilder.append("\"AnswerInfo\":\"" + recordInfo.getAnswerInfo() + "\",");
                            answerBuilder.append("\"ErrorQuestion\":\"" + recordInfo.getErrorList() + "\"},");
                        }else{
                            answerRealBuilder.append("{");
                            answerRealBuilder.append("\"AnswerCode\":\"" + recordInfo.getAnswerCode() + "\",");
                            answerRealBuilder.append("\"BookCode\":\"" + recordInfo.getBookCode() + "\",");
                            answerRealBuilder.append("\"Mark\":\"" + recordInfo.getMark() + "\",");
                            answerRealBuilder.append("\"RightRate\":\"" + recordInfo.getRightRate()+ "\",");
                            answerRealBuilder.append("\"QuestionCode\":\"" + recordInfo.getQuestionCode()+ "\",");
                            answerRealBuilder.append("\"UCode\":\"" + recordInfo.getUCode()+ "\",");
                            answerRealBuilder.append("\"RightAnswer\":\"" + recordInfo.getRightAnswer() + "\",");
                            answerRealBuilder.append("\"UserAnswer\":\"" + recordInfo.getUserAnswer() + "\",");
                            answerRealBuilder.append("\"AnswerDate\":\"" + recordInfo.getAnswerDate() + "\",");
                            answerRealBuilder.append("\"AnswerInfo\":\"" + recordInfo.getAnswerInfo() + "\",");
                            answerRealBuilder.append("\"ErrorQuestion\":\"" + recordInfo.getErrorList() + "\"},");
                        }
                    }
                }
                //所有记录拼接完成后再发送
                if (answerBuilder.length() > 1) {
                    answerBuilder.deleteCharAt(answerBuilder.length() - 1);
                    answerBuilder.append("]1");
                    e.onNext(answerBuilder.toString());
                }

                if (answerRealBuilder.length() > 1) {
                    answerRealBuilder.deleteCharAt(answerRealBuilder.length() - 1);
                    answerRealBuilder.append("]2");
                    e.onNext(answerRealBuilder.toString());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String json) {
                        String answerType = json.substring(json.length() - 1);//最后一位是答题类型
                        String s = json.substring(0, json.length() - 1);//截取传输值
                        if (NetUtils.isNetworkAvailable()) {
                            // The whole batch array is encoded at once. An empty answer code is
                            // passed, so a "0000" reply deletes nothing locally.
                            String encoder = StringUtils.encoder(s);
                            submitQuestionAnswer(answerType,"",encoder,ucode,devceToken);
                        } else {
                            if (getView() != null) {
                                getView().submitFailure(AppUtils.getNoNetworkPrompt());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(getView()!=null){
                            getView().submitFailure("访问失败");
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Walks every stored answer row of the user on an io thread and routes each one to a helper
     * presenter by two tests: whether it has a workID (homework) or not (practice), and whether
     * its version is "2". The helper requests are started from the io thread, and the emitter
     * itself never emits an item or a terminal event.
     */
    public void submitRecord(final String ucode,final String deviceToken) {
        //对当前做循环

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                QueryDB queryDB = new QueryDB(UIUtils.getContext());
                List<AnswerRecord> answerRecords = queryDB.queryDBAnswerRecord(ucode);
                for (AnswerRecord answerRecord : answerRecords) {
                    String workID = answerRecord.getWorkID();
                    String answerType = answerRecord.getAnswerType();
                    String version = answerRecord.getVersion();
                    String answerData = answerRecord.getAnswerData();
                    String answerCode=answerRecord.getAnswerCode();
                    if (!TextUtils.isEmpty(workID)) {
                        if ("2".equals(version)) {
                            // Homework rows of version "2" with empty answer data are skipped.
                            if(!TextUtils.isEmpty(answerData)){
                                submitQuestionResultPresenter.submitHomeworkResult(ucode,workID,answerData,deviceToken);
                            }
                        } else {
                            String answerInfo = answerRecord.getAnswerInfo();
                            String mark = answerRecord.getMark();
                            String star = answerRecord.getStar();
                            String rightRate = answerRecord.getRightRate();
                            String errorList = answerRecord.getErrorList();
                            // Homework rows of any other version are sent field by field from the
                            // stored record, the same values doQuestionRecord saved.
                            submitQuestionRecordPresenter.submitHomeworkAnswers(
                                    answerCode,
                                    workID,
                                    answerInfo,
                                    mark,
                                    star,
                                    rightRate,
                                    errorList,
                                    ucode,
                                    deviceToken);
                        }
                    } else {
                        if ("2".equals(version)) {
                            // Practice rows of version "2" are sent as a raw one-element array,
                            // while every other version is encoded after wrapping.
                            String json = "[".concat(answerData).concat("]");
                            submitQuestionResultPresenter.submitQuestionResult(ucode,deviceToken,json);
                        } else {
                            String json = StringUtils.encoder(("[").concat(answerData).concat("]"));
                            submitQuestionRecordPresenter.uploadAndDeleteRecord(answerType,answerCode,json,ucode,deviceToken);
                        }
                    }
                    LogUtils.d(answerRecord.toString());
                }
            }
        }) .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String json) {
                        LogUtils.i("试题记录上传成功");
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().submitFailure("访问失败");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Deletes every stored answer row of ucode through DeleteDao, synchronously on the caller's
     * thread, without uploading anything first.
     */
    public void clearAllRecord(String ucode){
        DeleteDao deleteDao = new DeleteDao(UIUtils.getContext());
        deleteDao.deleteAnswersByUCode(ucode);

    }


    /**
     * Detaches the two helper presenters along with this one. They were created with the same
     * activity and may still have requests running that submitRecord started.
     */
    @Override
    public void detachView() {
        super.detachView();
        if(submitQuestionRecordPresenter!=null){
            submitQuestionRecordPresenter.detachView();
        }
        if(submitQuestionResultPresenter!=null){
            submitQuestionResultPresenter.detachView();
        }
    }


}
