/*
 * Loads words from the local SQLite tables for one of four list categories and shows them in a
 * WordCollectView. loadWords picks a query by category inside an emitter passed to
 * RxHelper.subscribeActivitySimple, and the ProgressObserver hands the emitted list to
 * showCollectedWords while the view is attached.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteQuery;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.WordCollectView;

import java.util.List;

public class WordListPresenter extends ActivityPresenter<WordCollectView> {

    public WordListPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void loadWords(String userId, int category, int id) {
        // A category matching none of the four branches emits nothing, so the view is never
        // updated.
        RxHelper.subscribeActivitySimple(emitter -> {
            if (category == WordUtils.CATE_BOOK) {
                // Book lists read wh_text_word rows whose BookID equals id, in SortNum order.
                emitter.onNext(new SQLiteQuery<Word>().query(SQLite.wh_text_word, null, "BookID=?", new String[]{String.valueOf(id)}, null, null, "SortNum", null));
            } else if (category == WordUtils.CATE_UNIT) {
                // Unit lists join each wh_text_word link to its wh_word row, keeping the unit's
                // sortnum order; with a left join, a link whose word row is missing still yields a
                // row with null word columns.
                String w = "select wt.wordid,w.ID,w.word,w.Chinese,w.PartOfSpeech,w.EnAudioFile,w.EnPhoneticSymbol,w.IsPoint,w.LvFrequency,w.OutPoint,w.UsAudioFile,w.UsPhoneticSymbol,w.LvRead,w.LvSpeak,w.LvWrite,w.Rate,w.ReplaceID,w.Version from"
                        + " " + SQLite.wh_text_word + " as wt left join " + SQLite.wh_word + " as w on wt.wordid=w.ID "
                        + " where wt.unitid=? order by wt.sortnum asc";
                emitter.onNext(new SQLiteQuery<Word>().rawQuery(SQLite.wh_word, w, new String[]{String.valueOf(id)}));
            } else if (category == WordUtils.CATE_LETTER) {
                // For letters, id selects letters through WordUtils.getLetters, and the user's
                // book version is the ParentID whose books supply the word IDs.
                int versionId = Properties.queryUserBookVersionSettings(userId);
                String letters = WordUtils.getLetters(id);
                // Matches words starting with the lowercased letters, sorted ignoring case.
                String sql = "select * from " + SQLite.wh_word + " where ID in (select WordID from " + SQLite.wh_text_word + " where " +
                        "BookID in (select id from " + SQLite.wh_word_forum + " where ParentID=?)) and Word like '" + letters.toLowerCase() + "%' order by Word COLLATE NOCASE";
                emitter.onNext(new SQLiteQuery<Word>().rawQuery(SQLite.wh_word, sql, new String[]{String.valueOf(versionId)}));
            } else if (category == WordUtils.CATE_SPECIAL) {
                emitter.onNext(PlanSQLiteQuery.querySpecialWords(id));
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                // The emitted value is cast to a raw List, so every branch must emit a list of
                // Word.
                showWords((List) o);
            }

            public void showWords(List<Word> ws) {
                if (getView() != null) {
                    getView().showCollectedWords(ws);
                }
            }
        }, getActivity());
    }
}
