/*
 * Drives a word plan's test screen. It loads word ids, tests, single words, settings and the
 * resume index, saves each answer, and closes a study day. Every public action wraps Properties or
 * SQLite calls in an Observable that runs on a background scheduler, then hands the result to the
 * view on the main thread, but only while a view is attached. The plan record's counters are
 * shared by submitAnswer, updateProgress, loadTestIndex and completeDay: the test count, correct
 * count, not-known list and master list. Learn and recite plan types branch through all of them.
 * submitAnswer updates the counters before calling updateProgress, so the day and plan finish
 * flags reflect the new answer.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.word.bean.AnswerRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.WrongRecord;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteQuery;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.WordTestView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WordPlanPresenter extends ActivityPresenter<WordTestView> {

    public WordPlanPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * dayNum is passed on as dayNum - 1, so the caller counts days from 1 and getWordIds uses that
     * value as the learn record's day. The emitter calls onNext only, never onComplete.
     */
    public void loadWordIds(final String uCode, final String planId, final int dayNum){
        Observable.create(new ObservableOnSubscribe<List<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Integer>> emitter) throws Exception {
                List<Integer> intList = getWordIds(uCode, planId, dayNum-1);
                emitter.onNext(intList);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Integer>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Integer> value) {
                        showWordIds(value);
                    }

                    private void showWordIds(List<Integer> value) {
                        if (getView() != null) {
                            getView().showTestResult(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Learn plans read the word list of the record for the given day, converted with the extra
     * true flag. Recite plans read the not-known words of the latest record. Any other type passes
     * null to toArrayList, so its result depends wholly on that helper.
     */
    public List<Integer> getWordIds(String userCode, String planID, int dayNum) {
        PlanInfo studyPlan = Properties.queryStudyPlan(userCode, planID);

        List<Integer> wordList;
        int type = studyPlan.getType();
        if (type == WordUtils.TYPE_LEARN) {
            PlanRecord record = Properties.queryLinePlanRecord(userCode, planID, dayNum);
            String words = record.getWordList();
            wordList = WordUtils.toArrayList(words, true);
        } else {
            String words = null;
            if (type == WordUtils.TYPE_RECITE) {
                PlanRecord record = Properties.queryLastPlanRecord(userCode, planID);
                words = record.getNotKnowWords();
            }
            wordList = WordUtils.toArrayList(words);
        }

        return wordList;
    }

    /**
     * Loads one test by id on the io scheduler. The observer shows it in the view if one is
     * attached.
     */
    public void loadWordTest(final int testId) {
        Observable.create(new ObservableOnSubscribe<WordTest>() {
            @Override
            public void subscribe(ObservableEmitter<WordTest> emitter) throws Exception {
                WordTest wordTest = PlanSQLiteQuery.queryWordTest(testId);
                emitter.onNext(wordTest);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver<WordTest>(){

                    @Override
                    public void onNext(WordTest wordTest) {
                        onTestLoaded(wordTest);
                    }

                    private void onTestLoaded(WordTest wordTest) {
                        if (getView() != null) {
                            getView().showTest(wordTest);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    /**
     * The answer check ignores case, so "Apple" and "apple" count as right and nothing is written.
     * The view is re-enabled with true in every case.
     */
    public void saveWrongAnswer(final String userCode, final WordTest test) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (!test.getAnswer().toLowerCase().equals(test.getUserAnswer().toLowerCase())) {
                    WrongRecord.QuestionsBean records = new WrongRecord.QuestionsBean();
                    records.setID(AppUtils.getUUID());
                    records.setTestID(test.getID());
                    records.setWordID(test.getWordID());
                    records.setUserAnswer(test.getUserAnswer());

                    // An existing wrong record with a question list gets the new entry appended
                    // and its modify date refreshed. Otherwise a fresh record is built with this
                    // one entry and both dates set. Either way the whole record is written back.
                    WrongRecord record = Properties.queryWrong(userCode);
                    if (record != null && record.getQuestions() != null) {
                        record.setModifyDate(DateTimeHelper.currentDateTime());
                        record.getQuestions().add(records);
                    } else {
                        record = new WrongRecord();
                        List<WrongRecord.QuestionsBean> recordsList = new ArrayList<WrongRecord.QuestionsBean>();
                        recordsList.add(records);
                        record.setUCode(userCode);
                        record.setQuestions(recordsList);
                        record.setCreateDate(DateTimeHelper.currentDateTime());
                        record.setModifyDate(DateTimeHelper.currentDateTime());
                    }
                    Properties.updateAllWrong(userCode, record);
                }
                emitter.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver<Boolean>(){

                    @Override
                    public void onNext(Boolean value) {
                        onSaveResult(value);
                    }

                    private void onSaveResult(Boolean value) {
                        if (getView() != null) {
                            getView().setTestEnabled(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    /**
     * Handles one submitted answer. It updates the latest plan record's lists and counters, adds
     * to the wrong-answer list when the answer is wrong, checks whether the day is finished, and
     * saves progress through updateProgress. It then appends the answer to the user's answer
     * history and re-enables the view.
     */
    public void submitAnswer(final String userCode, final String planID, final WordTest test) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                PlanInfo studyPlan = Properties.queryStudyPlan(userCode, planID);
                PlanRecord record = Properties.queryLastPlanRecord(userCode, planID);

                int type = studyPlan.getType();
                // Like saveWrongAnswer, the comparison ignores case. Only wrong answers reach the
                // wrong-answer store, and only right answers raise the correct count.
                if (!test.getAnswer().toLowerCase().equals(test.getUserAnswer().toLowerCase())) {
                    //用户答案与正确答案不一致
                    if (type == WordUtils.TYPE_LEARN) {
                        String notKnows = record.getNotKnowWords();
                        // In learn plans a wrong word joins the not-known list wrapped as "#id#".
                        // That is the format the list helpers count and search.
                        notKnows = WordUtils.concatWord(notKnows, "#" + test.getWordID() + "#");
                        record.setNotKnowWords(notKnows);
                    }

                    //错题记录更新
                    WrongRecord.QuestionsBean records = new WrongRecord.QuestionsBean();
                    records.setID(AppUtils.getUUID());
                    records.setTestID(test.getID());
                    records.setWordID(test.getWordID());
                    records.setUserAnswer(test.getUserAnswer());

                    WrongRecord wrongRecord = Properties.queryWrong(userCode);
                    if (wrongRecord != null && wrongRecord.getQuestions() != null) {
                        wrongRecord.setModifyDate(DateTimeHelper.currentDateTime());
                        wrongRecord.getQuestions().add(records);
                    } else {
                        wrongRecord = new WrongRecord();
                        List<WrongRecord.QuestionsBean> recordsList = new ArrayList<WrongRecord.QuestionsBean>();
                        recordsList.add(records);
                        wrongRecord.setQuestions(recordsList);
                        wrongRecord.setUCode(userCode);
                        wrongRecord.setCreateDate(DateTimeHelper.currentDateTime());
                        wrongRecord.setModifyDate(DateTimeHelper.currentDateTime());

                    }
                    Properties.updateAllWrong(userCode, wrongRecord);
                } else {
                    //用户答案与正确答案一致
                    if (type == WordUtils.TYPE_RECITE) {
                        // In recite plans a right answer moves the word from the not-known list to
                        // the master list, but only when it is still listed there. A repeat right
                        // answer for the same word changes neither list.
                        String doKnowWords = record.getNotKnowWords();
                        String knows = record.getMasterWords();

                        boolean isContains = WordUtils.isContains(doKnowWords, test.getWordID());
                        if (isContains) {
                            doKnowWords = WordUtils.deleteWord(doKnowWords, test.getWordID());
                            knows = WordUtils.concatWord(knows, "#" + test.getWordID() + "#");
                            record.setNotKnowWords(doKnowWords);
                            record.setMasterWords(knows);
                        }
                    }
                    // The correct count rises on every right answer for every plan type. It is
                    // part of the recite target below and of the check in updateProgress.
                    record.setTestCorrectCount(record.getTestCorrectCount() + 1);
                }
                // The test counter rises on every answer. The day is marked finished only when the
                // counter equals the target size: the day's word list for learn plans, or for
                // recite plans the not-known list after the move above plus the words that right
                // answers moved out of it. Example: with 20 words and 19 answered, this answer
                // makes 20 and finishes the record. Only equality is checked, so a count beyond
                // the target never finishes it.
                int testCount = record.getTestCount() + 1;
                int newTestCount = 0;
                if (type == WordUtils.TYPE_RECITE) {
                    newTestCount = WordUtils.getWordCount(record.getNotKnowWords()) + record.getTestCorrectCount();
                } else if (type == WordUtils.TYPE_LEARN) {
                    newTestCount = WordUtils.getWordCount(record.getWordList());
                }
                if (testCount == newTestCount) {
                    record.setIsFinish(WordUtils.WORD_FINISHED);
                }
                record.setTestCount(testCount);
                // updateProgress must run after the test count is set, because its own finish
                // check reads that count. It always saves the record.
                updateProgress(studyPlan, record);
                //保存答题记录
                AnswerRecord answerRecord = Properties.queryAnswer(userCode);
                // The first answer for a user creates a history record with a new id and both
                // dates. Later answers reuse the stored record and append to it.
                if (answerRecord == null) {
                    answerRecord = new AnswerRecord();
                    answerRecord.setCreateDate(DateTimeHelper.currentDateTime());
                    answerRecord.setModifyDate(DateTimeHelper.currentDateTime());
                    answerRecord.setID(AppUtils.getUUID());
                    answerRecord.setUCode(userCode);
                }

                AnswerRecord.QuestionsBean questionsBean = new AnswerRecord.QuestionsBean();
                questionsBean.setID(AppUtils.getUUID());
                questionsBean.setPlanID(planID);
                questionsBean.setTestID(test.getID());
                questionsBean.setUserAnswer(test.getUserAnswer());
                List<AnswerRecord.QuestionsBean> answeredQuestions = answerRecord.getQuestions();
                // A stored answer record may have no question list, so one is created and attached
                // before the append.
                if (answeredQuestions == null) {
                    answeredQuestions = new ArrayList<AnswerRecord.QuestionsBean>();
                    answerRecord.setQuestions(answeredQuestions);
                }
                answeredQuestions.add(questionsBean);

                Properties.updateAllAnswer(userCode, answerRecord);
                emitter.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver<Boolean>(){

                    @Override
                    public void onNext(Boolean value) {
                        onSaveResult(value);
                    }

                    private void onSaveResult(Boolean value) {
                        if (getView() != null) {
                            getView().setTestEnabled(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });

    }

    /**
     * Always saves the plan record. The plan itself is saved only when the day counts as complete.
     * That requires the record's study count to equal the size of its word list, and its test
     * count to equal the size of the word list (learn) or the not-known list plus the correct
     * answers, whose words left it (other types).
     */
    public void updateProgress(PlanInfo studyPlan, PlanRecord record) {
        // dayNum holds the record's study count, not a day number. It is compared against the size
        // of the word list.
        int dayNum = record.getStudyCount();
        int studyCount = WordUtils.getWordCount(record.getWordList());

        int testCount = record.getTestCount();
        int newTestCount = 0;
        if (studyPlan.getType() == WordUtils.TYPE_LEARN) {
            newTestCount = WordUtils.getWordCount(record.getWordList());
        } else {
            newTestCount = WordUtils.getWordCount(record.getNotKnowWords()) + record.getTestCorrectCount();
        }
        if (dayNum == studyCount && testCount == newTestCount) {
            int finishDay = studyPlan.getFinishDay();
            // The finish day advances by one only while it is below the record's day number. With
            // finishDay 3 and record day 4 it becomes 4, and a second call for the same day leaves
            // it at 4.
            if (finishDay < record.getDayNum()) {
                finishDay += 1;
                studyPlan.setFinishDay(finishDay);
            }
            record.setIsFinish(1);
            //剩余数量为0则学习计划完成
            if (studyPlan.getRemainNum() == 0) {
                studyPlan.setFinishDay(studyPlan.getDayNum());
                studyPlan.setIsFinish(1);
            }
            Properties.updateOrInsertStudyPlan(studyPlan.getUCode(), studyPlan);
        }
        Properties.updatePlanRecord(studyPlan.getUCode(), studyPlan.getID(), record);
    }

    /**
     * action 1 clears a wrong entry answered right again. action 2 appends a new wrong entry when
     * the test is not correct. Any other action, or action 2 with a correct test, writes nothing
     * but still re-enables the view with true.
     */
    public void updateWrongRecord(final String userCode, final WordTest test, final int action) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (action == 1) {
                    WrongRecord wrongRecord = Properties.queryWrong(userCode);
                    List<WrongRecord.QuestionsBean> questionsBeans = wrongRecord.getQuestions();
                    for (WrongRecord.QuestionsBean questionsBean : questionsBeans) {
                        // The entry is matched by comparing its own id with the test's part id.
                        // Removal needs an exact, case-sensitive match of the answers, unlike the
                        // case-insensitive checks in submitAnswer and saveWrongAnswer.
                        if (questionsBean.getID().equals(test.getPartID())) {
                            if (test.getUserAnswer().equals(test.getAnswer())) {
                                //提交答案一致，则删除该错题记录
                                questionsBeans.remove(questionsBean);
                                // The break right after remove ends the for-each loop. Going on
                                // iterating the list after removing from it would throw a
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                    Properties.updateAllWrong(userCode, wrongRecord);
                } else if (action == 2 && !test.isCorrect()) {
                    WrongRecord wrongRecord = Properties.queryWrong(userCode);
                    List<WrongRecord.QuestionsBean> questionsBeans = wrongRecord.getQuestions();
                    WrongRecord.QuestionsBean records = new WrongRecord.QuestionsBean();
                    records.setID(AppUtils.getUUID());
                    records.setTestID(test.getID());
                    records.setUserAnswer(test.getUserAnswer());
                    records.setWordID(test.getWordID());
                    questionsBeans.add(records);
                    Properties.updateAllWrong(userCode, wrongRecord);
                }
                emitter.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        onSaveResult(value);
                    }

                    private void onSaveResult(Boolean value) {
                        if (getView() != null) {
                            getView().setTestEnabled(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    /**
     * Looks up one word in the wh_word table by ID on the computation scheduler.
     */
    public void loadWord(final int wordId) {
        Observable.create(new ObservableOnSubscribe<Word>() {
            @Override
            public void subscribe(ObservableEmitter<Word> emitter) throws Exception {
                try {
                    SQLiteQuery<Word> query = new SQLiteQuery();
                    List<Word> words = query.query(SQLite.wh_word, "ID=?", new String[]{String.valueOf(wordId)});
                    // No match only logs the id and completes, so the view is not called. A query
                    // exception is printed and passed to onError.
                    if (words != null && words.size() > 0) {
                        emitter.onNext(words.get(0));
                    } else {
                        LevelLogger.error("没有查到，WOrdID：" + wordId);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Word>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Word value) {
                        onWordLoaded(value);
                    }

                    private void onWordLoaded(Word value) {
                        if (getView() != null) {
                            getView().showTestWord(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Works out which test to resume at for the latest plan record and emits it. When nothing is
     * emitted the view is not called.
     */
    public void loadTestIndex(final String userCode, final String planId) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                PlanInfo planInfo = Properties.queryStudyPlan(userCode, planId);
                PlanRecord record = Properties.queryLastPlanRecord(userCode, planId);
                int testCount = record.getTestCount();
                int allWordCount = 0;
                int planType = planInfo.getType();
                if (planType == WordUtils.TYPE_LEARN) {
                    allWordCount = WordUtils.getWordCount(record.getWordList());
                    // A learn day whose tests all ran restarts from zero. With 20 words and a test
                    // count of 20, the test count, correct count and not-known list are cleared,
                    // the record is saved and 0 is emitted.
                    if (allWordCount <= testCount) {
                        record.setTestCount(0);
                        record.setTestCorrectCount(0);
                        record.setNotKnowWords("");
                        Properties.updatePlanRecord(userCode, planId, record);
                        emitter.onNext(0);
                        return;
                    }

                } else if (planType == WordUtils.TYPE_RECITE) {
                    // Recite plans measure progress against the not-known list only. For any other
                    // type allWordCount stays 0, so nothing is emitted.
                    allWordCount = WordUtils.getWordCount(record.getNotKnowWords());
                }
                // Resumes at the current test count, for example index 7 when 7 of 20 words have
                // been tested. A recite count at or beyond the list size emits nothing.
                if (allWordCount > testCount) {
                    emitter.onNext(testCount);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver<Integer>() {
                    @Override
                    public void onNext(Integer value) {
                        onTestIndexLoaded(value);
                    }

                    private void onTestIndexLoaded(Integer value) {
                        if (getView() != null) {
                            getView().showTestIndex(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    /**
     * Loads the user's word settings on the io scheduler and hands them to the view.
     */
    public void loadUserSettings(final String userCode) {
        Observable.create(new ObservableOnSubscribe<UserWordSettingsInfo>() {
            @Override
            public void subscribe(ObservableEmitter<UserWordSettingsInfo> emitter) throws Exception {
                UserWordSettingsInfo settingsInfo = Properties.queryUserSettingsInfo(userCode);
                emitter.onNext(settingsInfo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver<UserWordSettingsInfo>(){
                    @Override
                    public void onNext(UserWordSettingsInfo value) {
                        onSettingsLoaded(value);
                    }

                    private void onSettingsLoaded(UserWordSettingsInfo value) {
                        if (getView() != null) {
                            getView().showTestSettings(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });

    }

    /**
     * Marks the latest plan record's day as done with the word lists supplied by the caller. It
     * advances the plan's finish day and remaining count when this day is new, saves the record
     * and then the plan, and asks the view to reload user info.
     */
    public void completeDay(final String userCode, final String planID, final String doKnownWords, final String knownWords, final int dayNum) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                PlanInfo studyPlan = Properties.queryStudyPlan(userCode, planID);
                PlanRecord record = Properties.queryLastPlanRecord(userCode, planID);

                int totalDayNum = studyPlan.getDayNum();
                int finshDayNum = studyPlan.getFinishDay();
                int executedDayNum = studyPlan.getEveryNum();
                String wordList = record.getWordList();
                int dayAnswer = record.getTestCorrectCount();
                int dayQuiz = record.getTestCount();

                int number = WordUtils.getWordCount(wordList);
                //完成到新的一天时，修改完成天数和剩余数量
                if (dayNum > finshDayNum) {
                    studyPlan.setFinishDay(dayNum);
                    int remainNum = studyPlan.getRemainNum();
                    if (executedDayNum > remainNum) {
                        studyPlan.setRemainNum(0);
                    } else {
                        studyPlan.setRemainNum(remainNum - executedDayNum);
                    }
                    if (studyPlan.getRemainNum() <= 0) {
                        studyPlan.setIsFinish(1);
                    }
                }

                //设置每天学习单词当完成
                record.setIsFinish(1);
                //设置不认识的单词
                record.setNotKnowWords(doKnownWords);
                //设置测试正确数量
                record.setTestCorrectCount(WordUtils.getWordCount(knownWords));
                //设置当日测试数量
                record.setTestCount(number);
                //设置单词完成天数
                record.setDayNum(dayNum);
                //设置单当日学习数量
                record.setStudyCount(number);

                Properties.updatePlanRecord(userCode, planID, record);
                Properties.updateOrInsertStudyPlan(userCode, studyPlan);

                emitter.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        onCompleteResult(value);
                    }

                    private void onCompleteResult(Boolean value) {
                        if (getView() != null) {
                            getView().loadUserInfo();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }


}
