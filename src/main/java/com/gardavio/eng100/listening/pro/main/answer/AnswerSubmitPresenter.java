/*
 * Scores answered questions, stores the answer records in the local database, posts them to the
 * server, and resends stored records later. Answers arrive as chapters of SampleQuestionInfo
 * questions, and collectQuestions flattens them. Each scoring method then counts right answers,
 * turns the count into a percentage with DecimalFormat("#"), and builds a JSON string by
 * concatenation. Database work runs inside an Observable on the io scheduler, and results are
 * handled on the Android main thread. There, network posts go through the shared SaveAnswerRequest
 * and drive the AnswerEventView's loading and message state. Pending records are read back by user
 * code and resent, either batched here or dispatched to the four child presenters according to
 * record fields.
 */
package com.gardavio.eng100.listening.pro.main.answer;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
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
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.contract.AnswerEventView;
import com.gardavio.eng100.listentest.pro.question.model.SaveAnswerRequest;
import com.gardavio.eng100.listentest.pro.question.presenter.AnswerRecordPresenter;
import com.wh.listen.fullmarks.presenter.FullMarksPresenter;
import com.wh.listen.speak.test.presenter.SpeakTestPresenter;
import com.wh.quiz.question.presenter.SubmitQuestionResultPresenter;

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
 * @des 作业答题记录保存、上传处理类
 */
public class AnswerSubmitPresenter extends ActivityPresenter<AnswerEventView> {

  /**
   * The four child presenters are used only by syncPendingData, to resend stored records according
   * to their type.
   */
  private final SubmitQuestionResultPresenter questionPresenter;
  private final FullMarksPresenter fullMarksPresenter;
  private final SpeakTestPresenter speakPresenter;
  private final AnswerRecordPresenter homeworkPresenter;

  /**
   * One request model serves every upload in this class. Each call passes getTitle() as its first
   * argument, together with a new StringCallback that updates the view.
   */
  private final SaveAnswerRequest model = new SaveAnswerRequest();

  /**
   * Each child presenter shares this activity and is titled with the activity's fully qualified
   * class name. detachView detaches all four again.
   */
  public AnswerSubmitPresenter(AppCompatActivity activity) {
    super(activity);
    questionPresenter = new SubmitQuestionResultPresenter(activity);
    questionPresenter.setTitle(activity.getClass().getName());
    homeworkPresenter = new AnswerRecordPresenter(activity);
    homeworkPresenter.setTitle(activity.getClass().getName());
    speakPresenter = new SpeakTestPresenter(activity);
    speakPresenter.setTitle(activity.getClass().getName());
    fullMarksPresenter = new FullMarksPresenter(activity);
    fullMarksPresenter.setTitle(activity.getClass().getName());

  }

  /**
   * Running chapter index that collectQuestions writes while it flattens chapters. It is reset to
   * 0 before that method returns, so each call numbers pages from 0.
   */
  int pager = 0;

  /**
   * 上传答题记录
   *
   * @param answerCode    答题编码
   * @param uCode         用户编码
   * @param bookCode      书的编码
   * @param questionCode  问题编码
   * @param unitQuestions List<Chapter>答题数据
   */
  @Deprecated
  public void uploadAnswerRecord(String answerCode, String uCode, String bookCode,
      String questionCode, String recordCode, String sectionList,
      List<SampleQuestionInfo.TableBean> unitQuestions) {
    // Flattening runs on the calling thread before the Observable is built, so the io work below
    // only reads the prepared list.
    List<SampleQuestionInfo.TableBean.QuestionListBean> questions = collectQuestions(unitQuestions);

    // The JSON string is built on the io scheduler and handed to the main thread, where sendRecord
    // passes it to the four-argument uploadRecord. Errors are only printed.
    Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        try {
          String json;

          // Both answer strings collect each question's value followed by a comma. trim() removes
          // only surrounding whitespace, so the trailing comma stays until the substring step
          // below.
          int rightCount = 0;
          String list = "";
          String userAnswer = "";
          String date = TextFormatUtils.currentDateTime();
          for (SampleQuestionInfo.TableBean.QuestionListBean question : questions) {
            String answer = question.getRightAnswer();
            String curAnswer = question.getSelectorAnswer();
            // Correctness here comes from the question's own isCorrect flag, not from comparing
            // the two answer strings.
            boolean isRight = question.isCorrect();
            list = list.concat(answer.concat(",")).trim();
            userAnswer = userAnswer.concat(curAnswer.concat(",")).trim();
            if (isRight) {
              rightCount++;
            }
          }
          DecimalFormat decimalFormat = new DecimalFormat("#");
          // For example, 7 right out of 10 gives 0.7f, and 0.7f * 100 formatted with pattern "#"
          // yields "70". Two right out of 3 gives 66.66667, which rounds to "67". With no
          // questions the float division gives NaN instead of throwing.
          float correct = rightCount * 1.0f / questions.size();
          String rightRate = decimalFormat.format(correct * 100);
          // Drops the last trailing comma, so "A,C,B," becomes "A,C,B". An empty question list
          // makes this substring(0, -1), which throws and reaches emitter.onError through the
          // catch.
          String rightAnswers = list.substring(0, list.length() - 1);
          String userAnswers = userAnswer.substring(0, userAnswer.length() - 1);
          // The payload is a one-element JSON array. Its Mark field holds the percentage string,
          // not the 1.5-points-per-answer score that the other builders use.
          json = "[{\"AnswerCode\":\"" + answerCode + "\",\"BookCode\":\"" + bookCode + "\""
              + ",\"Mark\":\"" + rightRate + "\",\"QuestionCode\":\"" + questionCode + "\",\"UCode\":\"" + uCode + "\","
              + "\"RightAnswer\":\"" + rightAnswers + "\",\"UserAnswer\":\"" + userAnswers + "\","
              + "\"AnswerDate\":\"" + date + "\"}]";

          LevelLogger.info("提交答题记录:" + json);
          emitter.onNext(json);
          emitter.onComplete();
        } catch (Exception e) {
          e.printStackTrace();
          emitter.onError(e);
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(Object o) {
        String json = (String) o;
        sendRecord(json);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }

      // Passes sectionList in the answer-code position and recordCode in the section-type position
      // of uploadRecord. A "0000" reply then marks this user's records synced.
      public void sendRecord(String json) {
        //上传答题记录
        uploadRecord(uCode, sectionList, recordCode, json);
      }

      @Override
      public void onComplete() {
      }
    });
  }

  /**
   * 展开各章的题目，并为每道题标记所在页
   *
   * @param unitQuestions 章
   * @return 答题
   */
  @NonNull
  public List<SampleQuestionInfo.TableBean.QuestionListBean> collectQuestions(
      List<SampleQuestionInfo.TableBean> unitQuestions) {
    // The result list is filled by the subscriber below. A Flowable without a scheduler runs
    // synchronously on the calling thread, so the list is complete when the method returns.
    final List<SampleQuestionInfo.TableBean.QuestionListBean> questions = new ArrayList<>();
    Flowable.fromIterable(unitQuestions).flatMap(new Function<SampleQuestionInfo.TableBean, Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>>>() {
      @Override
      public Publisher<List<SampleQuestionInfo.TableBean.QuestionListBean>> apply(
          SampleQuestionInfo.TableBean chapter)
          throws Exception {
        // fromArray given a single List argument emits that whole list as one item. As a result,
        // accept below receives one chapter's question list per call.
        return Flowable.fromArray(chapter.getQuestionList());
      }
    }).subscribe(new Consumer<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
      @Override
      public void accept(List<SampleQuestionInfo.TableBean.QuestionListBean> questionBeans)
          throws Exception {
        for (SampleQuestionInfo.TableBean.QuestionListBean questionBean : questionBeans) {
          // Every question of one chapter gets the same pager value. Chapters of 3 and 2 questions
          // yield pager values 0,0,0,1,1 and a returned list of five items.
          questionBean.setPager(pager);
        }
        questions.addAll(questionBeans);
        pager++;
      }
    });
    // Resetting after the synchronous subscribe makes the next call start again from page 0.
    // Concurrent callers would share this one field.
    pager = 0;
    return questions;
  }

  /**
   * 检查并上传本地答题记录
   *
   * @param uCode     用户编号
   * @param answerCode 答题记录编号
   */
  @Deprecated
  public void uploadLocalRecords(String uCode, String answerCode) {
    // A user code of "0" ends the method before any database read.
    if ("0".equals(uCode)) return;
    // Record codes for each batch are kept so that only the records of a successfully posted batch
    // are marked synced. Both lists are filled on the io thread before the batch strings are
    // emitted.
    final List<String> codes1 = new ArrayList<>();
    final List<String> codes2 = new ArrayList<>();
    Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        try {

          // Loads this user's records through getUnsyncedQuestionRecords with the flag "0". A null
          // or empty result only logs a message.
          List<RecordInfo> records = new LocalDbDao(AndroidUtils.getAppContext())
              .getUnsyncedQuestionRecords(uCode, "0");
          if (records != null && records.size() > 0) {
            LevelLogger.info("有答题记录");
            StringBuilder part1 = new StringBuilder();
            StringBuilder part2 = new StringBuilder();
            part1.append("[");
            part2.append("[");
            for (RecordInfo record : records) {
              // Each record's stored JSON, in the shape written by saveLocalRecord, is parsed back
              // into chapters and flattened again, so pager values restart at 0 for every record.
              SampleQuestionInfo sampleQuestionInfo = JsonHelper
                  .fromJson(record.getJson(), SampleQuestionInfo.class);
              List<SampleQuestionInfo.TableBean> chapters = sampleQuestionInfo.getTable();
              List<SampleQuestionInfo.TableBean.QuestionListBean> questions = collectQuestions(chapters);

              String userCode = record.getUCode();

              int rightCount = 0;
              String list = "";
              String userAnswer = "";
              for (SampleQuestionInfo.TableBean.QuestionListBean question : questions) {
                String answer = question.getRightAnswer();
                String curAnswer = question.getSelectorAnswer();
                boolean isRight = question.isCorrect();
                list = list.concat(answer.concat(",")).trim();
                userAnswer = userAnswer.concat(curAnswer.concat(",")).trim();
                if (isRight) {
                  rightCount++;
                }
              }
              DecimalFormat decimalFormat = new DecimalFormat("#");
              float correct = rightCount * 1.0f / questions.size();
              String rightRate = decimalFormat.format(correct * 100);
              // Mark counts 1.5 points per right answer and is separate from the percentage. Seven
              // right out of 10 gives Mark "10.5" and RightRate "70".
              String mark = String.valueOf(rightCount * 1.5f);
              String rightAnswers = list.substring(0, list.length() - 1);
              String userAnswers = userAnswer.substring(0, userAnswer.length() - 1);
              String type = record.getAnswerType();
              // Records with an empty or "1" answer type go into the first batch, and "2" into the
              // second. Any other type is left out of both batches, and its code is not collected,
              // so it is never marked synced here.
              if (TextUtils.isEmpty(type) || "1".equals(type)) {
                codes1.add(record.getRecordCode());
                part1.append("{\"AnswerCode\":\"" + record.getRecordCode() + "\","
                    + "\"BookCode\":\"" + record.getBookCode() + "\"," + "\"Mark\":\"" + mark
                    + "\",\"RightRate\":\"" + rightRate + "\"" + ",\"QuestionCode\":\""
                    + record.getQCode() + "\"," + "\"UCode\":\"" + userCode + "\","
                    + "\"RightAnswer\":\"" + rightAnswers + "\"," + "\"UserAnswer\":\""
                    + userAnswers + "\"," + "\"AnswerDate\":\"" + record.getDate() + "\"},");
              } else if ("2".equals(type)) {
                codes2.add(record.getRecordCode());
                part2.append("{\"AnswerCode\":\"" + record.getRecordCode() + "\","
                    + "\"BookCode\":\"" + record.getBookCode() + "\"," + "\"Mark\":\"" + mark
                    + "\",\"RightRate\":\"" + rightRate + "\"" + ",\"QuestionCode\":\""
                    + record.getQCode() + "\"," + "\"UCode\":\"" + userCode + "\","
                    + "\"RightAnswer\":\"" + rightAnswers + "\"," + "\"UserAnswer\":\""
                    + userAnswers + "\"," + "\"AnswerDate\":\"" + record.getDate() + "\"},");
              }
            }
            // Each batch ends with a comma, which is removed before the array is closed. The
            // answer-type digit is then appended after "]" and stripped again by
            // uploadSplitRecords, so "[{...}]1" is sent as "[{...}]" with type "1".
            if (part1.length() > 1) {
              part1.deleteCharAt(part1.length() - 1);
              part1.append("]1");
              emitter.onNext(part1.toString());
            }
            if (part2.length() > 1) {
              part2.deleteCharAt(part2.length() - 1);
              part2.append("]2");
              emitter.onNext(part2.toString());
            }
            // onComplete is signalled only when records were found. With none, the emitter gets no
            // terminal event.
            emitter.onComplete();
          } else {
            LevelLogger.info("没有答题记录");
          }

          if (records != null) records.clear();
        } catch (Exception e) {
          e.printStackTrace();
          emitter.onError(e);
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(Object o) {
        String json = (String) o;
        uploadSplitRecords(json);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }

      public void uploadSplitRecords(String json) {
        // Relies on the one-character suffix added in subscribe. The code list is chosen from that
        // digit, and anything other than "2" maps to the first batch.
        String answerType = json.substring(json.length() - 1);
        json = json.substring(0, json.length() - 1);
        uploadRecord(uCode, answerCode, answerType, json, "2".equals(answerType) ? codes2 : codes1);
      }

      @Override
      public void onComplete() {

      }
    });
  }

  /**
   * Convenience overload that passes a null code list. A "0000" reply then marks every record of
   * uCode synced through markRecordSynced.
   */
  @Deprecated
  public void uploadRecord(String uCode, String answerCode, String sectionType, String json) {
    uploadRecord(uCode, answerCode, sectionType, json, null);
  }

  /**
   * Posts json through model.saveAnswer. Loading is shown in onStart and hidden in onFinish, and
   * onFinish also calls showTextAnswer with two empty strings, whatever the outcome.
   */
  private void uploadRecord(String uCode, String answerCode, String sectionType, String json,
      List<String> recordCodes) {
    model.saveAnswer(getTitle(), uCode, answerCode, sectionType, json, new StringCallback() {
      @Override
      public void onFinish() {
        super.onFinish();
        if (getView() != null) {
          getView().hideLoading();
        }

        if (getView() != null) {
          getView().showTextAnswer("", "");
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
      public void onSuccess(Response<String> response) {
        String json = response.body();
        LevelLogger.info(json);
        BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
        String code = baseInfo.getCode();
        // "0000" is the success code checked by every upload here. On success, records are marked
        // synced by user code, or only the given record codes when a list is passed.
        if ("0000".equals(code)) {
          LevelLogger.info("答题记录上传成功！");
          LocalDataUpdater updater = new LocalDataUpdater(AndroidUtils.getAppContext());
          if (recordCodes == null) {
            updater.markRecordSynced(uCode);
          } else {
            for (String recordCode : recordCodes) {
              updater.setRecordSync(recordCode, "1");
            }
          }
        }
      }

      @Override
      public void onError(Response<String> response) {
        // On a transport error nothing is marked, so the local records keep their unsynced state
        // for a later pass.
        super.onError(response);

      }
    });
  }

  /**
   * Uses the same request and view handling as uploadRecord, but a "0000" reply marks only the
   * single recordCode synced, with state "1".
   */
  @Deprecated
  public void uploadRecordAndMark(String uCode, String answerCode, String recordCode,
      String sectionType, String json) {
    model.saveAnswer(getTitle(), uCode, answerCode, sectionType, json, new StringCallback() {
      @Override
      public void onFinish() {
        super.onFinish();
        if (getView() != null) {

          getView().hideLoading();
        }
        if (getView() != null) {

          getView().showTextAnswer("", "");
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
      public void onSuccess(Response<String> response) {
        String json = response.body();
        LevelLogger.info(json);
        BaseInfo baseInfo = JsonHelper.fromJson(json, BaseInfo.class);
        String code = baseInfo.getCode();
        if ("0000".equals(code)) {
          LocalDataUpdater updater = new LocalDataUpdater(AndroidUtils.getAppContext());
          updater.setRecordSync(recordCode, "1");
        }
      }

      @Override
      public void onError(Response<String> response) {
        super.onError(response);
      }
    });
  }

  /**
   * Scores the chapters, stores the result locally, and then uploads only if a network connection
   * was present when scoring finished.
   */
  @Deprecated
  public void scoreAndUpload(String answerCode, String uCode, String appType, String bookCode,
      String questionCode, String qCode, String homeworkCode, String resolutionCode,
      String presentCode, String sectionType, String sectionList, QuestionInfo info,
      List<SampleQuestionInfo.TableBean> chapters) {
    Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override
      public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        try {

          // Flattening runs inside subscribe here, so it happens on the io thread.
          List<SampleQuestionInfo.TableBean.QuestionListBean> questions = collectQuestions(chapters);

          int rightCount = 0;
          int count = questions.size();
          for (int i = 0; i < count; i++) {

            SampleQuestionInfo.TableBean.QuestionListBean bean = questions.get(i);

            String curAnswer = bean.getSelectorAnswer();
            String rightAnswer = bean.getRightAnswer();
            // A question counts as right only when the selected answer equals the right answer
            // exactly. A null right answer throws, and the catch sends the error to onError.
            if (rightAnswer.equals(curAnswer)) {
              rightCount++;
            }
          }

          // Four right out of 5 gives 0.8f, and mark becomes "80". A count of 0 divides to NaN
          // rather than throwing.
          float value = rightCount * 1.0f / count;
          DecimalFormat decimalFormat = new DecimalFormat("#");
          String mark = decimalFormat.format(value * 100);
          // The local save and the preference write both finish on the io thread before
          // connectivity is checked, so the record exists locally even when the device is offline.
          saveLocalRecord(answerCode, uCode, bookCode, questionCode, qCode, homeworkCode,
              resolutionCode, presentCode, sectionType, mark, chapters);
          SpUtils.putString(PrefKeys.isDownloadQuestion, bookCode);

          // Network state is sampled on the io thread and carried to the main thread as the
          // emitted Boolean.
          boolean isOnline = NetworkUtils.isNetworkConnected();
          emitter.onNext(isOnline);
          emitter.onComplete();
        } catch (Exception e) {
          e.printStackTrace();
          emitter.onError(e);
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(Object o) {
        boolean isOnline = (boolean) o;
        onSaved(isOnline);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }

      public void onSaved(boolean isOnline) {
        // Offline results stay only in the local store. Nothing in this method schedules another
        // attempt.
        if (isOnline) {
          //上传答题记录
          uploadAnswerRecord(answerCode, uCode, homeworkCode, bookCode, sectionType, appType, chapters);
        }
      }

      @Override
      public void onComplete() {

      }
    });

  }

  @Deprecated
  public void saveLocalRecord(String answerCode, String uCode, String appType, String bookCode,
      String qCode, String versionCode, String unitName, String partName, String orderTypeName, String scoreRate,
      List<SampleQuestionInfo.TableBean> chapters) {
    // Wrapping the chapters in a new SampleQuestionInfo gives the stored JSON the shape that
    // uploadLocalRecords parses back with fromJson(..., SampleQuestionInfo.class).
    SampleQuestionInfo sampleQuestionInfo = new SampleQuestionInfo();
    sampleQuestionInfo.setTable(chapters);
    String questionList = JsonHelper.toJson(sampleQuestionInfo);
    StudyRecordDao dao = new StudyRecordDao(AndroidUtils.getAppContext());
    dao.saveQuestionRecord(answerCode, uCode, appType, bookCode, qCode, versionCode, unitName,
        partName, orderTypeName, scoreRate, questionList);
  }

  /**
   * Scores answerInfo against the selections held in chapters, stores an AnswerRecord2, and posts
   * it when online. An empty homeworkCode leads to a record sent through postSampleRecord. Any
   * other homeworkCode leads to a homework record sent through postHomeworkRecord.
   */
  public void saveAnswerRecord(String homeworkCode, String bookCode, String gameType,
      String versionCode, String paperCode, String uCode, String deviceToken,
      String resolutionCode, QuestionInfo answerInfo, List<SampleQuestionInfo.TableBean> chapters) {
    Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        try {
          // Flattened selections are matched to answerInfo questions only by the running position
          // i. Both must list the same questions in the same order, and a shorter chapters list
          // makes get(i) throw.
          List<SampleQuestionInfo.TableBean.QuestionListBean> mQuestions = collectQuestions(
              chapters);
          StringBuilder errorCode = new StringBuilder("[");

          List<QuestionInfo.SectionBean> section = answerInfo.getSection();
          StringBuilder rightAnswers = new StringBuilder("");
          StringBuilder userAnswers = new StringBuilder("");

          int i = 0;
          int rightCount = 0;
          // Questions are walked section by section, then data block by data block, and i counts
          // every question visited, so it ends as the total used in the rate.
          for (QuestionInfo.SectionBean sectionBean : section) {
            List<QuestionInfo.SectionBean.DataBean> dataXList = sectionBean.getData();
            for (QuestionInfo.SectionBean.DataBean dataXBean : dataXList) {
              List<QuestionInfo.SectionBean.DataBean.QuestionListBean>
                  questions = dataXBean.getQuestionList();
              for (QuestionInfo.SectionBean.DataBean.QuestionListBean question : questions) {
                //记录错题

                SampleQuestionInfo.TableBean.QuestionListBean sampleQuestion = mQuestions.get(i);
                String userAnswer = sampleQuestion.getSelectorAnswer();

                String answer = question.getRightAnswer();

                // Writing the selection into answerInfo before the toJson call below puts the
                // user's answers into the Result and AnswerInfo payload. Serializing earlier would
                // leave them out.
                question.setUserAnswer(userAnswer);

                // The check compares against the right answer from answerInfo. Each wrong question
                // adds an object with its QuestionCode, SpecialItemID and SpecialCateID to the
                // error array.
                if (!answer.equals(userAnswer)) {
                  String str = "{\"QuestionCode\":\"" + question.getQuestionCode() + "\",";
                  str = str + "\"SpecialItemID\":\"" + question.getSpecialItemID() + "\",";
                  str = str + "\"SpecialCateID\":\"" + question.getSpecialCateID() + "\"},";
                  errorCode.append(str);
                } else {
                  rightCount++;
                }
                rightAnswers.append(question.getRightAnswer() + ",");
                userAnswers.append(question.getUserAnswer() + ",");
                i++;
              }
            }
          }
          // Removes trailing commas. When every answer is right, the error builder holds only "[",
          // so the length check skips it and it closes as "[]".
          if (rightAnswers.length() > 0) {
            rightAnswers.deleteCharAt(rightAnswers.length() - 1);
          }
          if (userAnswers.length() > 0) {
            userAnswers.deleteCharAt(userAnswers.length() - 1);
          }
          if (errorCode.length() > 1) {
            errorCode.deleteCharAt(errorCode.length() - 1);
          }
          errorCode.append("]");
          DecimalFormat decimalFormat = new DecimalFormat("#");
          // Twelve right out of 16 gives 3 stars, score "18.0" from the double product, and
          // rightRate "75" from 0.75 * 100.
          String stars = String.valueOf(starFor(rightCount));
          String score = String.valueOf(rightCount * 1.5);
          String rightRate = decimalFormat.format(rightCount * 1.0f / i * 100);
          // The full answerInfo JSON and the error array are both URL-encoded before being placed
          // as string values, so their quotes do not break the outer JSON.
          String resultJson = TextFormatUtils.encodeUrl(JsonHelper.toJson(answerInfo));
          String errors = TextFormatUtils.encodeUrl(errorCode.toString());

          // Homework form: only the result, score, rate, stars and errors, which is what
          // postHomeworkRecord needs.
          String data = "{\"Result\":\"" + resultJson + "\"," + "\"Score\":\"" + score + "\","
              + "\"RightRate\":\"" + rightRate + "\"," + "\"Star\":\"" + stars + "\","
              + "\"ErrorCode\":\"" + errors + "\"}";

          // Plain form: a single record object carrying codes, both answer lists and the date.
          // syncPendingData later wraps it in an array for resending.
          final String json =
              "{\"AnswerCode\":\"" + paperCode + "\",\"BookCode\":\"" + bookCode + "\"," +
                  "\"Mark\":\"" + score + "\",\"RightRate\":\"" + rightRate + "\"," +
                  "\"QuestionCode\":\"" + resolutionCode + "\",\"UCode\":\"" + uCode + "\"," +
                  "\"RightAnswer\":\"" + rightAnswers.toString() + "\"," +
                  "\"UserAnswer\":\"" + userAnswers.toString() + "\"," +
                  "\"AnswerDate\":\"" + DateTimeHelper.currentDateTime() + "\"," +
                  "\"AnswerInfo\":\"" + resultJson + "\"," +
                  "\"ErrorQuestion\":\"" + errors + "\"}";
          // Only one of the two strings is emitted, chosen by whether homeworkCode is empty.
          // handleSaveResult repeats the same test to know which keys to read.
          if (TextUtils.isEmpty(homeworkCode)) {
            emitter.onNext(json);
          } else {
            emitter.onNext(data);
          }
        } catch (Exception e) {
          // An exception here is only printed. Nothing is emitted, so no record is stored or sent
          // for this call.
          e.printStackTrace();
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(Object o) {
        String json = (String) o;

        handleSaveResult(json);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }

      public void handleSaveResult(String json) {
        if (TextUtils.isEmpty(homeworkCode)) {
          // The emitted string is parsed back into a flat map to fill the record fields. The whole
          // string is also kept as the record's Json.
          Map<String, String> map = JsonHelper.jsonToMap(json);
          String userAnswer = map.get("UserAnswer");
          String rightAnswer = map.get("RightAnswer");
          String mark = map.get("Mark");
          String rightRate = map.get("RightRate");
          String answerInfo = map.get("AnswerInfo");
          String answerDate = map.get("AnswerDate");
          String errorCode = map.get("ErrorQuestion");

          AnswerRecord2 record = new AnswerRecord2();
          record.setWorkId("");
          record.setUCode(uCode);
          record.setBookCode(bookCode);
          record.setVersion(versionCode);
          record.setAnswerCode(paperCode);

          record.setUserAnswer(userAnswer);
          record.setRightAnswer(rightAnswer);
          record.setRightRate(rightRate);
          record.setMark(mark);
          record.setJson(json);
          record.setQuestionCode(resolutionCode);
          record.setAnswerInfo(answerInfo);
          record.setAnswerDate(answerDate);
          record.setErrorList(errorCode);
          record.setStatus("1");
          // gameType "1" is stored as version "2", anything else as version "1". syncPendingData
          // uses this version to choose questionPresenter ("2") or homeworkPresenter ("1") when
          // resending.
          if ("1".equals(gameType)) {
            record.setVersion("2");
          } else {
            record.setVersion("1");
          }

          // The record is saved before any network check, so an offline result stays in the
          // database for syncPendingData to resend.
          insertRecord(record);

          // Connectivity is checked again on the main thread, at send time.
          if (NetworkUtils.isNetworkConnected()) {
            // Wraps the single record into an array, the same form syncPendingData builds for
            // version "1".
            answerInfo = TextFormatUtils.encodeUrl("[".concat(json).concat("]"));

            // paperCode goes in the question-code position, so a "0000" reply deletes local
            // answers stored under that answer code.
            postSampleRecord(versionCode, paperCode, answerInfo, uCode, deviceToken);
          } else {
            if (getView() != null) {
              getView().showSelectedAnswer(AppUtils.getNoNetworkPrompt());
            }
          }
        } else {
          // The homework branch reads the keys of the data string: Result, Score, RightRate, Star
          // and ErrorCode.
          Map<String, String> map = JsonHelper.jsonToMap(json);
          String result = map.get("Result");
          String mark = map.get("Score");
          String rightRate = map.get("RightRate");
          String stars = map.get("Star");
          String errorCode = map.get("ErrorCode");
          AnswerRecord2 bean = new AnswerRecord2();
          bean.setWorkId(homeworkCode);
          bean.setUCode(uCode);
          bean.setBookCode(bookCode);
          bean.setVersion(versionCode);
          bean.setAnswerCode(paperCode);

          bean.setRightRate(rightRate);
          bean.setMark(mark);
          bean.setStar(stars);

          bean.setAnswerInfo(result);
          bean.setJson(json);

          bean.setErrorList(errorCode);
          bean.setStatus("1");

          if ("1".equals(gameType)) {
            bean.setVersion("2");
          } else {
            bean.setVersion("1");
          }

          // Stored before sending, like the plain branch, so postHomeworkRecord can delete it by
          // paperCode after a "0000" reply.
          insertRecord(bean);


          if (NetworkUtils.isNetworkConnected()) {
            postHomeworkRecord(paperCode, homeworkCode, result, mark, stars, rightRate, errorCode, uCode, deviceToken);

          } else {
            // Unlike the plain branch, this branch shows a fixed message instead of
            // AppUtils.getNoNetworkPrompt().
            if (getView() != null) {
              getView().showSelectedAnswer("请检查网络");
            }
          }
        }

      }

      @Override
      public void onComplete() {

      }
    });
  }

  /**
   * Each call opens a new StudyRecordDao on the application context and writes on the caller's
   * thread.
   */
  private void insertRecord(AnswerRecord2 bean) {
    StudyRecordDao dao = new StudyRecordDao(AndroidUtils.getAppContext());
    dao.saveAnswerRecordDb(bean);
  }

  /**
   * Maps the right-answer count to stars. A count of 0 gives 0, 1 to 3 gives 1, 4 to 8 gives 2, 9
   * to 12 gives 3, 13 to 16 gives 4, and 17 or more keeps the initial 5. For example, 10 gives 3.
   */
  private int starFor(int rightCount) {
    int stars = 5;
    if (rightCount == 0) {
      stars = 0;
    } else if (rightCount > 0 && rightCount <= 3) {
      stars = 1;
    } else if (rightCount > 3 && rightCount <= 8) {
      stars = 2;
    } else if (rightCount > 8 && rightCount <= 12) {
      stars = 3;
    } else if (rightCount > 12 && rightCount <= 16) {
      stars = 4;
    }
    return stars;
  }

  /**
   * version is sent as the answer type. questionCode is used only after a "0000" reply, to delete
   * local answers with that code; an empty value skips the delete, as in syncAnswers.
   */
  private void postSampleRecord(String version, String questionCode, String data,
      String uCode, String devToken) {
    model.saveAnswerData(
        getTitle(),
        uCode,
        devToken,
        version,
        data, new StringCallback() {
          @Override
          public void onFinish() {
            super.onFinish();
            if (getView() != null) {

              getView().hideLoading();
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
          public void onSuccess(Response<String> response) {
            String result = response.body();
            // Every response body is written to a local log file before the HTTP status is
            // checked.
            AppUtils.toWriteLogLocal("saveSampleRecord.txt", result);
            try {

              // An HTTP success carrying a non-"0000" code shows the server's message. An HTTP
              // failure shows a busy message and reports an analytics event.
              if (response.isSuccessful()) {
                BaseInfo baseInfo = JsonHelper.fromJson(result, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                  DeleteDao deleteDao = new DeleteDao(AndroidUtils.getAppContext());
                  if (!TextUtils.isEmpty(questionCode)) {
                    deleteDao.deleteAnswersByAnswerCode(questionCode);//删除本地数据
                  }
                } else {
                  if (getView() != null) {
                    getView().showSelectedAnswer(msg);
                  }
                }

              } else {
                if (getView() != null) {

                  getView().showSelectedAnswer("系统繁忙，请稍后重试！");
                }

                try {
                  // The analytics map holds the endpoint, HTTP code, exception, body, the query
                  // parameters rebuilt from this call's inputs, and device and app details. Any
                  // failure while building it is only printed.
                  Map<String, Object> map = new HashMap<>();
                  map.put("接口地址", "/Answer/SaveAnswerData/");
                  map.put("请求码", response.code() + "");
                  map.put("错误信息", response.getException());
                  map.put("isSuccessfull", response.isSuccessful());
                  map.put("Body", response.body());
                  String encrypt = DesCryptoUtils.encryptUrlWithDefaultKey(devToken);
                  String parameters = "ucode=" + uCode
                      + "&devicetoken=" + devToken
                      + "&param=" + encrypt
                      + "&data=" + data
                      + "&answertype=" + version;
                  map.put("参数", parameters);
                  map.put("手机型号", SystemUtils.getDeviceModel());
                  map.put("手机厂商", SystemUtils.getDeviceBrand());
                  map.put("手机系统", SystemUtils.getDeviceInfo());
                  map.put("APP版本", SystemUtils.getVersionNameOrUnknown());
                  AnalyticsUtils.trackEventObject("cd27a9b470124dbf99de89694b1b6d62", map);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            } catch (Exception e) {
              // Failures while parsing the body or deleting local data land here and show the same
              // busy message as an HTTP failure.
              e.printStackTrace();
              if (getView() != null) {

                getView().showSelectedAnswer("系统繁忙，请稍后重试！");

              }
            }
          }

          @Override
          public void onError(Response<String> response) {
            // Transport errors show a generic failure message, and local answers are left in
            // place.
            super.onError(response);
            if (getView() != null) {

              getView().showSelectedAnswer("访问失败！");
            }
          }
        });
  }

  /**
   * Posts one homework answer through saveHomeWorkAnswerData. On a "0000" reply, the reply's Data
   * is parsed for AnswerCode and UserRank, local answers stored under paperCode are deleted, and
   * both values go to showTextAnswer.
   */
  private void postHomeworkRecord(String paperCode, String workId,
      String resultJson, String mark, String stars, String rightRate, String errorCode,
      String uCode,
      String devToken) {
    model.saveHomeWorkAnswerData(getTitle(), workId, resultJson, mark, stars, rightRate, errorCode, uCode,
        devToken, new StringCallback() {
          @Override
          public void onFinish() {
            super.onFinish();
            if (getView() != null) {

              getView().hideLoading();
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
          public void onSuccess(Response<String> response) {

            try {
              String result = response.body();
              AppUtils.toWriteLogLocal("homeworksaveSampleRecord.txt", result);
              if (response.isSuccessful()) {
                BaseInfo baseInfo = JsonHelper.fromJson(result, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                String data = baseInfo.getData();
                if ("0000".equals(code)) {
                  // Data is itself a JSON string inside the reply, so it gets a second parse into
                  // a flat map.
                  Map<String, String> map = JsonHelper.jsonToMap(data);
                  String answerCode = map.get("AnswerCode");
                  String userRank = map.get("UserRank");
                  DeleteDao deleteDao = new DeleteDao(AndroidUtils.getAppContext());
                  // Unlike postSampleRecord, there is no empty check here, and paperCode is passed
                  // to the delete as given.
                  deleteDao.deleteAnswersByAnswerCode(paperCode);

                  if (getView() != null) {
                    getView().showTextAnswer(answerCode, userRank);
                  }
                } else {
                  if (getView() != null) {

                    getView().showSelectedAnswer(msg);
                  }
                }

              } else {
                if (getView() != null) {

                  getView().showSelectedAnswer("系统繁忙，请稍后再试！");
                }
                // Reports the same kind of analytics event as postSampleRecord, with the homework
                // parameters, including the workid, mark, star and rate, rebuilt into the query
                // string.
                try {
                  Map<String, Object> map = new HashMap<>();
                  map.put("接口地址", "/HomeWork/SaveAnswerData/");
                  map.put("请求码", response.code() + "");
                  map.put("错误信息", response.getException());
                  map.put("isSuccessfull", response.isSuccessful());
                  map.put("Body", response.body());
                  String encrypt = DesCryptoUtils.encryptUrlWithDefaultKey(devToken);
                  String apiHomeParam =
                      "ucode=" + uCode + "&devicetoken=" + devToken + "&param="
                          + encrypt
                          + "&workid=" + workId + "&mark=" + mark
                          + "&errorlist=" + errorCode
                          + "&star=" + stars
                          + "&rightrate=" + rightRate
                          + "&answerdata=" + resultJson + "&version=1";
                  map.put("参数", apiHomeParam);
                  map.put("手机型号", SystemUtils.getDeviceModel());
                  map.put("手机厂商", SystemUtils.getDeviceBrand());
                  map.put("手机系统", SystemUtils.getDeviceInfo());
                  map.put("APP版本", SystemUtils.getVersionNameOrUnknown());
                  AnalyticsUtils.trackEventObject("cd27a9b470124dbf99de89694b1b6d62", map);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              if (getView() != null) {

                getView().showSelectedAnswer("系统繁忙，请稍后再试！");
              }
            }
          }

          @Override
          public void onError(Response<String> response) {
            super.onError(response);
            if (getView() != null) {

              getView().showSelectedAnswer("访问失败！");
            }
          }
        });
  }

  /**
   * 上传本地保存的作业答题记录
   *
   * @param uCode       用户编号
   * @param deviceToken 设备号
   */
  @Deprecated
  public void syncRecords(String uCode, String deviceToken) {
    // Emits the loaded list once and never completes. onRecords then posts each record with
    // postHomeworkRecord on the main thread.
    Observable.create(new ObservableOnSubscribe<List<AnswerRecord2>>() {
      @Override
      public void subscribe(ObservableEmitter<List<AnswerRecord2>> emitter) throws Exception {
        // 从本地数据库中读取记录
        List<AnswerRecord2> records = new LocalDbDao(AndroidUtils.getAppContext())
            .getSubmittedAnswerRecords(uCode, "0");
        emitter.onNext(records);
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(Object o) {
        List<AnswerRecord2> records = (List<AnswerRecord2>) o;
        onRecords(records);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        if (getView() != null) {

          getView().showSelectedAnswer("访问失败");
        }
      }

      @Override
      public void onComplete() {

      }

      public void onRecords(List<AnswerRecord2> records) {
        if (records != null) {
          for (AnswerRecord2 record : records) {
            // Connectivity is checked per record, so records reached after the connection drops
            // are passed over without a message.
            if (NetworkUtils.isNetworkConnected()) {
              // AnswerInfo is preferred, and AnswerData is the fallback when AnswerInfo is empty.
              String json = record.getAnswerInfo();
              if (TextUtils.isEmpty(json)) {
                json = record.getAnswerData();
              }
              String answerCode = record.getAnswerCode();
              String workId = record.getWorkId();
              String mark = record.getMark();
              String star = record.getStar();
              String rightRate = record.getRightRate();
              String error = record.getErrorList();

              postHomeworkRecord(answerCode, workId, json, mark, star, rightRate, error, uCode, deviceToken);

            }
          }
        }
      }
    });
  }

  /**
   * 批量提交答题记录
   *
   * @param uCode       用户编号
   * @param deviceToken 设备号
   */
  @Deprecated
  public void syncAnswers(String uCode, String deviceToken) {
    Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        // If the list is null, the loop below throws, and the exception reaches onError, which
        // shows the failure message.
        List<AnswerRecord2> records = new LocalDbDao(AndroidUtils.getAppContext())
            .getUnsyncedAnswerRecords(uCode, "0");
        StringBuilder part1 = new StringBuilder("[");
        StringBuilder part2 = new StringBuilder("[");
        for (AnswerRecord2 record : records) {

          String version = record.getVersion();
          // Only records with a null or "1" version are batched. Among them, answer type "1" goes
          // to the first batch, and every other type, including null, goes to the second.
          if (version == null || "1".equals(version)) {
            if ("1".equals(record.getAnswerType())) {

              part1.append("{");
              part1.append("\"AnswerCode\":\"" + record.getAnswerCode() + "\",");
              part1.append("\"BookCode\":\"" + record.getBookCode() + "\",");
              part1.append("\"Mark\":\"" + record.getMark() + "\",");
              part1.append("\"RightRate\":\"" + record.getRightRate() + "\",");
              part1.append("\"QuestionCode\":\"" + record.getQuestionCode() + "\",");
              part1.append("\"UCode\":\"" + record.getUCode() + "\",");
              part1.append("\"RightAnswer\":\"" + record.getRightAnswer() + "\",");
              part1.append("\"UserAnswer\":\"" + record.getUserAnswer() + "\",");
              part1.append("\"AnswerDate\":\"" + record.getAnswerDate() + "\",");
              part1.append("\"AnswerInfo\":\"" + record.getAnswerInfo() + "\",");
              part1.append("\"ErrorQuestion\":\"" + record.getErrorList() + "\"},");
            } else {
              part2.append("{");
              part2.append("\"AnswerCode\":\"" + record.getAnswerCode() + "\",");
              part2.append("\"BookCode\":\"" + record.getBookCode() + "\",");
              part2.append("\"Mark\":\"" + record.getMark() + "\",");
              part2.append("\"RightRate\":\"" + record.getRightRate() + "\",");
              part2.append("\"QuestionCode\":\"" + record.getQuestionCode() + "\",");
              part2.append("\"UCode\":\"" + record.getUCode() + "\",");
              part2.append("\"RightAnswer\":\"" + record.getRightAnswer() + "\",");
              part2.append("\"UserAnswer\":\"" + record.getUserAnswer() + "\",");
              part2.append("\"AnswerDate\":\"" + record.getAnswerDate() + "\",");
              part2.append("\"AnswerInfo\":\"" + record.getAnswerInfo() + "\",");
              part2.append("\"ErrorQuestion\":\"" + record.getErrorList() + "\"},");
            }
          }
        }

        // 所有记录拼接完成后再分别发送
        if (part1.length() > 1) {
          part1.deleteCharAt(part1.length() - 1);
          part1.append("]1");
          emitter.onNext(part1.toString());
        }
        if (part2.length() > 1) {
          part2.deleteCharAt(part2.length() - 1);
          part2.append("]2");
          emitter.onNext(part2.toString());
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(Object o) {
        String json = (String) o;
        sendBatch(json);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        if (getView() != null) {

          getView().showSelectedAnswer("访问失败");
        }
      }

      public void sendBatch(String json) {
        String type = json.substring(json.length() - 1);
        json = json.substring(0, json.length() - 1);
        if (NetworkUtils.isNetworkConnected()) {
          // The batch array is URL-encoded as a whole. It is passed with an empty question code,
          // so postSampleRecord deletes nothing locally after success.
          json = TextFormatUtils.encodeUrl(json);
          postSampleRecord(type, "", json, uCode, deviceToken);
        } else {
          if (getView() != null) {
            getView().showSelectedAnswer(AppUtils.getNoNetworkPrompt());
          }
        }
      }

      @Override
      public void onComplete() {

      }
    });
  }

  /**
   * 提交答题记录
   *
   * @param userCode    用户编号
   * @param deviceToken 设备号
   */
  public void syncPendingData(String userCode, String deviceToken) {
    Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        List<AnswerRecord2> data = new LocalDbDao(AndroidUtils.getAppContext())
                .getAnswerRecordsFromDb(userCode);
        // Dispatch runs inside subscribe, so every child presenter call below is made from the io
        // thread, one call per record.
        for (AnswerRecord2 bean : data) {
          String answerCode = bean.getWorkId();
          String type = bean.getAnswerType();
          String version = bean.getVersion();
          String json = bean.getAnswerData();
          String questionCode = bean.getAnswerCode();
          String appType = bean.getBookType();
          String device = bean.getAnswerSource();
          // A non-empty work id marks a homework-linked record. Answer sources 11 to 14 go to
          // fullMarksPresenter, but only when they carry answer data.
          if (!TextUtils.isEmpty(answerCode)) {
            if (!"11".equals(device) && !"12".equals(device) && !"13".equals(device) && !"14".equals(device)) {
              // Book types other than empty, "1" or "2" are handled only for "4", through
              // speakPresenter. Other such types are skipped. Records of book type empty, "1" or
              // "2" fall through to the version test.
              if (!TextUtils.isEmpty(appType) && !"1".equals(appType) && !"2".equals(appType)) {
                if ("4".equals(appType)) {
                  speakPresenter.submitReadingAnswer(userCode, answerCode, deviceToken, json);
                }
              } else if ("2".equals(version)) {
                if (!TextUtils.isEmpty(json)) {
                  questionPresenter.submitWorkAnswer(userCode, answerCode, json, deviceToken);
                }
              } else if ("1".equals(version)) {
                String userAnswer = bean.getAnswerInfo();
                String mark = bean.getMark();
                String stars = bean.getStar();
                String rightRate = bean.getRightRate();
                String error = bean.getErrorList();
                // Homework records of version "1" are resent from their stored fields, with
                // AnswerInfo carried as the user's answer.
                homeworkPresenter.submitHomeworkAnswers(questionCode, answerCode, userAnswer, mark, stars,
                    rightRate, error, userCode, deviceToken);
              }
            } else if (!TextUtils.isEmpty(json)) {
              fullMarksPresenter.submitLearningData(userCode, answerCode, json, deviceToken);
            }
          } else if (!TextUtils.isEmpty(appType) && !"1".equals(appType) && !"2".equals(appType)) {
            if ("4".equals(appType)) {
              // Without a work id, the record's answer type is passed as submitSpeakAnswer's
              // second argument.
              speakPresenter.submitSpeakAnswer(userCode, type, deviceToken, json);
            }
          } else if ("2".equals(version)) {
            // A stored single object such as {"AnswerCode":...} is sent as the one-element array
            // [{"AnswerCode":...}].
            json = "[".concat(json).concat("]");
            questionPresenter.submitAnswer(userCode, deviceToken, json);
          } else if ("1".equals(version)) {
            // Version "1" records are wrapped the same way and then URL-encoded, matching the form
            // postSampleRecord receives from saveAnswerRecord.
            json = TextFormatUtils.encodeUrl("[".concat(json).concat("]"));
            homeworkPresenter.uploadAndDeleteRecord(type, questionCode, json, userCode, deviceToken);
          }
          // Each record is logged after its dispatch, including records that no branch handled.
          LevelLogger.debug(bean.toString());
        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(Object o) {
        onDispatchDone((String) o);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        if (getView() != null) {
          getView().showSelectedAnswer("访问失败");
        }
      }

      @Override
      public void onComplete() {

      }

      public void onDispatchDone(String json) {
        LevelLogger.info("试题记录上传成功");
      }
    });
  }

  /**
   * 删除答题记录
   *
   * @param uCode 用户编号
   */
  public void removeRecord(String uCode) {
    // Deletes on the calling thread, with no scheduler involved.
    DeleteDao deleteDao = new DeleteDao(AndroidUtils.getAppContext());// 删除本地数据
    deleteDao.deleteAnswersByUCode(uCode);
  }

  /**
   * Detaches this presenter first, then each child created in the constructor, each one behind a
   * null check.
   */
  @Override
  public void detachView() {
    super.detachView();
    if (homeworkPresenter != null) {
      homeworkPresenter.detachView();
    }
    if (questionPresenter != null) {
      questionPresenter.detachView();
    }
    if (speakPresenter != null) {
      speakPresenter.detachView();
    }
    if(fullMarksPresenter != null) {
      fullMarksPresenter.detachView();
    }
  }
}
