/*
 * Builds per-day study-plan data off the main thread and hands it to the attached
 * WordSchedulerView. loadPlanSchedule turns a plan's day count and finished-day index into one
 * item per day, each with correct-rate text, while checkDayStatus classifies a single day as 0 or
 * 1 from its plan record. Both read through Properties on the io scheduler and deliver on the
 * Android main thread through a ProgressObserver. The view call is skipped when getView() returns
 * null, and errors are only printed.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.WordSchedulerInfo;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.WordSchedulerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习计划
 */

public class PlanSchedulePresenter extends ActivityPresenter<WordSchedulerView> {

    public PlanSchedulePresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Days are numbered from 1 for display, but the zero-based loop index is what gets compared
     * with the finish day and passed to queryLinePlanRecord.
     */
    public void loadPlanSchedule(final String userID, final String planID) {
        Observable.create(new ObservableOnSubscribe<List<WordSchedulerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordSchedulerInfo>> e) throws Exception {
                PlanInfo planDetail = Properties.queryStudyPlan(userID, planID);
                int maxFinishDay = planDetail.getFinishDay();
                int dayNum = planDetail.getDayNum();
                List<WordSchedulerInfo> items = new ArrayList<>();
                for (int i = 0; i < dayNum; i++) {
                    WordSchedulerInfo item = new WordSchedulerInfo();
                    item.setCorrectRate("");
                    item.setDay(i + 1);
                    // Indexes up to and including getFinishDay are marked finished with a default
                    // rate of "0", and later days keep an empty rate. Example: dayNum 5 and
                    // finishDay 2 give finished days 1–3 and days 4–5 with empty rates.
                    if (i <= maxFinishDay) {
                        item.setCorrectRate("0");
                        PlanRecord planRecord = Properties.queryLinePlanRecord(userID,
                                planID, i);
                        if (planRecord != null) {
                            // Multiplying by 1f makes the division floating point, and floor then
                            // truncates to a whole percent. Example: 7 correct of 9 tests gives
                            // 77.78, shown as "77".
                            item.setCorrectRate(String.valueOf((int) Math.floor(planRecord.getTestCorrectCount() * 1f
                                    / planRecord.getTestCount() * 100f)));
                        }
                        item.setFinish(true);
                    }
                    items.add(item);
                }
                e.onNext(items);
            }
        }).
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ProgressObserver() {

                    @Override
                    public void onNext(Object o) {
                        // ProgressObserver is used without a type argument, so the emitted list
                        // arrives as Object and is cast back here.
                        showItems((List<WordSchedulerInfo>) o);
                    }

                    public void showItems(List<WordSchedulerInfo> result) {
                        if (getView() != null) {
                            getView().showScheduleItems(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed, and the view is not told.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * 计算这一天的状态：
     * 1：学习计划中已学的新词多于已测试的词数
     * 0：其他情况
     */
    public void checkDayStatus(final String userId, final String planId, final int day) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Any exception from the queries is printed and passed to onError, which only
                // prints it again.
                try {
                    PlanInfo planDetail = Properties.queryStudyPlan(userId, planId);
                    PlanRecord planRecord = Properties.queryLinePlanRecord(userId,
                            planId, day);
                    planDetail.getRemainNum();
                    int type = planDetail.getType();
                    // A day with no record always yields 0.
                    if (planRecord != null) {
                        WordUtils.getWordCount(planRecord.getMasterWords());
                        int testCount = planRecord.getTestCount();
                        int newCount = WordUtils.getWordCount(planRecord.getWordList());
                        // This check runs first and yields 0 for any plan type. Example: a word
                        // list of 10 with studyCount 8 gives 0. With studyCount 12, testCount 6
                        // and TYPE_LEARN, the next check gives 1.
                        if (newCount > planRecord.getStudyCount()) {
                            e.onNext(0);
                            return;
                        }
                        if (type == WordUtils.TYPE_LEARN) {
                            if (newCount > testCount) {
                                e.onNext(1);
                                return;
                            }
                        }
                    }
                    e.onNext(0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }
        }).
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ProgressObserver() {

                    @Override
                    public void onNext(Object o) {
                        showDayStatus((Integer) o);
                    }

                    public void showDayStatus(Integer status) {
                        if (getView() != null) {
                            // The day reported is the method argument captured by the closure,
                            // paired with the computed status.
                            getView().showSchedule(day, status);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }
}
