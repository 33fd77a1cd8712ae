/*
 * Backs a study session's results. It loads a plan with its last record, builds lists of not-known
 * words with a collected mark, and folds a session's word ids and score into the user's statistic.
 * Each public method runs its work inside the emitter lambda passed to
 * RxHelper.subscribeActivitySimple. The loading methods pass their result to a StudyPlanView
 * callback only when getView() is not null, and the save methods report nothing to the view.
 * Whether a word is collected is read from the user's CollectWord string, either by searching it
 * for the id between '#' marks or by parsing it with WordUtils.toArrayList. Statistic updates go
 * through queryOrCreateStatistic, so the first save works on a new record.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.CollectWord;
import com.gardavio.eng100.word.bean.NotKnowWordInfo;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserStatistic;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteManager;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.StudyPlanView;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class PlanStudyPresenter extends ActivityPresenter<StudyPlanView> {
    public PlanStudyPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void loadPlanAndRecord(String userCode, String planID) {
        // A one-element array lets the lambda store the plan, because a captured local must stay
        // effectively final. It is filled before onNext, so onRecordLoaded can read the plan
        // together with the record.
        final PlanInfo[] plan = {null};
        RxHelper.subscribeActivitySimple(e -> {
            try {
                plan[0] = Properties.queryStudyPlan(userCode, planID);
                PlanRecord record = Properties.queryLastPlanRecord(userCode, planID);
                e.onNext(record);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onRecordLoaded((PlanRecord) o);
            }

            public void onRecordLoaded(PlanRecord record) {
                if (getView() != null) getView().showPlanRecord(plan[0], record);
            }
        }, getActivity());
    }

    /**
     * Rebuilds the not-known words of the plan's last record from the word table, marking each one
     * as collected or not.
     */
    public void loadNotKnowWords(String userCode, String planID) {
        RxHelper.subscribeActivitySimple(e -> {
            try {
                CollectWord record = Properties.queryCollectWord(userCode);
                // Stays an empty string when the user has no CollectWord, so no word gets marked
                // as collected.
                String collectinfo = "";
                if (record != null) {
                    collectinfo = record.getCollectWords();
                }
                List<NotKnowWordInfo> result = new ArrayList<>();
                PlanRecord precord = Properties.queryLastPlanRecord(userCode, planID);//上一次未认识单词
                // With no last record, or an empty not-known string, the empty result list is
                // sent.
                if (precord != null && !TextUtils.isEmpty(precord.getNotKnowWords())) {
                    //未认识的单词
                    List<Integer> notKnowList = WordUtils.toArrayList(precord.getNotKnowWords());
                    SQLiteManager manager = SQLiteManager.getManager(AndroidUtils.getAppContext());
                    SQLiteDatabase db = manager.getSqLiteDatabase();
                    for (Integer wordId : notKnowList) {
                        // Runs one query per word id and reads only the first row of each.
                        Cursor cs = db.rawQuery("select Word,PartOfSpeech,Chinese,EnPhoneticSymbol,UsPhoneticSymbol from " + SQLite.wh_word + " where id=?", new String[]{wordId + ""});
                        cs.moveToFirst();
                        String word = cs.getString(cs.getColumnIndex("Word"));
                        String partofspeech = cs.getString(cs.getColumnIndex("PartOfSpeech"));
                        String chinese = cs.getString(cs.getColumnIndex("Chinese"));
                        String enPhoneticSymbol = cs.getString(cs.getColumnIndex("EnPhoneticSymbol"));
                        String usaPhoneticSymbol = cs.getString(cs.getColumnIndex("UsPhoneticSymbol"));
                        // Each cursor is closed right after its row is read, before the next query
                        // opens another.
                        cs.close();
                        NotKnowWordInfo collect = new NotKnowWordInfo();
                        collect.setID(wordId);
                        collect.setWord(word);
                        collect.setPart_Of_Speech(partofspeech);
                        collect.setChinese(chinese);
                        collect.setEn_Phonetic_Symbol(enPhoneticSymbol);
                        collect.setUsa_Phonetic_Symbol(usaPhoneticSymbol);
                        // A word counts as collected only when the collect string holds its id
                        // between '#' marks. With "#5#12#", id 12 matches "#12#", while id 2 does
                        // not match "#2#".
                        if (!TextUtils.isEmpty(collectinfo) && collectinfo.contains("#" + wordId + "#")) {
                            collect.setCollect(true);
                        } else {
                            collect.setCollect(false);
                        }
                        result.add(collect);
                    }
                    db.close();
                }
                e.onNext(result);
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onNotKnowWordsLoaded((List<NotKnowWordInfo>) o);
            }

            public void onNotKnowWordsLoaded(List<NotKnowWordInfo> results) {
                if (getView() != null) getView().showNotKnowWords(results);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }, getActivity());
    }

    /**
     * Builds not-known entries from the test items that were answered wrongly, copying their word
     * fields without any database query.
     */
    public void convertTestToNotKnowWords(String userCode, List<WordTest> tests) {
        RxHelper.subscribeActivitySimple(e -> {
            CollectWord collect = Properties.queryCollectWord(userCode);
            String collectInfo = "";
            if (collect != null) {
                collectInfo = collect.getCollectWords();
            }

            List<Integer> collectWords = WordUtils.toArrayList(collectInfo);
            List<NotKnowWordInfo> informations = new ArrayList<>();
            for (WordTest test : tests) {
                int wordID = test.getWordID();
                if (!test.isCorrect()) {
                    NotKnowWordInfo info = new NotKnowWordInfo();
                    info.setID(test.getWordID());
                    info.setChinese(test.getChinese());
                    info.setWord(test.getWord());
                    info.setPart_Of_Speech(test.getPart_Of_Speech());
                    info.setEn_Phonetic_Symbol(test.getEn_Phonetic_Symbol());
                    info.setUsa_Phonetic_Symbol(test.getUsa_Phonetic_Symbol());
                    // The collected mark is set only on a match; otherwise the entry keeps
                    // NotKnowWordInfo's default.
                    if (collectWords.size() > 0 && collectWords.contains(wordID)) {
                        info.setCollect(true);
                    }
                    informations.add(info);
                }
            }
            e.onNext(informations);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onNotKnowWordsLoaded((List<NotKnowWordInfo>) o);
            }

            public void onNotKnowWordsLoaded(List<NotKnowWordInfo> results) {
                if (getView() != null) getView().showNotKnowWords(results);
            }
        }, getActivity());
    }

    /**
     * Merges the word ids of the plan's last record into the user's statistic with
     * WordUtils.addAllWord. For TYPE_LEARN, the record's word list goes into the study collection.
     * For TYPE_RECITE, its word list, mastered words and not-known words go into the recite,
     * master and not-known collections. Any other type only updates the modify date before the
     * statistic is stored.
     */
    public void saveStudyRecord(String userCode, String planId, int type) {
        RxHelper.subscribeActivitySimple(e -> {
            PlanRecord record = Properties.queryLastPlanRecord(userCode, planId);
            UserStatistic statistic = queryOrCreateStatistic(userCode);
            if (type == WordUtils.TYPE_LEARN) {
                String studyCollection = statistic.getStudyWordIdCollection();
                studyCollection = WordUtils.addAllWord(studyCollection, record.getWordList());
                statistic.setStudyWordIdCollection(studyCollection);
            } else if (type == WordUtils.TYPE_RECITE) {
                String reciteCollection = statistic.getReciteWordIDCollection();
                String masterCoection = statistic.getMasterWordIdCollecton();
                String notknowCollection = statistic.getNotKnowWordIDCollection();
                reciteCollection = WordUtils.addAllWord(reciteCollection, record.getWordList());
                statistic.setReciteWordIDCollection(reciteCollection);
                masterCoection = WordUtils.addAllWord(masterCoection, record.getMasterWords());
                statistic.setMasterWordIdCollecton(masterCoection);
                notknowCollection = WordUtils.addAllWord(notknowCollection, record.getNotKnowWords());
                statistic.setNotKnowWordIDCollection(notknowCollection);
            }
            statistic.setModifyDate(DateTimeHelper.currentDateTime());
            Properties.updateStatistic(userCode, statistic);
            e.onNext(true);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onSaved((Boolean) o);
            }

            // Nothing is shown after a save, so the emitted value is ignored.
            public void onSaved(Boolean saved) {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        }, getActivity());
    }

    /**
     * The user's stored statistic. On a user's first save, a new one is returned in which every id
     * collection starts from an empty string rather than null.
     */
    private static UserStatistic queryOrCreateStatistic(String userCode) {
        UserStatistic statistic = Properties.queryStatistic(userCode);
        if (statistic == null) {
            statistic = new UserStatistic();
            statistic.setUCode(userCode);
            statistic.setNotKnowWordIDCollection("");
            statistic.setMasterWordIdCollecton("");
            statistic.setStudyWordIdCollection("");
            statistic.setReciteWordIDCollection("");
        }
        return statistic;
    }

    /**
     * Adds score to the stored study score, which is a double, so repeated calls build up. For
     * example, 12.0 plus 5 stores 17.0.
     */
    public void addStudyScore(String userCode, int score) {
        RxHelper.subscribeActivitySimple(e -> {
            try {
                UserStatistic statistic = queryOrCreateStatistic(userCode);
                double orgScore = statistic.getStudyScore();
                statistic.setStudyScore(orgScore + score);
                Properties.updateStatistic(userCode, statistic);
                // An empty string is emitted only to complete the step; the observer adds no
                // handling of its own.
                e.onNext("");
            } catch (Exception ex) {
                ex.printStackTrace();
                e.onError(ex);
            }
        }, new ProgressObserver<String>() {
        }, getActivity());
    }
}
