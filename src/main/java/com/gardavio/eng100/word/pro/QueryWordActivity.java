/*
 * Provides a word search screen. Text typed into the input field is sent to the search presenter
 * together with the user's book version, and the results replace the shared word list shown in a
 * vertical RecyclerView. When the field is empty, the list instead shows the stored search history
 * from Properties. Tapping a row records the word in that history and opens WordDetailActivity. A
 * row action asks the record presenter to remove the word from history, and setMastered with true
 * drops a row. On the first resume the keyboard is raised after a short delay.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.pro.adapter.WordQueryAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.WordRecordPresenter;
import com.gardavio.eng100.word.pro.presenter.WordSearchPresenter;
import com.gardavio.eng100.word.pro.view.GenericWordView;
import com.gardavio.eng100.word.pro.view.WordSettingsView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 单词查询
 */
public class QueryWordActivity extends BaseActivity implements WordSettingsView, GenericWordView {

    private WordSearchPresenter searchPresenter;
    private WordRecordPresenter removePresenter;
    /**
     * Created lazily by refreshAdapter from the words list; it stays null until the first results
     * or history arrive.
     */
    private WordQueryAdapter adapter;
    /**
     * Book version read from user settings in onLoadData and passed with every search query.
     */
    private int bookVersion;

    /**
     * Backing list for the adapter. All updates clear and refill this same instance, and later
     * refreshes only notify the adapter built from it.
     */
    private List<Word> words = new ArrayList<>();
    private EditText searchInput;
    private RecyclerView wordListView;
    /**
     * Raw text of the last non-empty input, used to skip repeat searches. It is reset to an empty
     * string when the field clears and to null on quit.
     */
    private String lastQuery;
    /**
     * Makes the delayed keyboard popup run only on the first onResume, not on every return to this
     * screen.
     */
    private boolean inputFocusRequested = false;

    @Override
    public void showTests(List<WordTest> tests) {
        // not used
    }

    @Override
    public void showSettings(UserWordSettingsInfo info) {
        // not used
    }

    @Override
    public void showNote(NoteRecord note) {
        // not used
    }

    @Override
    public void showWords(List words) {
        // not used
    }

    public void showWordDetail(WordDetail wordDetail) {
        // not used
    }

    @Override
    public void setAutoPlay(boolean ischecked) {
        // not used
    }

    @Override
    public void setShuffle(boolean ischecked) {
        // not used
    }

    @Override
    public void setShowTranslation(boolean ischecked) {
        // not used
    }

    @Override
    public void showWordCount(int num) {
        // not used
    }

    @Override
    public void removeItems(List items) {
        // not used
    }

    @Override
    public void addItems(List items) {
        // not used
    }

    @Override
    public void setKnown(boolean ischecked, int num) {
        // not used
    }

    /**
     * Drops the row at index num when ischecked is true, so num 2 removes the third word and
     * animates its removal. When ischecked is false or there is no adapter yet, the list is left
     * unchanged.
     */
    @Override
    public void setMastered(Boolean ischecked, int num) {
        if (adapter != null && ischecked) {
            words.remove(num);
            adapter.notifyItemRemoved(num);
        }
    }

    @Override
    public void setFavorite(boolean ischecked, int num) {
        // not used
    }

    @Override
    public void setCollected(Boolean ischecked, int num) {
        // not used
    }

    @Override
    public void showWordError(String error) {
        // not used
    }

    /**
     * Forwards to showWord, whose body is empty, so this has no visible effect.
     */
    @Override
    public void addItem(Object word) {
        showWord((Word) word);
    }

    @Override
    public void showItem(Object datas) {
        showWordDetail((WordDetail) datas);
    }

    @Override
    public void showGenericError(String genericOperation) {
        // not used
    }

    @Override
    public void onRetry() {
        // not used
    }

    /**
     * Replaces the whole list with the presenter's results, then creates or refreshes the adapter.
     */
    @Override
    public void showItems(List datas) {
        words.clear();
        words.addAll(datas);
        refreshAdapter();
    }

    /**
     * Two presenters share this view: one runs searches, and the other removes history entries.
     */
    @Override
    protected void onInitPresenter() {
        searchPresenter = new WordSearchPresenter(this);
        attachPresenter(searchPresenter, this);

        removePresenter = new WordRecordPresenter(this);
        attachPresenter(removePresenter, this);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void initViews() {
        searchInput = (EditText) findViewById(R.id.editLikeWord);
        Button btnQueryQuit = (Button) findViewById(R.id.btnQueryQuit);

        wordListView = (RecyclerView) findViewById(R.id.wordListView);

        btnQueryQuit.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text searches only when the raw text differs from lastQuery. Typing
                // "appl" then "apple" searches twice, while a repeated event with identical text
                // is skipped; the query sent is trimmed.
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    if (!editable.toString().equals(lastQuery)) {
                        searchPresenter.loadWordsFrom(editable.toString().trim(), bookVersion);
                    }
                    lastQuery = editable.toString();
                } else {
                    // For an empty field, forget the last query and blank the list, then refill it
                    // with search history if any is stored.
                    lastQuery = "";
                    words.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    loadUserInfo();
                }
            }
        });
    }

    @Override
    protected void onLoadData() {
        // Reads the cached user settings; the book version taken from them scopes later searches.
        UserWordSettingsInfo settingsInfo = Properties.queryUserSettingsInfo(cachedValue);
        bookVersion = settingsInfo.getBookVersion();
    }

    @Override
    protected void onLoadComplete() {
        loadUserInfo();
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.llLikeWord).init();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        wordListView.setLayoutManager(layoutManager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_query_word;
    }

    /**
     * Loads stored search history. A null or empty result leaves the current list as it is, so a
     * list that was just cleared stays blank.
     */
    private void loadUserInfo() {
        List<Word> list = Properties.querySearchWord(cachedValue);
        if (list != null && list.size() > 0) {
            words.clear();
            words.addAll(list);
            refreshAdapter();
        }
    }

    /**
     * The adapter and its two listeners are set up only on the first call; later calls just notify
     * a data change.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new WordQueryAdapter(words);
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Hides the keyboard and records the tapped word in search history. It then
                    // opens the detail screen with the word's id, text, part of speech, Chinese
                    // meaning and both phonetic symbols.
                    KeyboardUtils.hideSoftInput(context, searchInput);
                    Word word = words.get(position);
                    // 保存查询过的单词
                    Properties.insertSearchWord(cachedValue, word);
                    // 跳转到详情页面
                    Intent i = new Intent(QueryWordActivity.this, WordDetailActivity.class);
                    i.putExtra("wordid", word.getId());
                    i.putExtra("word", word.getWord());
                    i.putExtra("partOfSpeech", word.getPart_Of_Speech());
                    i.putExtra("chinese", word.getChinese());
                    i.putExtra("enPhoneticSymbol", word.getEn_Phonetic_Symbol());
                    i.putExtra("usPhoneticSymbol", word.getUsa_Phonetic_Symbol());
                    startActivity(i);
                }
            });

            adapter.setOnClickActionListener(new PositionListener() {
                @Override
                public void onPositionChanged(int actionType, int position) {
                    // Passes the word's id and its row position to the record presenter to remove
                    // it from search history.
                    Word word = words.get(position);
                    removePresenter.removeSearchWord(cachedValue, word.getId(), position);
                }
            });

            wordListView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Quit hides the keyboard and clears the query state and the list before leaving.
        if (v.getId() == R.id.btnQueryQuit) { // 退出
            KeyboardUtils.hideSoftInput(context, searchInput);
            lastQuery = null;
            words.clear();
            onBackPressed();
        }
    }

    public void showWord(Word word) {
        // not used
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    protected void onDestroy() {
        // Clears and releases the list before the base class teardown runs.
        words.clear();
        words = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only on the first resume, waits 500 ms, then switches the field to a text input type and
        // shows the keyboard for it.
        if (!inputFocusRequested) {
            inputFocusRequested = true;
            if (searchInput != null) {
                // 延迟显示输入法
                AndroidUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        KeyboardUtils.showSoftInput(context, searchInput);
                    }
                }, 500L); // 延迟500ms
            }
        }
    }
}
