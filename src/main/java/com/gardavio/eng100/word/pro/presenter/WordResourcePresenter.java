/*
 * Loads word-resource lists and shows them through the attached WordResourceView. The lists cover
 * category children from wh_word_forum, A–Z letter entries and special resources. Each method runs
 * its queries on a new thread, gives every entry a word count where it computes one, and returns
 * on the main thread through a ProgressObserver. The plan-aware loaders also mark an entry with
 * setPerform(true) when a study-plan record has the same category and resource ID. Only
 * loadCategoryList sends the view an empty list on failure, and the other loaders just print the
 * error.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteQuery;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.WordResourceView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词资源列表的数据加载
 */

public class WordResourcePresenter extends ActivityPresenter<WordResourceView> {


    public WordResourcePresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * When isReturnWordCount is false, the version argument is "0" and no word counts are filled
     * in.
     */
    public void loadCategoryList(final String userId, final String parentId,
                                 final boolean isReturnWordCount) {
        Observable.create(new ObservableOnSubscribe<List<WordResourceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordResourceInfo>> e) throws Exception {
                try {
                    String VersionID = isReturnWordCount ? String.valueOf(Properties.queryUserBookVersionSettings(userId)) : "0";
                    String where = "Cate=?" +
                            "and ParentID=?";
                    SQLiteQuery<WordResourceInfo> query = new SQLiteQuery<>();
                    // The two arguments are bound in order to the two placeholders of where, and
                    // results come back sorted by SortNum ascending.
                    List<WordResourceInfo> list = query.query(SQLite.wh_word_forum, null,
                            where, new String[]{parentId, VersionID}, null, null,
                            "SortNum asc", null);
                    if (isReturnWordCount) {
                        // Each entry costs one extra count query against wh_text_word, so a list
                        // of n entries runs n + 1 queries in all.
                        for (WordResourceInfo info : list) {
                            int Cate = info.getCate();
                            int ID = info.getID();
                            // 其他类别沿用上一次的查询条件
                            if (Cate == WordUtils.CATE_BOOK) {     //书
                                where = "BookID=?";
                            } else if (Cate == WordUtils.CATE_UNIT) {     //单元
                                where = "UnitID=?";
                            }
                            // The count is taken over WordID rows in wh_text_word that match the
                            // entry's own ID under whichever clause where holds at this point. It
                            // is then stored on the entry.
                            int count = query.queryCount(SQLite.wh_text_word,
                                    new String[]{"WordID"},
                                    where,
                                    new String[]{String.valueOf(ID)});
                            info.setWordCount(count);
                        }
                    }
                    e.onNext(list);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }
        }).
                subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ProgressObserver() {
                    @Override
                    public void onNext(Object o) {
                        showResult((List<WordResourceInfo>) o);
                    }

                    public void showResult(List<WordResourceInfo> result) {
                        if (getView() != null) {
                            getView().showResourceList(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are printed and the view gets an empty list.
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().showResourceList(new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * 加载资源列表数据：带下学习计划的
     */
    public void loadCategoryListWithPlan(final String userId, final int parentId, final int planID) {
        Observable.create(new ObservableOnSubscribe<List<WordResourceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordResourceInfo>> e) throws Exception {
                try {
                    // Unlike loadCategoryList, the version setting is always read and word counts
                    // are always computed. The int parentId is turned into a string for binding.
                    String VersionID = String.valueOf(Properties.queryUserBookVersionSettings(userId));
                    String where = "Cate=?" +
                            "and ParentID=?";
                    SQLiteQuery<WordResourceInfo> query = new SQLiteQuery<>();
                    List<WordResourceInfo> list = query.query(SQLite.wh_word_forum, null,
                            where, new String[]{String.valueOf(parentId), VersionID}, null, null,
                            "SortNum asc", null);
                    for (WordResourceInfo info : list) {
                        int Cate = info.getCate();
                        int ID = info.getID();
                        // 其他类别沿用上一次的查询条件
                        if (Cate == WordUtils.CATE_BOOK) {     //书
                            where = "BookID=?";
                        } else if (Cate == WordUtils.CATE_UNIT) {     //单元
                            where = "UnitID=?";
                        }
                        int count = query.queryCount(SQLite.wh_text_word,
                                new String[]{"WordID"},
                                where,
                                new String[]{String.valueOf(ID)});
                        info.setWordCount(count);
                    }

                    //判断是否在学习计划中:最多两层进行遍历
                    List<PlanInfo> planList = Properties.queryStudyPlan(userId, planID);
                    // An entry is flagged only when both category and ID match a plan record, so
                    // the same ID under another category stays unflagged. The flag is only ever
                    // set, never cleared, and the work is entries times plan records comparisons.
                    for (WordResourceInfo parentReceiveInfo : list) {
                        for (PlanInfo planInfo : planList) {
                            if (parentReceiveInfo.getCate() == planInfo.getCate())
                                if (parentReceiveInfo.getID() == planInfo.getResourceID()) {
                                    parentReceiveInfo.setPerform(true);
                                }
                        }
                    }


                    e.onNext(list);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }
        }).
                subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ProgressObserver() {

                    @Override
                    public void onNext(Object o) {
                        showResult((List<WordResourceInfo>) o);
                    }

                    public void showResult(List<WordResourceInfo> result) {
                        if (getView() != null) {
                            getView().showResourceList(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view receives nothing here, not even the empty list that
                        // loadCategoryList sends.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Builds a fixed index of 26 letter entries, with word counts and plan flags, and does not
     * read wh_word_forum.
     */
    public void loadLetterIndex(final String userId, final int planId) {
        Observable.create(new ObservableOnSubscribe<List<WordResourceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordResourceInfo>> e) throws Exception {
                try {
                    List<WordResourceInfo> infos = new ArrayList<>();
                    //判断是否在学习计划中:最多两层进行遍历
                    List<PlanInfo> planList = Properties.queryStudyPlan(userId, planId);
                    // Character codes 65 to 90 are 'A' to 'Z', so exactly 26 entries are produced
                    // in alphabetical order.
                    for (int i = 65; i < 91; i++) {
                        String name = String.valueOf((char) i);
                        WordResourceInfo info = new WordResourceInfo();
                        info.setParentName("字母");
                        info.setParentID(0);
                        info.setName(name);
                        // The resource ID comes from getResourceID on the letter, with category
                        // CATE_LETTER and parent ID 0. Plan records are matched against these
                        // values further down.
                        info.setID(WordUtils.getResourceID(name));
                        info.setCate(WordUtils.CATE_LETTER);
                        SQLiteQuery<WordResourceInfo> query = new SQLiteQuery<>();
                        // The SQL is built by concatenating the single lowercase letter into a
                        // LIKE prefix pattern, so "A" counts wh_word rows whose word starts with
                        // "a". This runs one count query per letter, 26 in all, each on a new
                        // SQLiteQuery.
                        int count = query.queryCount("select count(ID) from "
                                + SQLite.wh_word + " where word like" + " '" + name.toLowerCase() + "%'", null);
                        info.setWordCount(count);


                        // The same category-and-ID match as the other loaders; a letter already
                        // flagged stays flagged whatever later records hold.
                        for (PlanInfo planInfo : planList) {
                            if (info.getCate() == planInfo.getCate())
                                if (info.getID() == planInfo.getResourceID()) {
                                    info.setPerform(true);
                                }
                        }

                        // Entries are added in letter order, which is the order the view receives
                        // them.
                        infos.add(info);
                    }
                    e.onNext(infos);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }
        }).
                subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ProgressObserver() {

                    @Override
                    public void onNext(Object o) {
                        showResult((List<WordResourceInfo>) o);
                    }

                    public void showResult(List<WordResourceInfo> result) {
                        if (getView() != null) {
                            getView().showResourceList(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    public void loadSpecialResources(final String userId, final int planId) {
        Observable.create(new ObservableOnSubscribe<List<WordResourceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WordResourceInfo>> e) throws Exception {
                try {
                    // The list comes straight from PlanSQLiteQuery and no word counts are computed
                    // for it here, so its entries keep whatever counts that query gave them.
                    List<WordResourceInfo> infos = PlanSQLiteQuery.getSpecialResource();

                    //判断是否在学习计划中:最多两层进行遍历
                    List<PlanInfo> planList = Properties.queryStudyPlan(userId, planId);
                    // Only the plan flag is added to each special resource, using the same
                    // category-and-ID match.
                    for (WordResourceInfo info : infos) {
                        for (PlanInfo planInfo : planList) {
                            if (info.getCate() == planInfo.getCate())
                                if (info.getID() == planInfo.getResourceID()) {
                                    info.setPerform(true);
                                }
                        }
                    }

                    e.onNext(infos);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }
        }).
                subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ProgressObserver() {

                    @Override
                    public void onNext(Object o) {
                        showResult((List<WordResourceInfo>) o);
                    }

                    public void showResult(List<WordResourceInfo> result) {
                        if (getView() != null) {
                            getView().showResourceList(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, and the view receives no list.
                        e.printStackTrace();
                    }
                });
    }


}
