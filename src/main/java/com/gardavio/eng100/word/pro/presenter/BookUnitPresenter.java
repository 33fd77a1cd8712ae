/*
 * Backs a book's units screen. Each public method runs one database or plan-store task inside the
 * emitter lambda passed to RxHelper.subscribeActivitySimple, and an anonymous ProgressObserver
 * passes the emitted value to one PlanWordListView callback. Units come from the wh_word_forum
 * table under a parent id, the book name and word count come from PlanSQLiteQuery, and study plans
 * come from Properties. Two methods look for a stored plan that matches a unit's resource id and
 * plan type, mark it topped and store it, and build a new plan only when none matches. The
 * presenter keeps no fields of its own, and every callback checks getView() for null before using
 * it.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteQuery;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.PlanWordListView;

import java.util.List;

public class BookUnitPresenter extends ActivityPresenter<PlanWordListView> {

    public BookUnitPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void loadBookUnits(int parentId) {
        RxHelper.subscribeActivitySimple(e -> {
            try {
                SQLiteQuery manager = new SQLiteQuery();
                // Selects the rows of wh_word_forum whose ParentID equals parentId, sorted by
                // SortNum ascending. The id is turned into a string because the selection
                // arguments are a String array.
                List<WordResourceInfo> result = manager.query(SQLite.wh_word_forum,
                        null, "ParentID=?", new String[]{parentId + ""}, null, null, "SortNum asc", null);
                e.onNext(result);
            } catch (Exception ex) {
                // Any failure is printed and sent to onError, so no list reaches the view through
                // onNext.
                ex.printStackTrace();
                e.onError(ex);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                // The cast holds because the emitter above only ever sends the query's result
                // list.
                onUnitsLoaded((List<WordResourceInfo>) o);
            }

            public void onUnitsLoaded(List<WordResourceInfo> unitList) {
                if (getView() != null) getView().showResources(unitList);
            }
        }, getActivity());
    }

    public void loadBookParentName(int bookId) {
        RxHelper.subscribeActivitySimple(e -> {
            try {
                String bookName = PlanSQLiteQuery.queryBookParentName(bookId);
                e.onNext(bookName);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onParentName((String) o);
            }

            public void onParentName(String name) {
                // The loaded name is handed to the view through its showPlanError callback.
                if (getView() != null) getView().showPlanError(name);
            }
        }, getActivity());
    }

    public void loadBookWordCount(int bookId) {
        RxHelper.subscribeActivitySimple(e -> {
            try {
                int wordCount = PlanSQLiteQuery.queryBookWordCount(bookId);
                e.onNext(wordCount);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onWordCount((Integer) o);
            }

            public void onWordCount(Integer wordCount) {
                if (getView() != null) getView().showProgress(wordCount);
            }
        }, getActivity());
    }

    /**
     * Emits the index, within units, of the unit that the user's topped plan for this book points
     * to. Index 0 is the fallback when no such plan or unit is found.
     */
    public void findUnitPosition(String userCode, int planType, int bookID, List<WordResourceInfo> units) {
        RxHelper.subscribeActivitySimple(e -> {
            try {
                List<PlanInfo> plans = Properties.queryStudyPlan(userCode, planType);
                for (PlanInfo plan : plans) {
                    int parentID = plan.getParentID();
                    int isToped = plan.getIsTop();//是否为置顶
                    // A plan counts only when it belongs to bookID and its top flag is 1. For
                    // example, with unit IDs [11, 12, 13] and a topped plan for this book whose
                    // resource id is 12, index 1 is emitted.
                    if (parentID == bookID && isToped == 1) {
                        for (int i = 0; i < units.size(); i++) {
                            WordResourceInfo info = units.get(i);
                            if (plan.getResourceID() == info.getID()) {
                                e.onNext(i);
                                // Returning here leaves the lambda, so the fallback 0 below is not
                                // also emitted.
                                return;
                            }
                        }
                    }
                }
                e.onNext(0);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onPosition((Integer) o);
            }

            public void onPosition(Integer position) {
                super.onNext(position);
                if (getView() != null) getView().showWordIndex(position);
            }
        }, getActivity());
    }

    /**
     * Tops the stored plan for resourceId and planType, or builds one with
     * PlanSQLiteQuery.createBookUnitPlan when none exists. The result is stored and then sent to
     * the view's updatePlan.
     */
    public void createOrTopUnitPlan(String userCode, int resourceId, int planType) {
        RxHelper.subscribeActivitySimple(e -> {
            try {
                List<PlanInfo> plans = Properties.queryStudyPlan(userCode, planType);
                boolean candone = false;
                PlanInfo planInfo = null;
                if (plans != null && plans.size() > 0) {
                    for (PlanInfo plan : plans) {
                        // The list was fetched with planType, but each entry's type is checked
                        // again. Only an entry that matches both the type and the resource id
                        // counts.
                        if (planType != plan.getType()) {
                            continue;
                        } else if (plan.getResourceID() != resourceId) {
                            continue;
                        } else {
                            //no need create plan
                            candone = true;
                            planInfo = plan;
                            // Only the first match is topped and saved; break stops the search, so
                            // any later match is left as it is.
                            planInfo.setIsTop(WordUtils.WORD_TOP);
                            Properties.updateOrInsertStudyPlan(userCode, planInfo);
                            break;
                        }
                    }
                }
                if (!candone) {
                    // A new plan is built and stored only when no stored plan matched.
                    planInfo = PlanSQLiteQuery.createBookUnitPlan(userCode, resourceId, planType);
                    Properties.updateOrInsertStudyPlan(userCode, planInfo);
                }
                e.onNext(planInfo);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onPlanCreated((PlanInfo) o);
            }

            public void onPlanCreated(PlanInfo plan) {
                super.onNext(plan);
                if (getView() != null) getView().updatePlan(plan);
            }
        }, getActivity());
    }

    /**
     * Always builds a default unit plan for bookId first, because its resource id is what the
     * stored plans are compared against. If a stored plan of the same type already has that
     * resource id, the stored plan is topped, saved and sent instead, and the freshly built one is
     * dropped.
     */
    public void createDefaultUnitPlan(String userCode, int bookId, int planType) {
        RxHelper.subscribeActivitySimple(e -> {
            try {
                PlanInfo planInfo = PlanSQLiteQuery.createBookDefaultUnitPlan(userCode, bookId, planType);
                int resourceId = planInfo.getResourceID();
                List<PlanInfo> plans = Properties.queryStudyPlan(userCode, planType);
                boolean candone = false;
                if (plans != null && plans.size() > 0) {
                    for (PlanInfo plan : plans) {
                        if (planType != plan.getType()) {
                            continue;
                        } else if (plan.getResourceID() != resourceId) {
                            continue;
                        } else {
                            //no need create plan
                            candone = true;
                            planInfo = plan;
                            planInfo.setIsTop(WordUtils.WORD_TOP);
                            Properties.updateOrInsertStudyPlan(userCode, planInfo);
                            break;
                        }
                    }
                }
                if (!candone) {
                    // Reached only with the freshly built default plan, which is stored as it was
                    // created.
                    Properties.updateOrInsertStudyPlan(userCode, planInfo);
                }
                e.onNext(planInfo);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onDefaultPlanCreated((PlanInfo) o);
            }

            public void onDefaultPlanCreated(PlanInfo planInfo) {
                if (getView() != null) getView().showPlan(planInfo);
            }
        }, getActivity());
    }
}
