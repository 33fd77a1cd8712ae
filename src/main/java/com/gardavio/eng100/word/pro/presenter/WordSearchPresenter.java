/*
 * Looks up words for a GenericWordView in three ways: prefix search, a list continuing from a
 * given word, and a single word by id. Each query runs through RxHelper.subscribeActivitySimple
 * with a ProgressObserver. Lists go to showItems and a single word goes to addItem, and only while
 * getView() is non-null.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteQuery;
import com.gardavio.eng100.word.pro.view.GenericWordView;

import java.util.List;

public class WordSearchPresenter extends ActivityPresenter<GenericWordView<Word, WordDetail>> {

    public WordSearchPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Delegates to searchByPrefix with no filter columns.
     */
    public void searchWords(String prefix) {
        searchByPrefix(prefix, null);
    }

    public void loadWordsFrom(final String word, final int offset) {
        // Paging from word with the given offset is left to SQLiteQuery.queryWordFrom, and the
        // resulting list is passed on unchanged.
        RxHelper.subscribeActivitySimple(emitter -> {
            try {
                emitter.onNext(new SQLiteQuery<Word>().queryWordFrom(word, offset));
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleList((List) o);
            }

            public void handleList(List<Word> list) {
                if (getView() != null) getView().showItems(list);
            }
        }, getActivity());
    }

    public void searchByPrefix(final String keyword, String[] filterCols) {
        RxHelper.subscribeActivitySimple(emitter -> {
            try {
                // Keywords that TextFormatUtils.isLetters accepts search the word column, and
                // others search the chinese column. For example, 'ab' becomes word like 'ab%'. The
                // keyword with its trailing '%' is bound as an argument, and results are ordered
                // by word.
                String selection = TextFormatUtils.isLetters(keyword) ? "word like ?" : "chinese like ?";
                emitter.onNext(new SQLiteQuery<Word>().query(SQLite.wh_word, null, selection, new String[]{keyword.concat("%")}, null, null, "word", null));
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleList((List) o);
            }

            public void handleList(List<Word> list) {
                if (getView() != null) getView().showItems(list);
            }
        }, getActivity());
    }

    public void loadWordById(final int id) {
        RxHelper.subscribeActivitySimple(emitter -> {
            try {
                List<Word> words = new SQLiteQuery<Word>().query(SQLite.wh_word, "id=?", new String[]{"" + id});
                // When no row matches, the emitter completes without onNext, so nothing is added
                // to the view.
                if (words != null && words.size() > 0) {
                    emitter.onNext(words.get(0));
                }
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                handleWord((Word) o);
            }

            public void handleWord(Word word) {
                if (getView() != null) getView().addItem(word);
            }
        }, getActivity());
    }

}
