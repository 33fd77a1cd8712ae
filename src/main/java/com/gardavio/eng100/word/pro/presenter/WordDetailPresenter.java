/*
 * Loads data for a word detail screen from the local SQLite store and hands it to a
 * GenericWordView. Each public load method passes a lambda to RxHelper.subscribeActivitySimple
 * that runs the query and emits its result through the emitter. It pairs the lambda with an
 * anonymous ProgressObserver that casts the emitted object and forwards it to the view only when
 * getView() is non-null. The methods keep no state of their own beyond the activity and view held
 * by ActivityPresenter, so they can be called in any order, and each call starts its own
 * subscription.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;
import com.gardavio.eng100.word.bean.WordDetailJson;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteQuery;
import com.gardavio.eng100.word.pro.view.GenericWordView;

import java.util.ArrayList;
import java.util.List;

public class WordDetailPresenter extends ActivityPresenter<GenericWordView<WordDetailJson, Word>> {

    public WordDetailPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Looks up the wh_word_detail row whose id matches wordID and parses its detail_json column
     * into a WordDetailJson, which is appended to the view with addItem. Only the first matching
     * row is used. When the query returns null or no rows, the emitter gets a NullPointerException
     * carrying the missing ID instead of a value. Query or parse failures are caught, printed and
     * sent to onError.
     */
    public void loadWordDetail(final int wordID) {
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    SQLiteQuery<WordDetail> query = new SQLiteQuery<>();
                    List<WordDetail> details = query.query(SQLite.wh_word_detail, "id=?", new String[]{wordID + ""});
                    if (details != null && details.size() > 0) {
                        /*反序列化转成WordDetailJson*/
                        WordDetailJson detailJson = JsonHelper.fromJson(details.get(0).getDetail_json(), WordDetailJson.class);
                        emitter.onNext(detailJson);
                    } else {
                        emitter.onError(new NullPointerException("没有查到WordID：" + wordID + "的单词"));
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }

        }, new ProgressObserver() {

            @Override
            public void onNext(Object o) {
                onDetail((WordDetailJson) o);
            }

            public void onDetail(WordDetailJson detailJson) {
                if (getView() != null) {
                    getView().addItem(detailJson);
                }
            }
        }, getActivity());
    }

    /**
     * Queries derivative words for the given word and keeps only rows whose word text, after
     * trimming, equals the trimmed input, so a row "run " matches the input " run" but "runner"
     * does not. When the query returns null or an empty list nothing is emitted before onComplete,
     * so addItems is not called; otherwise the filtered list, which may be empty, is passed to
     * addItems.
     */
    public void loadDerivativeWords(final String word) {

        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    List<Word> derivativeWords = new ArrayList<>();
                    List<Word> words = PlanSQLiteQuery.queryDerivativeWord(word);
                    if (words != null && words.size() > 0) {
                        for (Word derWord : words) {
                            String name = derWord.getWord();
                            // TextUtils.isEmpty skips null or empty names before trim is called,
                            // so a row without word text cannot throw here.
                            if (!TextUtils.isEmpty(name) && name.trim().equals(word.trim())) {
                                derivativeWords.add(derWord);
                            }
                        }

                        emitter.onNext(derivativeWords);
                    }

                    emitter.onComplete();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }

        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onDerivatives((List<Word>) o);
            }

            public void onDerivatives(List<Word> words) {
                if (getView() != null) {
                    getView().addItems(words);
                }
            }

        }, getActivity());
    }

    /**
     * Fetches a single Word by ID through PlanSQLiteQuery and passes it to the view's showItem;
     * whatever queryWord returns is emitted as is, and any exception it throws goes to onError.
     */
    public void loadWord(final int wordID) {
        RxHelper.subscribeActivitySimple(emitter -> {

                try {
                    Word w = PlanSQLiteQuery.queryWord(wordID);
                    emitter.onNext(w);
                    emitter.onComplete();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {

            @Override
            public void onNext(Object o) {
                onWord((Word) o);
            }

            public void onWord(Word word) {
                if (getView() != null) {
                    getView().showItem(word);
                }

            }

        }, getActivity());
    }

    /**
     * Derives a base form by removing an ending, testing each ending by comparing lastIndexOf with
     * the position the ending would take at the end of the word. The "s" test runs first, so a
     * word longer than one character that ends in "s" loses just that letter: "cats" becomes
     * "cat". A word not ending in "s" falls through to the later tests; for "played",
     * lastIndexOf("ed") is 4 and length minus 2 is 4, giving "play". Words matching no test,
     * including the single letter "s", come back unchanged.
     */
    private String stripPluralSuffix(String word) {
        String result = word;
        int index = word.lastIndexOf("s");
        if (word.length() > 1 && index == word.length() - 1) {

            // 去掉以s结尾的词干
            result = word.substring(0, index);
        } else {
            index = word.lastIndexOf("oes");
            if (word.length() > 3 && index == word.length() - 2) {
                //去掉以oes结尾的词干
                result = word.substring(0, ++index);
            } else {
                index = word.lastIndexOf("xes");
                if (word.length() > 3 && index == word.length() - 2) {
                    //去掉以xes结尾的词干
                    result = word.substring(0, ++index);
                } else {
                    index = word.lastIndexOf("ches");
                    if (word.length() > 4 && index == word.length() - 2) {
                        //去掉以ches结尾的词干
                        result = word.substring(0, index);
                    } else {
                        index = word.lastIndexOf("shes");
                        if (word.length() > 4 && index == word.length() - 2) {
                            //去掉以shes结尾的词干
                            result = word.substring(0, index);
                        } else {
                            index = word.lastIndexOf("ies");
                            if (word.length() > 3 && index == word.length() - 3) {
                                //去掉以ies结尾的词干
                                result = word.substring(0, index).concat("y");
                            } else {
                                index = word.lastIndexOf("ves");
                                if (word.length() > 3 && index == word.length() - 3) {
                                    //去掉以ves结尾的词干
                                    result = word.substring(0, index).concat("fe");
                                } else {
                                    index = word.lastIndexOf("ed");
                                    if (word.length() > 2 && index == word.length() - 2) {
                                        //去掉以ed结尾的词干
                                        result = word.substring(0, index);
                                    }
                                }
                            }

                        }
                    }
                }
            }

        }

        return result;
    }

	/*
     * 加载相同分词下的其他分词：
	*/

    public void loadOtherPartWords(final int wordID, final String partName) {

        RxHelper.subscribeActivitySimple(emitter -> {

                try {
                    List<Word> words = PlanSQLiteQuery.queryOtherWordPart(partName);
                    int index = -1;
                    for (int i = 0; i < words.size(); i++) {
                        index = words.get(i).getId() == wordID ? i : index;
                    }

                    if (index != -1) {
                        // index is a primitive int, so remove(int) drops the element at that
                        // position rather than searching for an equal object.
                        words.remove(index);
                    }

                    emitter.onNext(words);
                    emitter.onComplete();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onOtherPartWords((List<Word>) o);
            }

            public void onOtherPartWords(List<Word> list) {
                if (getView() != null) {
                    getView().removeItems(list);
                }
            }

        }, getActivity());
    }

    /**
     * Reads the book version from the user settings stored under ucode and looks up the sample
     * name of unitId in that version. Unlike the other loaders, the lookups are not wrapped in try
     * and no onComplete is emitted.
     */
    public void loadUnitSampleName(final String ucode, final int unitId){
        RxHelper.subscribeActivitySimple(emitter -> {
                    UserWordSettingsInfo info  = Properties.queryUserSettingsInfo(ucode);
                    int versionId = info.getBookVersion();
                    String sampleName = PlanSQLiteQuery.queryWordBookUnitSampleName(unitId, versionId);
                    emitter.onNext(sampleName);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onSampleName((String) o);
            }

            // The name goes first to the base ProgressObserver's onNext, then to the view's
            // showGenericError.
            public void onSampleName(String sampleName){
                super.onNext(sampleName);
                if(getView() != null){
                    getView().showGenericError(sampleName);
                }
            };

        }, getActivity());
    }

}
