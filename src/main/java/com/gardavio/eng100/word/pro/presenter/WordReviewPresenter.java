/*
 * Runs one query on the word table through RxHelper.subscribeActivitySimple, with no filter
 * arguments and sorted by the Word column, and hands the resulting list to the attached
 * WordReviewView. The emitter sends the result once and then completes. Any exception is printed
 * and passed on as an error, so ProgressObserver's own error handling applies.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteQuery;
import com.gardavio.eng100.word.pro.view.WordReviewView;

import java.util.List;

/**
 * Presenter that loads the full word table for the review list.
 */
public class WordReviewPresenter extends ActivityPresenter<WordReviewView> {

    public WordReviewPresenter(AppCompatActivity activity) {
        super(activity);
    }
    public void loadAllWords() {
        RxHelper.subscribeActivitySimple(emitter -> {
            try {
                // COLLATE NOCASE sorts words case-insensitively, so "apple" and "Apple" sit
                // together instead of all capitalised words coming first.
                emitter.onNext(new SQLiteQuery<Word>().query(SQLite.wh_word, null, null, null, null, null, "Word COLLATE NOCASE", null));
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                // The observer receives an untyped Object, so it is cast to a raw List and
                // forwarded; handleList assumes the items are Word objects.
                handleList((List) o);
            }

            public void handleList(List<Word> list) {
                // The view may have been detached by the time the query finishes, and in that case
                // the result is simply dropped.
                if (getView() != null) getView().showReviewWords(list);
            }
        }, getActivity());
    }
}
