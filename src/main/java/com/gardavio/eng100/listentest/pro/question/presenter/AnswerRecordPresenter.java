/*
 * Turns a finished listening test into answer records: it flattens question tables into one list,
 * scores it, stores the result locally and uploads it, either right away or later in batches of
 * unsynced records. Scoring and JSON assembly run on an RxJava io thread inside Observable.create,
 * and the result goes to an observer on the Android main thread, which saves locally and then
 * calls one of the upload methods. Uploads go through the shared SaveAnswerRequest with OkGo
 * StringCallbacks: onStart and onFinish toggle the view's loading state, and only a reply code of
 * "0000" leads to marking or deleting local records. Batch uploads tag each JSON array with a
 * trailing answer-type digit, and the observer strips it off again before sending. Every view call
 * checks getView() for null first.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.SystemUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;
import com.gardavio.eng100.listentest.pro.question.model.SaveAnswerRequest;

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

import org.reactivestreams.Publisher;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter bound to an AnswerEventView. The deprecated methods work on SampleQuestionInfo tables
 * and RecordInfo rows. submitSectionAnswers, uploadUnsyncedRecords and the two upload helpers
 * below them work on AnswerRecord2 rows.
 */
public class AnswerRecordPresenter extends ActivityPresenter<AnswerEventView> {

    /**
     * Single request helper, built in the constructor and shared by every upload method; each call
     * passes getTitle() as its first argument.
     */
    private final SaveAnswerRequest questionModel;

    public AnswerRecordPresenter(AppCompatActivity activity) {
        super(activity);
        questionModel = new SaveAnswerRequest();
    }

    /**
     * Scores a finished test from its tables and uploads it as a one-element JSON array through
     * uploadRecord. The list is flattened on the calling thread before the io work starts. Here
     * Mark carries the percentage of correct answers, not points. scoreAnswers calls this after
     * the local save, and only when the network is connected.
     */
    @Deprecated
    public void submitAnswerRecord(final String answerCode, final String uCode, final String bookCode, final String questionCode, final String workId, final String recordCode, final List<SampleQuestionInfo.TableBean> tableList) {
        final List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = flattenQuestions(tableList);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    String userAnswer;
                    String rightAnswer;
                    String userCode = uCode;
                    String code = answerCode;
                    // The answer time is taken when the io work runs, not when the method is
                    // called.
                    String date = TextFormatUtils.currentDateTime();
                    int totalQuestionNum = questionList.size();
                    int correctNum = 0;
                    String rightAnswers = "";
                    String userAnswers = "";
                    for (SampleQuestionInfo.TableBean.QuestionListBean question : questionList) {
                        rightAnswer = question.getRightAnswer();
                        userAnswer = question.getSelectorAnswer();
                        boolean isCorrect = question.isCorrect();
                        // trim acts on the whole running string, so it can only strip leading
                        // space from the first answer; inner spaces stay. With answers A and B the
                        // string becomes "A,B," and the trailing comma is cut below.
                        rightAnswers = rightAnswers.concat(rightAnswer.concat(",")).trim();
                        userAnswers = userAnswers.concat(userAnswer.concat(",")).trim();
                        // Counts by the bean's own isCorrect flag, whereas scoreAnswers compares
                        // the right and selected answers itself.
                        correctNum = isCorrect ? (correctNum + 1) : correctNum;
                    }

                    // The percentage is rounded by DecimalFormat("#"), which rounds half-even: 7
                    // of 9 is 77.78 and gives "78", 1 of 8 is 12.5 and gives "12". With no
                    // questions the float division gives NaN, and the substring below then throws
                    // on the empty string.
                    String rate = new DecimalFormat("#").format((float) correctNum * 1.0f / totalQuestionNum * 100);
                    rightAnswers = rightAnswers.substring(0, rightAnswers.length() - 1);
                    userAnswers = userAnswers.substring(0, userAnswers.length() - 1);
                    // One object inside an array, built by concatenation. code and userCode are
                    // plain copies of answerCode and uCode.
                    String tokenJson = "[{\"AnswerCode\":\"" + code + "\",\"BookCode\":\"" + bookCode + "\"," +
                            "\"Mark\":\"" + rate + "\",\"QuestionCode\":\"" + questionCode + "\",\"UCode\":\"" +
                            userCode + "\",\"RightAnswer\":\"" + rightAnswers + "\",\"UserAnswer\":\"" +
                            userAnswers + "\",\"AnswerDate\":\"" + date + "\"}]";
                    LevelLogger.info("提交答题记录:" + tokenJson);
                    emitter.onNext(tokenJson);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as the empty-list substring, ends the stream through
                    // onError, which only prints it. Nothing is uploaded.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                onResult(value);
            }

            // Plain helper called only from onNext on the main thread. It forwards recordCode and
            // workId unchanged.
            public void onResult(String json) {
                uploadRecord(uCode, recordCode, workId, json);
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
     * Page counter owned by flattenQuestions. It must be 0 on entry, and flattenQuestions restores
     * it before returning. The method is synchronized so that two callers cannot interleave on it.
     */
    int pageIndex = 0;

    /**
     * Flattens the question lists of all tables and tags each question with its page index.
     */
    @NonNull
    public synchronized List<SampleQuestionInfo.TableBean.QuestionListBean> flattenQuestions(List<SampleQuestionInfo.TableBean> tableList) {
        // The Flowable has no scheduler, so the subscription runs synchronously and result is
        // already full when the method returns.
        final List<SampleQuestionInfo.TableBean.QuestionListBean> result = new ArrayList<>();
        Flowable.fromIterable(tableList)
                .flatMap(new Function<SampleQuestionInfo.TableBean, Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>>>() {
                    @Override
                    public Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>> apply(SampleQuestionInfo.TableBean tableBean) throws Exception {
                        // fromArray with one List argument emits that list as a single item, so
                        // each table yields one list and one page number. Example: tables of 3 and
                        // 2 questions give pages 0,0,0,1,1 in one list of 5.
                        return Flowable.fromArray(tableBean.getQuestionList());
                    }
                }).subscribe(new Consumer<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
            @Override
            public void accept(List<SampleQuestionInfo.TableBean.QuestionListBean> list) throws Exception {
                for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : list) {
                    questionListBean.setPager(pageIndex);
                }
                result.addAll(list);
                pageIndex++;
            }
        });
        // Reset so that the next call starts again at page 0.
        pageIndex = 0;
        return result;
    }

    /**
     * Uploads stored RecordInfo rows that are not yet synced, in up to two batches split by answer
     * type. A user code of "0" returns at once. Each row's JSON is parsed back into tables,
     * rescored, and its answers are joined. Unlike submitAnswerRecord, Mark here is points and
     * RightRate is the percentage.
     */
    @Deprecated
    public void uploadSavedRecords(final String userCode, final String ucode) {
        if ("0".equals(userCode))
            return;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    List<RecordInfo> recordList = new LocalDbDao(AndroidUtils.getAppContext()).getUnsyncedQuestionRecords(userCode,"0");
                    if (recordList != null && recordList.size() > 0) {
                        LevelLogger.info("有答题记录");
                        StringBuilder answerJson1 = new StringBuilder();
                        StringBuilder answerJson2 = new StringBuilder();

                        answerJson1.append("[");
                        answerJson2.append("[");
                        for (RecordInfo record : recordList) {
                            // Each row holds the JSON that saveAnswerRecord wrote, so it parses
                            // back into a SampleQuestionInfo and its tables.
                            List<SampleQuestionInfo.TableBean> tableList = JsonHelper.fromJson(record.getJson(), SampleQuestionInfo.class).getTable();
                            // flattenQuestions resets pageIndex after each call, so each row's
                            // pages start at 0.
                            List<SampleQuestionInfo.TableBean.QuestionListBean> questionList =  flattenQuestions(tableList);
                            // This userCode is a new local that shadows the parameter, so each
                            // object carries its record's own UCode.
                            String userCode = record.getUCode();
                            String rightAnswer = "";
                            String userAnswer = "";
                            String rightAnswers = "";
                            String userAnswers = "";
                            int totalQuestionNum = questionList.size();
                            int correctNum = 0;
                            for (SampleQuestionInfo.TableBean.QuestionListBean question : questionList) {
                                rightAnswer = question.getRightAnswer();
                                userAnswer = question.getSelectorAnswer();
                                boolean isCorrect = question.isCorrect();
                                rightAnswers = rightAnswers.concat(rightAnswer.concat(",")).trim();
                                userAnswers = userAnswers.concat(userAnswer.concat(",")).trim();
                                correctNum = isCorrect ? (correctNum + 1) : correctNum;
                            }

                            // Points at 1.5 per correct answer, printed by String.valueOf(float):
                            // 7 correct gives "10.5", 2 correct gives "3.0".
                            String score = String.valueOf((float) correctNum * 1.5f);
                            String rateScore = new DecimalFormat("#").format((float) correctNum * 1.0f / totalQuestionNum * 100);


                            rightAnswers = rightAnswers.substring(0, rightAnswers.length() - 1);
                            userAnswers = userAnswers.substring(0, userAnswers.length() - 1);
                            String answerType = record.getAnswerType();
                            // Rows with no type or type "1" go to the first batch and type "2" to
                            // the second. Rows of any other type are left out of both.
                            if (TextUtils.isEmpty(answerType) || ("1".equals(answerType))) {
                                answerJson1.append("{\"AnswerCode\":\"" + record.getRecordCode() + "\",\"BookCode\":\"" + record.getBookCode() + "\"," +
                                        "\"Mark\":\"" + score + "\",\"RightRate\":\"" + rateScore + "\",\"QuestionCode\":\"" + record.getQCode() + "\",\"UCode\":\"" +
                                        userCode + "\",\"RightAnswer\":\"" + rightAnswers + "\",\"UserAnswer\":\"" +
                                        userAnswers + "\",\"AnswerDate\":\"" + record.getDate() + "\"},");
                            } else if ("2".equals(answerType)) {
                                answerJson2.append("{\"AnswerCode\":\"" + record.getRecordCode() + "\",\"BookCode\":\"" + record.getBookCode() + "\"," +
                                        "\"Mark\":\"" + score + "\",\"RightRate\":\"" + rateScore + "\",\"QuestionCode\":\"" + record.getQCode() + "\",\"UCode\":\"" +
                                        userCode + "\",\"RightAnswer\":\"" + rightAnswers + "\",\"UserAnswer\":\"" +
                                        userAnswers + "\",\"AnswerDate\":\"" + record.getDate() + "\"},");
                            }
                        }
                        // A length above 1 means at least one object follows the "[". The trailing
                        // comma is removed, the array is closed and the type digit appended as a
                        // marker, e.g. "[{...},{...}]1". onResult strips the marker again.
                        if (answerJson1.length() > 1) {
                            answerJson1.deleteCharAt(answerJson1.length() - 1);
                            answerJson1.append("]1");
                            emitter.onNext(answerJson1.toString());
                        }

                        if (answerJson2.length() > 1) {
                            answerJson2.deleteCharAt(answerJson2.length() - 1);
                            answerJson2.append("]2");
                            emitter.onNext(answerJson2.toString());
                        }

                        emitter.onComplete();
                    } else {
                        LevelLogger.info("没有答题记录");
                    }
                    if (recordList != null)
                        recordList.clear();

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                onResult(value);
            }

            public void onResult(String json) {
                // Splits off the marker: "[{...}]2" gives answerType "2" and content "[{...}]".
                // The digit goes to uploadRecord as its third argument, which that method forwards
                // to saveAnswer in its workId place. userCode and ucode fill the first two places.
                String answerType = json.substring(json.length() - 1);
                String content = json.substring(0, json.length() - 1);
                uploadRecord(userCode, ucode, answerType, content);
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
     * Sends one answer payload through saveAnswer. A reply code of "0000" marks records as synced
     * through LocalDataUpdater; any other code only logs the body. The view shows loading while
     * the request runs.
     */
    @Deprecated
    public void uploadRecord(final String uCode, final String recordCode, String workId, String json) {
        questionModel.saveAnswer(getTitle(), uCode, recordCode, workId, json, new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                LevelLogger.info(response.body());
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    LevelLogger.info("答题记录上传成功！");
                    // Only uCode is passed, so this update is keyed by user, not by a single
                    // record.
                    new LocalDataUpdater(AndroidUtils.getAppContext()).markRecordSynced(uCode);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null)
                    getView().showLoading();
            }

            @Override
            public void onFinish() {
                // onFinish follows both onSuccess and onError in OkGo, so loading is hidden and
                // showTextAnswer gets two empty strings whatever the outcome.
                super.onFinish();
                if (getView() != null)
                    getView().hideLoading();

                if (getView() != null)
                    getView().showTextAnswer("", "");

            }
        });
    }

    /**
     * Same request as uploadRecord, but success flags only the row with recordId, setting its sync
     * value to "1". The view callbacks match uploadRecord.
     */
    @Deprecated
    public void markRecordUploaded(final String uCode, String recordCode, final String recordId, String workId, String json) {
        questionModel.saveAnswer(getTitle(), uCode, recordCode, workId, json, new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                LevelLogger.info(response.body());
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    new LocalDataUpdater(AndroidUtils.getAppContext()).setRecordSync(recordId, "1");
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null)
                    getView().showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null)
                    getView().hideLoading();

                if (getView() != null)
                    getView().showTextAnswer("", "");
            }
        });
    }

    /**
     * Scores a test, stores it locally, stores the question code in preferences and, if the
     * network is connected, hands off to submitAnswerRecord for upload. The save and the
     * preference write run on the io thread; only the connectivity result reaches the main thread.
     */
    @Deprecated
    public void scoreAnswers(final String answerCode, final String uCode, final String recordCode, final String questionCode, final String unitCode, final String unitTitle, final String bookCode, final String bookName, final String bookCate, final String workId, final String remark, QuestionInfo questionInfo, final List<SampleQuestionInfo.TableBean> tableList) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    List<SampleQuestionInfo.TableBean.QuestionListBean> qeustionList = flattenQuestions(tableList);
                    int rightNum = 0;
                    for (int i = 0; i < qeustionList.size(); i++) {
                        SampleQuestionInfo.TableBean.QuestionListBean questionListBean = qeustionList.get(i);
                        String selectAnswer = questionListBean.getSelectorAnswer();
                        String rightAnswer = questionListBean.getRightAnswer();
                        // A question counts as right only when the two strings are equal. A null
                        // right answer throws here, and the stream ends in onError.
                        if (rightAnswer.equals(selectAnswer)) {
                            rightNum++;
                        }
                    }
                    int totalQuestionNum = qeustionList.size();
                    // Same half-even percentage as in submitAnswerRecord; this rate is what
                    // saveAnswerRecord stores.
                    String rate = new DecimalFormat("#").format((float) rightNum * 1.0f / totalQuestionNum * 100);
                    saveAnswerRecord(answerCode, uCode, questionCode, unitCode, unitTitle, bookCode, bookName, bookCate, workId, rate, tableList);

                    // Stores the question code in preferences under isDownloadQuestion.
                    SpUtils.putString(PrefKeys.isDownloadQuestion, questionCode);

                    // Connectivity is checked here on the io thread and carried to the observer as
                    // the emitted value.
                    boolean isNetWorkConnected = NetworkUtils.isNetworkConnected();
                    emitter.onNext(isNetWorkConnected);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean isNetWorkConnected) {
                onResult(isNetWorkConnected);
            }

            public void onResult(boolean isNetWorkConnected) {

                if (isNetWorkConnected) {
                    // submitAnswerRecord flattens tableList again and scores it with isCorrect,
                    // not with the string comparison used above.
                    submitAnswerRecord(answerCode, uCode, bookCode, questionCode, workId, recordCode, tableList);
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
     * Writes one record through StudyRecordDao on the caller's thread; scoreAnswers calls it from
     * its io thread.
     */
    @Deprecated
    public void saveAnswerRecord(final String answerCode, final String ucode, final String questionCode, final String unitCode, final String unitTitle, final String bookCode, final String bookName, final String bookCate, final String workid, final String rightRate, final List<SampleQuestionInfo.TableBean> table) {
        // Wraps the table in a SampleQuestionInfo, giving it the same JSON shape that
        // uploadSavedRecords parses back with JsonHelper.fromJson.
        SampleQuestionInfo info = new SampleQuestionInfo();
        info.setTable(table);
        final String json = JsonHelper.toJson(info);
        new StudyRecordDao(AndroidUtils.getAppContext()).saveQuestionRecord(answerCode, ucode, questionCode, unitCode, unitTitle, bookCode, bookName, bookCate, workid, rightRate, json);
    }


    /**
     * Scores a sectioned test, saves an AnswerRecord2 locally and uploads it. workid and workId
     * play different roles. An empty workid selects the practice path, built as tokenJson and sent
     * by uploadAndDeleteRecord. A non-empty workid selects the homework path, built as
     * homeworkJson and sent by submitHomeworkAnswers. workId is only passed on to the upload as
     * its last argument.
     */
    public void submitSectionAnswers(final String workid, final String questionTitle, final String specialCateId, final String specialItemId, final String section, final String answerCode, final String uCode, final String workId, final String questionCode, final QuestionInfo questionInfo, final List<SampleQuestionInfo.TableBean> sampleQuestionInfo) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // User answers come from this flattened list. Right answers and codes come
                    // from questionInfo.
                    List<SampleQuestionInfo.TableBean.QuestionListBean> qeustionList = flattenQuestions(sampleQuestionInfo);
                    // Collects one object per wrong question with its codes; this forms the
                    // error-question array.
                    StringBuilder sb = new StringBuilder("[");
                    List<QuestionInfo.SectionBean> sectionList = questionInfo.getSection();
                    int rightNum = 0;
                    // k walks the flattened list in step with the nested section, data and
                    // question loops. Both must list the same questions in the same order. Extra
                    // questions in questionInfo overrun the list, and the error goes to onError.
                    int k = 0;
                    StringBuilder rightAnswers = new StringBuilder("");
                    StringBuilder userAnswers = new StringBuilder("");
                    for (QuestionInfo.SectionBean sectionBean : sectionList) {
                        List<QuestionInfo.SectionBean.DataBean> dataList = sectionBean.getData();
                        for (QuestionInfo.SectionBean.DataBean dataBean : dataList) {

                            List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList = dataBean.getQuestionList();
                            for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionListBean : questionList) {
                                // The user's choice is copied into questionInfo, so the
                                // serialized section JSON below includes it.
                                String selectAnswer = qeustionList.get(k).getSelectorAnswer();
                                String rightAnswer = questionListBean.getRightAnswer();
                                questionListBean.setUserAnswer(selectAnswer);

                                // A null right answer throws here. The stream then ends in
                                // onError, which hides loading.
                                if (!rightAnswer.equals(selectAnswer)) {
                                    sb.append("{\"QuestionCode\":\"" + questionListBean.getQuestionCode() + "\",\"SpecialItemID\":\"" + questionListBean.getSpecialItemID() + "\",\"SpecialCateID\":\"" + questionListBean.getSpecialCateID() + "\"},");
                                } else {
                                    rightNum++;
                                }
                                rightAnswers.append(questionListBean.getRightAnswer() + ",");
                                // Reads back the answer set just above, so it equals selectAnswer.
                                userAnswers.append(questionListBean.getUserAnswer() + ",");
                                k++;
                            }
                        }
                    }

                    // Cuts the trailing comma. With no questions both builders stay empty and are
                    // left as they are.
                    if (rightAnswers.length() > 0)
                        rightAnswers.deleteCharAt(rightAnswers.length() - 1);
                    if (userAnswers.length() > 0)
                        userAnswers.deleteCharAt(userAnswers.length() - 1);

                    // Removes the last comma only if an error object was added; when every answer
                    // is right the result is "[]".
                    if (sb.length() > 1)
                        sb.deleteCharAt(sb.length() - 1);

                    sb.append("]");

                    // k went up once for every question walked, so it is the total.
                    int totalQuestionNum = k;
                    DecimalFormat formatter = new DecimalFormat("#");
                    // Stars depend on the raw number right, not on the percentage; see
                    // calculateStars.
                    String score = String.valueOf(calculateStars(rightNum));
                    // Points at 1.5 per right answer, as a double: 9 right gives "13.5", 4 right
                    // gives "6.0".
                    String mark = String.valueOf((double) rightNum * 1.5);
                    // Half-even percentage, e.g. 9 of 20 gives "45". With no questions the
                    // division gives NaN.
                    String rate = formatter.format((float) rightNum * 1.0f / totalQuestionNum * 100);


                    // Serialized after the loop, so each question already carries the user answer
                    // set above. It is then URL-encoded so that it can sit inside a JSON string
                    // value.
                    String sectionJson = JsonHelper.toJson(questionInfo);
                    sectionJson = TextFormatUtils.encodeUrl(sectionJson);

                    String errorQuestionJson = sb.toString();
                    // The error array gets the same encoding, because it too is placed as a string
                    // inside the outer JSON.
                    errorQuestionJson = TextFormatUtils.encodeUrl(errorQuestionJson);

                    // Homework payload: Score carries the points, Star the stars, RightRate the
                    // percentage and ErrorCode the encoded error array.
                    String homeworkJson = "{\"Result\":\"" + sectionJson + "\",\"Score\":\"" + mark + "\",\"RightRate\":\"" + rate + "\"," +
                            "\"Star\":\"" + score + "\",\"ErrorCode\":\"" + errorQuestionJson + "\",\"AnswerDate\":\"" + DateTimeHelper.currentDateTime() + "\"}";

                    // Practice payload: BookCode takes specialCateId, and AnswerInfo and
                    // ErrorQuestion hold the encoded strings. Both payloads are built, but only
                    // one is emitted below.
                    String tokenJson = "{\"AnswerCode\":\"" + answerCode + "\",\"BookCode\":\"" + specialCateId + "\"," +
                            "\"Mark\":\"" + mark + "\",\"RightRate\":\"" + rate + "\",\"QuestionCode\":\"" + questionCode + "\",\"UCode\":\"" + uCode + "\",\"RightAnswer\":\"" + rightAnswers.toString() +
                            "\",\"UserAnswer\":\"" + userAnswers.toString() + "\",\"AnswerDate\":\"" + DateTimeHelper.currentDateTime() + "\",\"AnswerInfo\":\"" + sectionJson + "\"" +
                            ",\"ErrorQuestion\":\"" + errorQuestionJson + "\"}";

                    // The observer tests workid the same way, so the map keys it reads match the
                    // payload it gets.
                    if (TextUtils.isEmpty(workid)) {
                        emitter.onNext(tokenJson);
                    } else {
                        emitter.onNext(homeworkJson);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Loading starts on subscribe. It ends in onError, in the offline branches, or in
                // the upload callbacks' onFinish.
                if (getView() != null)
                    getView().showLoading();
            }

            @Override
            public void onNext(String value) {
                onResult(value);
            }

            public void onResult(String json) {
                if (TextUtils.isEmpty(workid)) {
                    // Parses the payload back into its string fields to fill the local record.
                    Map<String, String> questionArgsMap = JsonHelper.jsonToMap(json);
                    String userAnswers = questionArgsMap.get("UserAnswer");
                    String rightAnswers = questionArgsMap.get("RightAnswer");
                    String mark = questionArgsMap.get("Mark");
                    String rate = questionArgsMap.get("RightRate");
                    String sectionJson = questionArgsMap.get("AnswerInfo");
                    String dateTime = questionArgsMap.get("AnswerDate");
                    String errorQuestionJson = questionArgsMap.get("ErrorQuestion");

                    AnswerRecord2 answerRecord = new AnswerRecord2();
                    answerRecord.setWorkId("");
                    answerRecord.setUCode(uCode);
                    answerRecord.setQCode(questionCode);
                    answerRecord.setBookCode(specialCateId);
                    // The section argument is stored as the answer type. uploadUnsyncedRecords
                    // later batches by it: "1" goes to one batch and every other value to the
                    // other.
                    answerRecord.setAnswerType(section);
                    answerRecord.setAnswerCode(answerCode);
                    answerRecord.setRemark(questionTitle);
                    answerRecord.setUserAnswer(userAnswers);
                    answerRecord.setRightAnswer(rightAnswers);
                    answerRecord.setRightRate(rate);
                    answerRecord.setMark(mark);
                    // The full payload JSON is stored together with its parsed fields.
                    answerRecord.setAnswerData(json);
                    answerRecord.setAnswerInfo(sectionJson);
                    answerRecord.setAnswerDate(dateTime);
                    answerRecord.setErrorList(errorQuestionJson);
                    // uploadUnsyncedRecords accepts version "1", as well as an empty version.
                    answerRecord.setVersion("1");
                    // Saved before any upload is tried, so the record exists locally whether or
                    // not the network is up.
                    ListenDbHelper.save(answerRecord);

                    if (NetworkUtils.isNetworkConnected()) {
                        // Wraps the single object in an array, the same shape as the batches from
                        // uploadUnsyncedRecords, then URL-encodes it. answerCode is passed so that
                        // a successful upload deletes local rows with that code.
                        String sectionJsonUrl = "[".concat(json).concat("]");
                        String answerDataStr = TextFormatUtils.encodeUrl(sectionJsonUrl);
                        uploadAndDeleteRecord(section, answerCode, answerDataStr, uCode, workId);
                    } else {
                        // Offline: the record stays saved, a no-network prompt is shown and
                        // loading ends.
                        if (getView() != null)
                            getView().showSelectedAnswer(AppUtils.getNoNetworkPrompt());

                        if (getView() != null)
                            getView().hideLoading();
                    }
                } else {
                    // Key names must match homeworkJson. The local names differ from the keys: score
                    // holds RightRate and rate holds Star.
                    Map<String, String> questionArgsMap = JsonHelper.jsonToMap(json);
                    String sectionJson = questionArgsMap.get("Result");
                    String mark = questionArgsMap.get("Score");
                    String score = questionArgsMap.get("RightRate");
                    String rate = questionArgsMap.get("Star");
                    String errorQuestionJson = questionArgsMap.get("ErrorCode");

                    AnswerRecord2 answerRecord = new AnswerRecord2();
                    answerRecord.setWorkId(workid);
                    answerRecord.setUCode(uCode);
                    answerRecord.setQCode(questionCode);
                    answerRecord.setBookCode(specialCateId);
                    answerRecord.setAnswerType(section);
                    answerRecord.setAnswerCode(answerCode);
                    answerRecord.setRemark(questionTitle);
                    answerRecord.setRightRate(score);
                    answerRecord.setMark(mark);
                    answerRecord.setStar(rate);
                    answerRecord.setAnswerInfo(sectionJson);
                    answerRecord.setAnswerData(json);
                    // The homework record takes a fresh time here. The payload has AnswerDate, but
                    // it is not read in this branch.
                    answerRecord.setAnswerDate(DateTimeHelper.currentDateTime());
                    answerRecord.setErrorList(errorQuestionJson);
                    answerRecord.setVersion("1");
                    ListenDbHelper.save(answerRecord);
                    if (NetworkUtils.isNetworkConnected()) {
                        // Argument order matters. The local rate (Star) fills the method's score
                        // parameter and score (RightRate) fills its rate parameter, and
                        // submitHomeworkAnswers logs them as star and rightrate.
                        submitHomeworkAnswers(answerCode, workid, sectionJson, mark, rate, score, errorQuestionJson, uCode, workId);
                    } else {
                        if (getView() != null)
                            getView().showSelectedAnswer("请检查网络");

                        if (getView() != null)
                            getView().hideLoading();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Errors from scoring, such as an index past the flattened list, only hide
                // loading; nothing is saved.
                if (getView() != null)
                    getView().hideLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Stores an AnswerRecord2 through StudyRecordDao; the save paths in submitSectionAnswers use
     * ListenDbHelper.save instead.
     */
    private void saveRecord(AnswerRecord2 answerRecord) {
        new StudyRecordDao(AndroidUtils.getAppContext()).saveAnswerRecord(answerRecord);
    }

    /**
     * Maps the number of right answers to 0 to 5 stars: 0 gives 0, 1 to 3 gives 1, 4 to 8 gives 2,
     * 9 to 12 gives 3, 13 to 16 gives 4, above 16 gives 5. Example: 10 right gives 3. A negative
     * count fits none of the ranges and falls through to 5.
     */
    private int calculateStars(int rightNum) {
        int rate = 0;
        if (rightNum == 0) {
            rate = 0;
        } else {
            if (rightNum > 0 && rightNum <= 3) {
                rate = 1;
            } else if (rightNum > 3 && rightNum <= 8) {
                rate = 2;
            } else if (rightNum > 8 && rightNum <= 12) {
                rate = 3;
            } else if (rightNum > 12 && rightNum <= 16) {
                rate = 4;
            } else {
                rate = 5;
            }
        }
        return rate;
    }

    /**
     * Sends an already URL-encoded array of answer objects through saveAnswerData. answerType
     * tells which batch it is, and param is passed through. On code "0000" it deletes local rows
     * for answerCode and calls showTextAnswer(answerCode, ""). Other codes, a failed HTTP status,
     * parse errors and network errors each show a message instead.
     */
    public void uploadAndDeleteRecord(final String answerType, final String answerCode, String answerData, final String uCode, final String param) {
        questionModel.saveAnswerData(getTitle(), uCode, param, answerType, answerData, new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    // A response that is not successful ends here with a busy message, and the
                    // local rows are kept.
                    if (!response.isSuccessful()) {
                        if (getView() != null)
                            getView().showSelectedAnswer("系统繁忙，请稍后重试！");
                        return;
                    }

                    String data = response.body();
                    BaseInfo baseInfo = JsonHelper.fromJson(data, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        DeleteDao deleteDao = new DeleteDao(AndroidUtils.getAppContext());
                        // Empty codes are skipped, so an upload from uploadUnsyncedRecords, which
                        // passes "", deletes nothing.
                        if (!TextUtils.isEmpty(answerCode))
                            deleteDao.deleteAnswerDbRecords(answerCode);
                        if (getView() != null)
                            getView().showTextAnswer(answerCode, "");
                    } else {
                        if (getView() != null)
                            getView().showSelectedAnswer(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null)
                        getView().showSelectedAnswer("系统繁忙，请稍后重试！");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null)
                    getView().showLoading();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                // A network failure shows a failure message; onFinish still hides loading
                // afterwards.
                super.onError(response);
                if (getView() != null)
                    getView().showSelectedAnswer("访问失败！");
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
     * Sends a homework result through saveHomeWorkAnswerData. As submitSectionAnswers calls it,
     * score holds the star count and rate holds the right rate. On code "0000" it deletes local
     * rows for answerCode and shows the answer code and user rank from the response data. Other
     * outcomes show a message.
     */
    public void submitHomeworkAnswers(final String answerCode, final String workId, String sectionJson, String mark, String score, String rate, String errorQuestionJson, final String uCode, final String param) {
        questionModel.saveHomeWorkAnswerData(getTitle(), workId, sectionJson, mark, score, rate, errorQuestionJson, uCode, param, new com.lzy.okgo.callback.StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    // A response that is not successful also records an analytics event with the
                    // request fields and device details. Errors while building that event are
                    // caught, so the busy message above still stands.
                    if (!response.isSuccessful()) {
                        if (getView() != null)
                            getView().showSelectedAnswer("系统繁忙，请稍后再试！");
                        try {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("接口地址", "/HomeWork/SaveAnswerData/");
                            map.put("请求码", "" + response.code());
                            map.put("错误信息", response.getException());
                            map.put("isSuccessfull", response.isSuccessful());
                            map.put("Body", response.body());
                            // The parameter string mirrors the request fields. param appears raw
                            // as devicetoken and, after encryptUrlWithDefaultKey, as param.
                            map.put("参数", "ucode=" + uCode + "&devicetoken=" + param + "&param=" + DesCryptoUtils.encryptUrlWithDefaultKey(param) + "&workid=" + workId + "&mark=" + mark + "&errorlist=" + errorQuestionJson + "&star=" + score + "&rightrate=" + rate + "&answerdata=" + sectionJson + "&version=1");
                            map.put("手机型号", SystemUtils.getDeviceModel());
                            map.put("手机厂商", SystemUtils.getDeviceBrand());
                            map.put("手机系统", SystemUtils.getDeviceInfo());
                            map.put("APP版本", SystemUtils.getVersionNameOrUnknown());
                            AnalyticsUtils.trackEventObject("YOUR_EVENT_ID", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    String data = baseInfo.getData();
                    if ("0000".equals(code)) {
                        // The data field is itself JSON and is parsed into a string map.
                        Map<String, String> dataTokens = JsonHelper.jsonToMap(data);
                        // workId and rate here are new locals read from the response (AnswerCode
                        // and UserRank). They shadow the parameters of the same names.
                        String workId = dataTokens.get("AnswerCode");
                        String rate = dataTokens.get("UserRank");
                        DeleteDao deleteDao = new DeleteDao(AndroidUtils.getAppContext());
                        // Local rows are deleted only after the server has accepted the result.
                        deleteDao.deleteAnswerDbRecords(answerCode);
                        if (getView() != null) {
                            getView().showTextAnswer(workId, rate);
                        }

                    } else {
                        if (getView() != null) {
                            getView().showSelectedAnswer(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null)
                        getView().showSelectedAnswer("系统繁忙，请稍后再试！");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null)
                    getView().showLoading();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
                if (getView() != null)
                    getView().showSelectedAnswer("访问失败！");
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
     * Gathers unsynced AnswerRecord2 rows for ucode and uploads them in up to two batches. Rows
     * with an empty version or version "1" are included, and others are skipped. Type "1" rows
     * form one batch and every other type, null included, forms the other. Each batch is tagged
     * with its digit, as in uploadSavedRecords.
     */
    public void uploadUnsyncedRecords(String ucode, String param) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // There is no try block, but Observable.create passes an exception thrown here,
                // such as one from a null list, to onError, which shows a failure message.
                List<AnswerRecord2> recordList = new LocalDbDao(AndroidUtils.getAppContext()).getUnsyncedAnswerRecords(ucode,"1");

                StringBuilder answerJson1 = new StringBuilder("[");
                StringBuilder answerJson2 = new StringBuilder("[");
                for (AnswerRecord2 record : recordList) {
                    String version = record.getVersion();
                    if (TextUtils.isEmpty(version) || ("1".equals(version))) {
                        if ("1".equals(record.getAnswerType())) {
                            answerJson1.append("{");
                            answerJson1.append("\"AnswerCode\":\"" + record.getAnswerCode() + "\",");
                            answerJson1.append("\"BookCode\":\"" + record.getBookCode() + "\",");
                            answerJson1.append("\"Mark\":\"" + record.getMark() + "\",");
                            answerJson1.append("\"RightRate\":\"" + record.getRightRate() + "\",");
                            answerJson1.append("\"QuestionCode\":\"" + record.getQCode() + "\",");
                            answerJson1.append("\"UCode\":\"" + record.getUCode() + "\",");
                            answerJson1.append("\"RightAnswer\":\"" + record.getRightAnswer() + "\",");
                            answerJson1.append("\"UserAnswer\":\"" + record.getUserAnswer() + "\",");
                            answerJson1.append("\"AnswerDate\":\"" + record.getAnswerDate() + "\",");
                            answerJson1.append("\"AnswerInfo\":\"" + record.getAnswerInfo() + "\",");
                            answerJson1.append("\"ErrorQuestion\":\"" + record.getErrorList() + "\"},");
                        } else {
                            answerJson2.append("{");
                            answerJson2.append("\"AnswerCode\":\"" + record.getAnswerCode() + "\",");
                            answerJson2.append("\"BookCode\":\"" + record.getBookCode() + "\",");
                            answerJson2.append("\"Mark\":\"" + record.getMark() + "\",");
                            answerJson2.append("\"RightRate\":\"" + record.getRightRate() + "\",");
                            answerJson2.append("\"QuestionCode\":\"" + record.getQCode() + "\",");
                            answerJson2.append("\"UCode\":\"" + record.getUCode() + "\",");
                            answerJson2.append("\"RightAnswer\":\"" + record.getRightAnswer() + "\",");
                            answerJson2.append("\"UserAnswer\":\"" + record.getUserAnswer() + "\",");
                            answerJson2.append("\"AnswerDate\":\"" + record.getAnswerDate() + "\",");
                            answerJson2.append("\"AnswerInfo\":\"" + record.getAnswerInfo() + "\",");
                            answerJson2.append("\"ErrorQuestion\":\"" + record.getErrorList() + "\"},");
                        }
                    }
                }

                // Same closing rule: drop the last comma, close the array and add the type digit.
                // Two type "1" rows and one type "5" row give "[{...},{...}]1" and "[{...}]2".
                if (answerJson1.length() > 1) {
                    answerJson1.deleteCharAt(answerJson1.length() - 1);
                    answerJson1.append("]1");
                    emitter.onNext(answerJson1.toString());
                }

                if (answerJson2.length() > 1) {
                    answerJson2.deleteCharAt(answerJson2.length() - 1);
                    answerJson2.append("]2");
                    emitter.onNext(answerJson2.toString());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                onResult(value);
            }

            public void onResult(String json) {
                // Each batch is handled on its own: the marker is split off, connectivity is
                // checked, then the content is URL-encoded and sent with an empty answerCode, so
                // success deletes no local rows.
                String answerType = json.substring(json.length() - 1);
                String content = json.substring(0, json.length() - 1);
                if (NetworkUtils.isNetworkConnected()) {
                    String answerDataStr = TextFormatUtils.encodeUrl(content);
                    uploadAndDeleteRecord(answerType, "", answerDataStr, ucode, param);
                } else {
                    if (getView() != null)
                        getView().showSelectedAnswer(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null)
                    getView().showSelectedAnswer("访问失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Passes ucode to DeleteDao.deleteAnswersByUCode on the caller's thread, with no network step.
     */
    public void deleteRecord(String ucode) {
        new DeleteDao(AndroidUtils.getAppContext()).deleteAnswersByUCode(ucode);
    }
}
