/*
 * Runs a study plan's daily practice for WordPracticeView. It loads or creates one day's record
 * and word ids, loads user settings and single words, counts words as studied, and marks days and
 * plans finished. Results reach the view only while getView() is non-null. markWordStudied and
 * updateFinishStatus change the PlanInfo and PlanRecord passed in and save both, so they act on
 * whatever objects the caller holds.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteQuery;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.WordPracticeView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StudyPlanPresenter extends ActivityPresenter<WordPracticeView> {

    public StudyPlanPresenter(AppCompatActivity activity) {
        super(activity);
    }


    /**
     * Results pass from the emitter to the observer through wordIds and the one-slot planInfos
     * array, because the lambda can capture only effectively final variables.
     */
    public void loadPlanRecord(final String uCode, final String planId, final int day) {
        final List<Integer> wordIds = new ArrayList<>();
        final PlanInfo[] planInfos = new PlanInfo[1];
        RxHelper.subscribeActivitySimple(emitter -> {
            planInfos[0] = Properties.queryStudyPlan(uCode, planId);
            int finishDay = planInfos[0].getFinishDay();
            PlanRecord record = null;
            // A saved record is looked up with day - 1 only when finishDay reaches it. With
            // finishDay 2, day 3 queries 2, while day 5 skips the lookup and builds a new record.
            if (finishDay >= day - 1) {//之前或当天的日期
                record = Properties.queryLinePlanRecord(uCode, planId, day - 1);
            }
            if (record == null) {
                // The plan's ResourceID goes into cate and its Cate into category, in the
                // parameter order queryPlanWordIds expects.
                int cate = planInfos[0].getResourceID();
                int category = planInfos[0].getCate();
                int everyNum = planInfos[0].getEveryNum();
                int remainNum = planInfos[0].getRemainNum();
                // Words already handed out become the offset. WordCount 500 with RemainNum 480
                // gives startIndex 20, so with EveryNum 20 the day gets the 21st to 40th words.
                int startIndex = planInfos[0].getWordCount() - remainNum;
                wordIds.clear();
                wordIds.addAll(queryPlanWordIds(cate, category, everyNum, startIndex));

                // A new record starts with zero counters and empty word strings, gets a fresh UUID
                // and the current time, and is saved before it is emitted.
                record = new PlanRecord();
                record.setWordList(WordUtils.toString(wordIds));
                record.setReviewCount(0);
                record.setNotKnowWords("");
                record.setDayNum(day);
                record.setStudyCount(0);
                record.setReviewWords("");
                record.setIsFinish(0);
                record.setID(AppUtils.getUUID());
                record.setExecutionDate(DateTimeHelper.currentDateTime());
                record.setMasterWords("");
                record.setTestCount(0);
                record.setTestCorrectCount(0);
                Properties.updatePlanRecord(uCode, planId, record);
                emitter.onNext(record);
            } else {
                wordIds.clear();
                // The saved word list string is turned back into ids, so the view gets the same
                // words the day was created with.
                wordIds.addAll(WordUtils.toArrayList(record.getWordList()));
                emitter.onNext(record);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleRecord((PlanRecord) o);
            }

            // Hands the ids, the plan and the record together to showPracticeResult after the
            // observer's own onNext has run.
            public void handleRecord(PlanRecord record) {
                super.onNext(record);
                if (getView() != null)
                    getView().showPracticeResult(wordIds, planInfos[0], record);
            }
        }, getActivity());
    }

    /**
     * Builds a paged id query for one day, with everyNum as the LIMIT and startIndex as the
     * OFFSET. Book and unit plans read wh_text_word in SortNum order, with cate bound as the only
     * argument. Letter plans read wh_word ordered by Word, with the letter prefix written into the
     * SQL and no arguments. For any other category sql stays empty and args null.
     */
    public List<Integer> queryPlanWordIds(int cate, int category, int everyNum, int startIndex) {
        String sql = "";
        String[] args = null;
        if (category == WordUtils.CATE_BOOK) {
            sql = "select WordID from " + SQLite.wh_text_word + " where BookID=? order by SortNum limit " + everyNum + " offset " + startIndex;
            args = new String[]{String.valueOf(cate)};
        } else if (category == WordUtils.CATE_UNIT) {
            sql = "select WordID from " + SQLite.wh_text_word + " where UnitID=? order by SortNum limit " + everyNum + " offset " + startIndex;
            args = new String[]{String.valueOf(cate)};
        } else if (category == WordUtils.CATE_LETTER) {
            String letter = WordUtils.getLetters(cate);
            // COLLATE NOCASE makes the paging order ignore case, so 'Apple' and 'apple' sort next
            // to each other.
            sql = "select ID from " + SQLite.wh_word + " where word like '" + letter + "%' order by Word COLLATE NOCASE limit " + everyNum + " offset " + startIndex;
        }
        return PlanSQLiteQuery.queryPlanWord(sql, args);
    }


    /**
     * Reads the user's settings on the io scheduler and delivers them on the main thread. Errors
     * are only printed and the view is not told.
     */
    public void loadUserSettings(final String uCode) {
        Observable.create(new ObservableOnSubscribe<UserWordSettingsInfo>() {
            @Override
            public void subscribe(ObservableEmitter<UserWordSettingsInfo> e) {
                e.onNext(Properties.queryUserSettingsInfo(uCode));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleInfo((UserWordSettingsInfo) o);
            }

            public void handleInfo(UserWordSettingsInfo info) {
                if (getView() != null) getView().showPracticeSettings(info);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads one word by ID on the computation scheduler. When no row matches, it logs the id and
     * completes without emitting, so showPracticeWord is not called.
     */
    public void loadWord(final int wordId) {
        Observable.create(new ObservableOnSubscribe<Word>() {
            @Override
            public void subscribe(ObservableEmitter<Word> e) {
                try {
                    List<Word> list = new SQLiteQuery<Word>().query(SQLite.wh_word, "ID=?", new String[]{String.valueOf(wordId)});
                    if (list != null && list.size() > 0) {
                        e.onNext(list.get(0));
                    } else {
                        LevelLogger.error("没有查到，WOrdID：" + wordId);
                    }
                    e.onComplete();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    e.onError(exception);
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Word>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Word word) {
                handleWord(word);
            }

            public void handleWord(Word word) {
                if (getView() != null) getView().showPracticeWord(word);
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
     * Counts the word at index as studied the first time only, and emits its word id, which the
     * view receives through showPracticeIndex.
     */
    public void markWordStudied(final List<Integer> wordIds, final int index, final PlanRecord record, final PlanInfo info) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                int wordId = wordIds.get(index);
                // Mastered word ids are stored as "#id#" tokens
                String masterWords = record.getMasterWords();
                // Matching the whole token keeps a lookup from hitting part of a longer id: '#12#'
                // does not contain '#1#'. For a new id, RemainNum drops by one, StudyCount rises
                // by one and the token is appended. A repeated id changes nothing but is still
                // emitted.
                if (TextUtils.isEmpty(masterWords) || (!TextUtils.isEmpty(masterWords) && !masterWords.contains("#" + wordId + "#"))) {
                    info.setRemainNum(info.getRemainNum() - 1);
                    record.setStudyCount(record.getStudyCount() + 1);
                    if (TextUtils.isEmpty(masterWords)) {
                        record.setMasterWords("#" + wordId + "#");
                    } else {
                        record.setMasterWords(WordUtils.concatWord(masterWords, "#" + wordId + "#"));
                    }
                    Properties.updatePlanRecord(info.getUCode(), info.getID(), record);
                    Properties.updateOrInsertStudyPlan(info.getUCode(), info);
                }
                e.onNext(wordId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleIndex((Integer) o);
            }

            public void handleIndex(Integer id) {
                if (getView() != null) getView().showPracticeIndex(id.intValue());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Runs on the caller's thread and writes both objects to storage.
     */
    public void updateFinishStatus(PlanInfo planInfo, PlanRecord record) {
        int studyCount = record.getStudyCount();
        int wordCount = WordUtils.getWordCount(record.getWordList());
        int practiceCount = record.getTestCount();
        // A day counts as done when the study count and the test count both equal the number of
        // ids in the word list. With 20 words, 20 studied and 20 tested raises FinishDay by one
        // and sets IsFinish. The increment happens on every call whose counts match, whatever
        // IsFinish already holds.
        if (studyCount == wordCount && practiceCount == wordCount) {
            planInfo.setFinishDay(planInfo.getFinishDay() + 1);
            record.setIsFinish(1);
        }
        // With no words left, the plan is closed: FinishDay is set to the plan's DayNum, replacing
        // any increment above, and the plan's IsFinish is set.
        if (planInfo.getRemainNum() == 0) {
            planInfo.setFinishDay(planInfo.getDayNum());
            planInfo.setIsFinish(1);
        }
        // Both objects are saved even when neither check changed them.
        Properties.updatePlanRecord(planInfo.getUCode(), planInfo.getID(), record);
        Properties.updateOrInsertStudyPlan(planInfo.getUCode(), planInfo);
    }
}
