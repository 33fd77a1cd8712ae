/*
 * Runs a day-by-day word study plan for WordStudyView. loadPlanRecord reads the plan and its
 * latest record, then either resumes an unfinished day or saves a new day's record holding the
 * next slice of words from queryPlanWordIds. While the user studies, markWordKnown and
 * markWordNotKnown move a word id between the record's '#'-wrapped master and not-known lists and
 * adjust the counters. They then persist through savePlanProgress, which can also close the day.
 * The asynchronous methods do their Properties or PlanSQLiteQuery work on a background scheduler
 * inside Observable.create and deliver to the view on the main thread, skipping delivery when
 * getView() is null.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.WordStudyView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PlanRecordPresenter extends ActivityPresenter<WordStudyView> {
    public PlanRecordPresenter(AppCompatActivity activity) {
        super(activity);
    }


    /**
     * 加载计划记录
     */
    public void loadPlanRecord(final String uCode, final String planId) {
        // reviewIds, wordIds and planHolder are filled on the computation thread and read in
        // onRecord on the main thread; observeOn carries the emission across, so the view gets
        // them already populated. planHolder is a one-slot array because the anonymous class can
        // only capture effectively final locals.
        final List<Integer> reviewIds = new ArrayList<>();
        final List<Integer> wordIds = new ArrayList<>();
        final PlanInfo[] planHolder = new PlanInfo[1];

        Observable.create(new ObservableOnSubscribe<PlanRecord>() {
            @Override
            public void subscribe(ObservableEmitter<PlanRecord> emitter) {
                // The plan is dereferenced in both branches below; an exception thrown inside
                // subscribe, including from a null plan, goes through Observable.create to
                // onError, which only prints it.
                planHolder[0] = Properties.queryStudyPlan(uCode, planId);

                PlanRecord planRecord = Properties.queryLastPlanRecord(uCode, planId);
                // No record yet means the plan is starting: day 1 gets the first unconsumed slice
                // of words and an empty review list.
                if (planRecord == null) {
                    int resId = planHolder[0].getResourceID();
                    int cate = planHolder[0].getCate();
                    int everyNum = planHolder[0].getEveryNum();
                    int remainNum = planHolder[0].getRemainNum();
                    int wordCount = planHolder[0].getWordCount();
                    // Words already consumed are skipped: with wordCount 100 and remainNum 80 the
                    // offset is 20, so with everyNum 10 the query returns the 21st to 30th words
                    // in the resource's sort order.
                    int offset = wordCount - remainNum;
                    List<Integer> rWordIds = queryPlanWordIds(resId, cate, everyNum, offset);
                    wordIds.addAll(rWordIds);


                    //初始化第一条学习记录
                    PlanRecord newRecord = new PlanRecord();
                    //学习单词列表
                    newRecord.setWordList(WordUtils.toString(wordIds));
                    //复习单数量
                    newRecord.setReviewCount(0);
                    //不认识的单词
                    newRecord.setNotKnowWords("");
                    //第几天
                    newRecord.setDayNum(1);
                    //学习的单词数量
                    newRecord.setStudyCount(0);
                    //复习单词列表
                    newRecord.setReviewWords("");
                    // 是否完成
                    newRecord.setIsFinish(0);
                    //测试计数
                    newRecord.setTestCount(0);
                    //记录ID
                    newRecord.setID(AppUtils.getUUID());
                    //执行日期
                    newRecord.setExecutionDate(DateTimeHelper.currentDateTime());
                    //记住的单词 separate with #
                    newRecord.setMasterWords("");

                    //保存计划记录
                    Properties.updatePlanRecord(uCode, planId, newRecord);
                    // The record is saved before it is emitted; reviewIds stays empty on day 1.
                    emitter.onNext(newRecord);
                } else {

                    int resId = planHolder[0].getResourceID();
                    int cate = planHolder[0].getCate();
                    int everyNum = planHolder[0].getEveryNum();
                    int remainNum = planHolder[0].getRemainNum();
                    int wordCount = planHolder[0].getWordCount();
                    int offset = wordCount - remainNum;

                    // Both strings hold ids wrapped in '#', the format markWordKnown builds, and
                    // WordUtils turns them into counts and lists.
                    String reviewWords = planRecord.getReviewWords();
                    String wordList = planRecord.getWordList();

                    //复习计数
                    int reviewCount = planRecord.getReviewCount();
                    //学习计数
                    int studyCount = planRecord.getStudyCount();
                    //复习单词数量
                    int reviewWordCount = WordUtils.getWordCount(reviewWords);
                    //学习单词数量
                    int wordListCount = WordUtils.getWordCount(wordList);


                    //查询到今天未完成的学习记录
                    if (reviewWordCount > reviewCount || wordListCount + reviewWordCount > studyCount) {
                        int isFinish = planRecord.getIsFinish();
                        //计划未完成
                        if (isFinish != 1) {
                            // Resuming: the lists are rebuilt from the stored strings, the same
                            // record is emitted, and the return skips the new-day logic.
                            reviewIds.clear();
                            reviewIds.addAll(WordUtils.toArrayList(reviewWords));
                            wordIds.clear();
                            wordIds.addAll(WordUtils.toArrayList(wordList));
                            emitter.onNext(planRecord);
                            return;
                        } else {
                            // 计算并设置记住的单词
                            String notKnownWords = planRecord.getNotKnowWords();
                            String masterWords = planRecord.getMasterWords();
                            String words = WordUtils.compareWords(wordList, masterWords, notKnownWords);
                            planRecord.setMasterWords(WordUtils.concatWord(masterWords, words));
                            planRecord.setStudyCount(wordListCount);
                            Properties.updatePlanRecord(uCode, planId, planRecord);
                        }
                    }
                    // This is read again because the branch above may have raised studyCount.
                    int newStudyCount = planRecord.getStudyCount();
                    //已经复习完成，且已经学习完成
                    if (reviewWordCount == reviewCount && wordListCount <= newStudyCount) {
                        // The offset comes from the plan's current remainNum, so the new slice
                        // starts after the words counted as consumed so far.
                        List<Integer> newWordIds = queryPlanWordIds(resId, cate, everyNum, offset);
                        wordIds.addAll(newWordIds);

                        // Yesterday's not-known words become today's review list, both in
                        // reviewIds for the view and as reviewWords in the new record.
                        String notKnowWords = planRecord.getNotKnowWords();
                        ArrayList<Integer> reviewWordList = WordUtils.toArrayList(notKnowWords);
                        reviewIds.addAll(reviewWordList);

                        //创建新的学习记录
                        PlanRecord iPlan = new PlanRecord();
                        //学习单词列表
                        iPlan.setWordList(WordUtils.toString(newWordIds));
                        //复习单词列表
                        iPlan.setReviewWords(planRecord.getNotKnowWords());
                        //复习单数量
                        iPlan.setReviewCount(0);
                        //不认识的单词
                        iPlan.setNotKnowWords("");
                        //第几天
                        iPlan.setDayNum(planRecord.getDayNum() + 1);
                        //学习的单词数量
                        iPlan.setStudyCount(0);
                        // 是否完成
                        iPlan.setIsFinish(0);
                        //执行ID
                        iPlan.setID(AppUtils.getUUID());
                        //记住的单词
                        iPlan.setMasterWords("");
                        //执行日期
                        iPlan.setExecutionDate(DateTimeHelper.currentDateTime());
                        //保存计划记录
                        Properties.updatePlanRecord(uCode, planId, iPlan);
                        // The record is saved before emission; at this point wordIds and reviewIds
                        // hold the new day's lists.
                        emitter.onNext(iPlan);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        onRecord((PlanRecord) o);
                    }

                    public void onRecord(PlanRecord record) {
                        if (PlanRecordPresenter.this.getView() != null) {
                            // The view receives the shared id lists and the plan from planHolder
                            // along with the emitted record.
                            PlanRecordPresenter.this.getView().showStudyResult(wordIds, reviewIds, planHolder[0], record);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, so the view is not told.
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    /**
     * Returns up to everyNum word ids of resource resId, starting at offset; cate picks the table
     * and filter column. resId and the letter prefix are bound as parameters, while everyNum and
     * offset are ints written straight into LIMIT and OFFSET.
     */
    public List<Integer> queryPlanWordIds(final int resId, final int cate, int everyNum, int offset) {
        String sql = "";
        String[] args = null;
        if (cate == WordUtils.CATE_BOOK) {
            // Book, unit and special plans read WordID from their link tables in SortNum order, so
            // consecutive offsets give consecutive, non-overlapping slices.
            sql = "select WordID from " + SQLite.wh_text_word + " where BookID=? order by SortNum limit " + everyNum + " offset " + offset;
            args = new String[]{String.valueOf(resId)};
        } else if (cate == WordUtils.CATE_UNIT) {
            sql = "select WordID from " + SQLite.wh_text_word + " where UnitID=? order by SortNum limit " + everyNum + " offset " + offset;
            args = new String[]{String.valueOf(resId)};
        } else if (cate == WordUtils.CATE_LETTER) {
            // Letter plans match words that start with the WordUtils.getLetters prefix through
            // LIKE 'prefix%'. They read ID from the main word table and order by the word itself,
            // case-insensitively, instead of SortNum.
            String letters = WordUtils.getLetters(resId);
            sql = "select ID from " + SQLite.wh_word + " where word like ? " +
                    "order by Word COLLATE NOCASE limit " + everyNum + " offset " + offset;
            args = new String[]{letters + "%"};
        } else if (cate == WordUtils.CATE_SPECIAL) {
            sql = "select WordID from " + SQLite.wh_special_word + " where SpecialID=? order by SortNum limit " + everyNum + " offset " + offset;
            args = new String[]{String.valueOf(resId)};
        }
        return PlanSQLiteQuery.queryPlanWord(sql, args);
    }

    /**
     * 确认是否可以完成复习或学习
     */
    public void checkPlanProgress(final int _reviewCount, final int _studyCount, final  int everyNum) {
        // Emits 0 when the review count alone exceeds everyNum, otherwise 1 when there are study
        // words and review plus study exceed everyNum. With everyNum 10: review 12 gives 0, review
        // 4 and study 7 give 1 (11 > 10), and review 4 and study 6 emit nothing, so showStudyIndex
        // is not called.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                if (_reviewCount > 0 && _reviewCount > everyNum) {
                    emitter.onNext(0);
                } else if (_studyCount > 0 && _reviewCount + _studyCount > everyNum) {
                    emitter.onNext(1);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onResult((Integer) o);
            }

            public void onResult(Integer integer) {
                if (PlanRecordPresenter.this.getView() != null) {
                    PlanRecordPresenter.this.getView().showStudyIndex(integer);
                }
            }

            @Override
            public void onError(Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        });
    }

    /**
     * 保存计划进度，type 为 0 时是复习，为 1 时是学习
     */
    public void savePlanProgress(PlanInfo plan, PlanRecord planRecord, final int type) {

        // This runs synchronously on the caller's thread; the mark methods call it from their
        // background scheduler. Type 0 only saves the record, type 1 may close the day and also
        // saves the plan, and any other type saves nothing.
        if (type == 0) {
            Properties.updatePlanRecord(plan.getUCode(), plan.getID(), planRecord);
        } else if (type == 1) {
            //学习计数
            int studyCount = planRecord.getStudyCount();
            //记住的单词
            int masterSize = WordUtils.getWordCount(planRecord.getMasterWords());
            //学习总数
            int wordListSize = WordUtils.getWordCount(planRecord.getWordList());
            //计划完成
            if (studyCount == wordListSize || masterSize == wordListSize) {
                // The day closes when studyCount or the master word count reaches the list size.
                // With 10 listed words, studyCount 10 or 10 master words pins studyCount to 10,
                // raises finishDay by one and sets isFinish to 1, which loadPlanRecord checks.
                planRecord.setStudyCount(wordListSize);
                plan.setFinishDay(plan.getFinishDay() + 1);
                planRecord.setIsFinish(1);
            }

            // When no words remain in the plan, finishDay is set to dayNum, overriding the
            // increment above.
            if (plan.getRemainNum() == 0) {
                //完成的天数
                plan.setFinishDay(plan.getDayNum());
            }
            // The plan is saved after the record, which persists the remainNum changes made by the
            // mark methods.
            Properties.updatePlanRecord(plan.getUCode(), plan.getID(), planRecord);
            Properties.updateOrInsertStudyPlan(plan.getUCode(), plan);
        }
    }

    /**
     * 标记单词已记住
     */
    public void markWordKnown(final List<Integer> reviewIds, final List<Integer> studyIds, final int position, final int type, final PlanRecord record, final PlanInfo p) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // position indexes the combined list shown to the user, review words first. Type 0
                // reads reviewIds[position]; type 1 subtracts the review count, so 3 review words
                // and position 5 give studyIds[2]. Any other type leaves wordId at 0.
                int wordId = 0;
                if (type == 0) {
                    wordId = reviewIds.get(position);
                } else if (type == 1) {
                    wordId = studyIds.get(position - reviewIds.size());
                }
                String notKnowWords = record.getNotKnowWords();
                String masterWords = record.getMasterWords();
                // Because ids are wrapped in '#', "#12#" cannot match id 112. If the word was
                // marked not known, that mark is undone first: its counter drops by one, and for a
                // study word the plan gets one word back.
                if (!TextUtils.isEmpty(notKnowWords) && notKnowWords.contains("#" + wordId + "#")) {
                    record.setNotKnowWords(WordUtils.deleteWord(notKnowWords, wordId));
                    if (type == 0) {
                        record.setReviewCount(record.getReviewCount() - 1);
                    } else if (type == 1) {
                        //任务剩余数量加1
                        p.setRemainNum(p.getRemainNum() + 1);
                        record.setStudyCount(record.getStudyCount() - 1);
                    }
                }
                // The counter is raised and the id appended only if the word is not already
                // mastered, so a repeated tap counts nothing. Moving a word from not known to
                // known leaves the counters unchanged overall (-1 then +1).
                if (TextUtils.isEmpty(masterWords) || (!TextUtils.isEmpty(masterWords) && !masterWords.contains("#" + wordId + "#"))) {
                    if (type == 0) {
                        record.setReviewCount(record.getReviewCount() + 1);
                    } else if (type == 1) {
                        //任务剩余数量减1
                        p.setRemainNum(p.getRemainNum() - 1);
                        record.setStudyCount(record.getStudyCount() + 1);
                    }
                    // An empty list is started as '#id#' instead of going through concatWord.
                    if (TextUtils.isEmpty(masterWords)) {
                        record.setMasterWords("#" + wordId + "#");
                    } else {
                        record.setMasterWords(WordUtils.concatWord(masterWords, "#" + wordId + "#"));
                    }
                }
                // record and p are the caller's objects; they are changed in place on the io
                // thread and then saved.
                savePlanProgress(p, record, type);

                // The word id is what showStudyProgress receives on the main thread.
                emitter.onNext(wordId);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        onIndex((Integer) o);
                    }

                    public void onIndex(Integer index) {
                        if (PlanRecordPresenter.this.getView() != null) {
                            PlanRecordPresenter.this.getView().showStudyProgress(index);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    /**
     * 标记单词未记住
     */
    public void markWordNotKnown(final List<Integer> reviewIds, final List<Integer> studyIds, final int position, final int type, final PlanRecord plRecord, final PlanInfo p) {
        // Mirrors markWordKnown with the lists swapped: a mastered mark is undone first, then the
        // id is added to notKnowWords and counted once. The record is saved through
        // savePlanProgress and the word id is reported to showStudyCount.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {

                int wordId = 0;
                if (type == 0) {
                    wordId = reviewIds.get(position);
                } else if (type == 1) {
                    wordId = studyIds.get(position - reviewIds.size());
                }
                String notKnowWords = plRecord.getNotKnowWords();
                String masterWords = plRecord.getMasterWords();
                if (!TextUtils.isEmpty(masterWords) && masterWords.contains("#" + wordId + "#")) {
                    plRecord.setMasterWords(WordUtils.deleteWord(masterWords, wordId));
                    if (type == 0) {
                        plRecord.setReviewCount(plRecord.getReviewCount() - 1);
                    } else if (type == 1) {
                        //任务剩余数量加1
                        p.setRemainNum(p.getRemainNum() + 1);
                        plRecord.setStudyCount(plRecord.getStudyCount() - 1);
                    }
                }
                // An empty notKnowWords contains no '#id#', so the id is added and counted.
                if (!notKnowWords.contains("#" + wordId + "#")) {
                    if (type == 0) {
                        plRecord.setReviewCount(plRecord.getReviewCount() + 1);
                    } else if (type == 1) {
                        //任务剩余数量减1
                        p.setRemainNum(p.getRemainNum() - 1);
                        plRecord.setStudyCount(plRecord.getStudyCount() + 1);
                    }
                    if (TextUtils.isEmpty(notKnowWords)) {
                        plRecord.setNotKnowWords("#" + wordId + "#");
                    } else {
                        plRecord.setNotKnowWords(WordUtils.concatWord(notKnowWords, "#" + wordId + "#"));
                    }
                }
                savePlanProgress(p, plRecord, type);
                emitter.onNext(wordId);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        onIndex((Integer) o);
                    }

                    public void onIndex(Integer index) {
                        if (PlanRecordPresenter.this.getView() != null) {
                            PlanRecordPresenter.this.getView().showStudyCount(index);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        // On failure the view is still updated, with 0 in place of a word id.
                        if (PlanRecordPresenter.this.getView() != null) PlanRecordPresenter.this.getView().showStudyCount(0);
                    }
                });
    }

    /**
     * 加载每个单词
     */
    public void loadWord(final int wordId) {
        // Looks up one word on a new thread. Query exceptions are caught, printed and forwarded as
        // onError, which prints them again and leaves the view unchanged.
        Observable.create(new ObservableOnSubscribe<Word>() {
            @Override
            public void subscribe(ObservableEmitter<Word> e) {
                try {
                    Word word = PlanSQLiteQuery.queryWord(wordId);
                    e.onNext(word);
                }catch (Exception ex){
                    ThrowableExtension.printStackTrace(ex);
                    e.onError(ex);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Word>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Word word) {
                        if (PlanRecordPresenter.this.getView()!=null){
                            PlanRecordPresenter.this.getView().showStudyWord(word);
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
     * Reads the user's word settings on the io scheduler and passes them to showStudySettings.
     */
    public void loadUserSettings(final String uCode) {
        Observable.create(new ObservableOnSubscribe<UserWordSettingsInfo>() {
            @Override
            public void subscribe(ObservableEmitter<UserWordSettingsInfo> emitter) {
                emitter.onNext(Properties.queryUserSettingsInfo(uCode));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        onSettings((UserWordSettingsInfo) o);
                    }

                    public void onSettings(UserWordSettingsInfo userWordSettingsInfo) {
                        if (PlanRecordPresenter.this.getView() != null) {
                            PlanRecordPresenter.this.getView().showStudySettings(userWordSettingsInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }

    /**
     * Enables study only when the latest record has at least one not-known word.
     */
    public void hasNotKnownWords(final String uCode, final String planID) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                PlanRecord planRecord = Properties.queryLastPlanRecord(uCode, planID);
                // A missing record is counted as an empty string rather than dereferenced.
                String notKnowWords = planRecord == null ? "" : planRecord.getNotKnowWords();
                int size = WordUtils.getWordCount(notKnowWords);
                if (size > 0) {
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        onResult((Boolean) o);
                    }

                    public void onResult(Boolean aBoolean) {
                        if (PlanRecordPresenter.this.getView() != null) {
                            PlanRecordPresenter.this.getView().setStudyEnabled(aBoolean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                });
    }


}
