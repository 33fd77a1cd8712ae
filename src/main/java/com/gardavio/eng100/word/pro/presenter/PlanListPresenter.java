/*
 * Backs the study-plan list. Each public method runs one read or update of the user's stored plans
 * through Properties inside the emitter lambda passed to RxHelper.subscribeActivitySimple, and an
 * anonymous ProgressObserver turns the emitted value into one PlanListView call. Plans are matched
 * by resource id and type, by plan ID, or by the top flag, then changed and written back one at a
 * time with updateStudyPlan or as a whole list with updateAllStudyPlan. In setPlanTop and
 * resetTopPlan, a finished target plan is restarted: finish days go to zero, remaining words go
 * back to the plan's word count, and its stored plan records are deleted. Each method that
 * overrides onError prints the error and sends false to the same view setter it uses on success.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.annotation.SuppressLint;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.PlanListView;

import java.util.Collections;
import java.util.List;

public class PlanListPresenter extends ActivityPresenter<PlanListView> {
    public PlanListPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Replaces the stored plan that has the same resource id and planType as plan. The first such
     * entry is removed and the remaining list is written back with updateAllStudyPlan, then plan
     * itself is stored with updateOrInsertStudyPlan. When nothing matches, or the list is empty or
     * null, plan is simply stored.
     */
    @SuppressLint("CheckResult")
    public void replaceStudyPlan(String userCode, int planType, PlanInfo plan) {
        RxHelper.subscribeActivitySimple(e -> {
            // The list is fetched with 0 as the type argument, and the loop then compares planType
            // against each entry's own type.
            List<PlanInfo> plans = Properties.queryStudyPlan(userCode, 0);
            if (plans != null && plans.size() > 0) {
                // -1 marks that no entry matched, so nothing is removed or rewritten.
                int index = -1;
                int resourceId = plan.getResourceID();
                for (int i = 0; i < plans.size(); i++) {
                    PlanInfo info = plans.get(i);
                    int orgResouceId = info.getResourceID();
                    int orgPlanType = info.getType();
                    if (resourceId == orgResouceId && planType == orgPlanType) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    plans.remove(index);//删除计划
                    Properties.updateAllStudyPlan(userCode, plans);
                }
            }
            Properties.updateOrInsertStudyPlan(userCode, plan);
            e.onNext(true);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onReplaced((Boolean) o);
            }

            public void onReplaced(Boolean success) {
                super.onNext(success);
                // Loading is shown only for a true result; on error, onError below hides it.
                if (getView() != null && success) getView().setLoadingVisible(true);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().setLoadingVisible(false);
            }
        }, getActivity());
    }

    /**
     * Builds a new plan from a category and code, sized by wordCount. It is a book plan, a letter
     * plan using the letters for catecode and the user's stored book version settings, or a
     * special plan. For any other category, info stays null and is emitted as is.
     */
    @SuppressLint("CheckResult")
    public void createPlanByCategory(String userCode, int category, int catecode, int wordCount) {
        RxHelper.subscribeActivitySimple(e -> {
            PlanInfo info = null;
            if (category == WordUtils.CATE_BOOK) {
                info = PlanSQLiteQuery.createBookPlan(userCode, catecode, wordCount);
            } else if (category == WordUtils.CATE_LETTER) {
                info = PlanSQLiteQuery.createLetterPlan(userCode, WordUtils.getLetters(catecode),
                        Properties.queryUserBookVersionSettings(userCode), wordCount);
            } else if (category == WordUtils.CATE_SPECIAL) {
                info = PlanSQLiteQuery.createSpecailPlan(userCode, catecode, wordCount);
            }
            e.onNext(info);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onCreated((PlanInfo) o);
            }

            public void onCreated(PlanInfo plan) {
                super.onNext(plan);
                if (getView() != null) getView().showPlanItem(plan);
            }
        }, getActivity());
    }

    /**
     * Looks up one plan by its ID string and sends it to the same showPlanItem callback that
     * createPlanByCategory uses.
     */
    public void loadStudyPlan(String userCode, String planID) {
        RxHelper.subscribeActivitySimple(e -> {
            PlanInfo info = Properties.queryStudyPlan(userCode, planID);
            e.onNext(info);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onPlanLoaded((PlanInfo) o);
            }

            public void onPlanLoaded(PlanInfo planInfo) {
                super.onNext(planInfo);
                if (getView() != null) getView().showPlanItem(planInfo);
            }
        }, getActivity());
    }

    public void loadSortedPlans(String userCode, int planType) {
        RxHelper.subscribeActivitySimple(e -> {
            List<PlanInfo> plans = Properties.queryStudyPlan(userCode, planType);
            // Sorts the fetched list in place by PlanInfo's own ordering before it reaches
            // showPlanList.
            Collections.sort(plans);//排序
            e.onNext(plans);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onPlansLoaded((List<PlanInfo>) o);
            }

            public void onPlansLoaded(List<PlanInfo> plans) {
                super.onNext(plans);
                if (getView() != null) getView().showPlanList(plans);
            }
        }, getActivity());
    }

    /**
     * Sets the top flag of the plan whose ID equals planID to isTop and stamps its modify date.
     * The loop stops at the first match, and true is emitted only when a match is found. With no
     * match, nothing reaches onNext.
     */
    public void setPlanTop(String userCode, String planID, int planType, int isTop) {
        RxHelper.subscribeActivitySimple(e -> {
            List<PlanInfo> plans = Properties.queryStudyPlan(userCode, planType);
            for (PlanInfo plan : plans) {
                if (planID.equals(plan.getID())) {
                    plan.setIsTop(isTop);
                    plan.setModifyDate(DateTimeHelper.currentDateTime());
                    // A finished plan is restarted whatever isTop value was given, and its plan
                    // records are deleted. For example, a finished plan with word count 300 ends
                    // with 300 remaining words, finish day 0, and the not-finished flag.
                    if (plan.getIsFinish() == WordUtils.WORD_FINISHED) {
                        int totalNum = plan.getWordCount();//获取总数
                        plan.setFinishDay(0);//重置学习天数
                        plan.setRemainNum(totalNum);//重置剩余单词数
                        plan.setIsFinish(WordUtils.WORD_NOT_FINISH);
                        plan.setModifyDate(DateTimeHelper.currentDateTime());
                        Properties.deletePlanRecord(userCode, planID);
                    }
                    Properties.updateStudyPlan(userCode, plan);
                    e.onNext(true);
                    break;
                }
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onTopSet((Boolean) o);
            }

            public void onTopSet(Boolean isEmpty) {
                super.onNext(isEmpty);
                if (getView() != null) getView().setEmptyVisible(isEmpty);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().setEmptyVisible(false);
            }
        }, getActivity());
    }

    public void deletePlan(String userCode, String planId) {
        RxHelper.subscribeActivitySimple(e -> {
            // The Boolean returned by deletePlanInfo is passed unchanged to setRefreshing.
            Boolean empty = Properties.deletePlanInfo(userCode, planId);
            e.onNext(empty);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onDeleted((Boolean) o);
            }

            public void onDeleted(Boolean isEmpty) {
                super.onNext(isEmpty);
                if (getView() != null) getView().setRefreshing(isEmpty);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().setRefreshing(false);
            }
        }, getActivity());
    }

    /**
     * In one pass over the plans of planType, makes planId the topped plan and untops every other
     * plan that was topped. Each changed plan is saved as soon as it changes.
     */
    public void resetTopPlan(String userCode, String planId, int planType) {
        RxHelper.subscribeActivitySimple(e -> {
            //先将所有计划置顶改为否，再将当前计划置顶
            List<PlanInfo> plans = Properties.queryStudyPlan(userCode, planType);
            for (int i = 0; i < plans.size(); i++) {
                PlanInfo plan = plans.get(i);
                // Any topped plan is untopped and saved. If its remaining word count is zero or
                // less, it is also marked finished, so untopping keeps the finished state.
                if (plan.getIsTop() == WordUtils.WORD_TOP) {
                    plan.setIsTop(WordUtils.WORD_NOT_TOP);
                    int remainNum = plan.getRemainNum();
                    if (remainNum <= 0) {
                        //若剩余单词数为零时，依然为完成状态
                        plan.setIsFinish(WordUtils.WORD_FINISHED);
                    }
                    Properties.updateStudyPlan(userCode, plan);
                }
                // This check runs after the untop step in the same iteration. A target that was
                // already topped is therefore first saved as untopped, then topped and saved
                // again. Example: with plans A (topped) and B, and target B, A is untopped and
                // saved, then B is topped and saved.
                if (planId.equals(plan.getID())) {
                    plan.setIsTop(WordUtils.WORD_TOP);
                    plan.setModifyDate(DateTimeHelper.currentDateTime());
                    if (plan.getIsFinish() == WordUtils.WORD_FINISHED) {
                        int totalNum = plan.getWordCount();//获取总数
                        plan.setFinishDay(0);//重置学习天数
                        plan.setRemainNum(totalNum);//重置剩余单词数
                        plan.setIsFinish(WordUtils.WORD_NOT_FINISH);
                        plan.setModifyDate(DateTimeHelper.currentDateTime());
                        //学单词时，重置完成单词量数量
                        if (planType == WordUtils.TYPE_LEARN) {
                            // For learning plans only, restarting also resets the daily word count
                            // to the default constant.
                            plan.setEveryNum(WordUtils.EVERY_DAY_FINISH_DEFAULT_COUNT_15);
                        }
                        Properties.deletePlanRecord(userCode, planId);
                    }
                    Properties.updateStudyPlan(userCode, plan);
                }
            }
            // true is sent once the whole list has been processed, and onReset passes it to
            // setEmptyVisible.
            e.onNext(true);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onReset((Boolean) o);
            }

            public void onReset(Boolean isEmpty) {
                if (getView() != null) getView().setEmptyVisible(isEmpty);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().setEmptyVisible(false);
            }
        }, getActivity());
    }

}
