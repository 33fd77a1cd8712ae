/*
 * Edits the note for one id taken from the launching intent. After loading, WordRecordPresenter is
 * asked for the note content of that id. Text arriving in showWordError fills the box when it is
 * non-empty; an empty message makes WordSearchPresenter load the word, which is shown as the box's
 * hint through addItem. Saving sends the typed text to WordRecordPresenter, and setAutoPlay
 * receives the result, either leaving the screen or showing a failure message. Every exit posts a
 * sticky UpdateNotes(1) event, which NotesActivity answers by reloading its list.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateNotes;
import com.gardavio.eng100.word.pro.presenter.WordRecordPresenter;
import com.gardavio.eng100.word.pro.presenter.WordSearchPresenter;
import com.gardavio.eng100.word.pro.view.WordSettingsView;
import com.gardavio.eng100.word.pro.view.GenericWordView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑笔记界面
 */


public class EditNotesActivity extends BaseActivity implements WordSettingsView, GenericWordView {

    private ConstraintLayout backButtonLayout;
    private TextView titleText;
    /**
     * Read from the id extra, which NotesActivity fills with the word id; 0 when the extra is
     * missing.
     */
    private int noteId;
    private EditText noteEditText;
    private WordRecordPresenter notesPresenter;
    /**
     * notePresenter looks up words while notesPresenter reads and saves notes; both are attached
     * to this activity in initPresenter.
     */
    private WordSearchPresenter notePresenter;
    private Button promptButton;
    private int maxLength = 50;
    private int fromSource = 0;

    @Override
    protected void initViews() {
        backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        titleText = (TextView) findViewById(R.id.toolbarTitle);
        noteEditText = (EditText) findViewById(R.id.editNotes);
        promptButton = (Button) findViewById(R.id.btnPrompt);
        promptButton.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_notes;
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {
        // Requests the stored note for noteId, passing cachedValue from the base class.
        notesPresenter.loadNoteContent(cachedValue, noteId);
    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        if(intent != null){
            // Both extras fall back to 0 when absent.
            noteId = intent.getIntExtra("id", 0);
            fromSource = intent.getIntExtra("from", 0);
        }
        immersionBar.titleBar(R.id.toolbar).init();
        backButtonLayout.setVisibility(View.VISIBLE);
        titleText.setText("笔记");
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void initPresenter() {
        notePresenter = new WordSearchPresenter(this);
        notesPresenter = new WordRecordPresenter(this);
        attachPresenter(notePresenter, this);
        attachPresenter(notesPresenter, this);
    }

    /**
     * 单击方法
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (viewId == R.id.btnPrompt) {
            startLoading();
            // The loading indicator started here is stopped in setAutoPlay whether the save
            // succeeds or fails.
            notesPresenter.saveNote(noteId, noteEditText.getText().toString(), cachedValue);
        }
    }

    @Override
    public void onBackPressed() {
        if (noteEditText != null) {
            // The keyboard is hidden first so it does not stay open over the previous screen.
            KeyboardUtils.hideSoftInput(context, noteEditText);
        }
        // Sticky, so a subscriber that registers later still gets the latest event; actionType 1
        // makes NotesActivity reload. It is posted on every exit, saved or not.
        EventBus.getDefault().postSticky(new UpdateNotes(1));
        super.onBackPressed();
    }

    /**
     * 显示泛型列表
     *
     * @param wordList 泛型列表
     */
    @Override
    public void showItems(List wordList) {

    }

    /**
     * 将单词显示为输入提示
     */
    public void showWord(Word word) {
        String wordText = word.getWord();
        if (noteEditText != null) {
            noteEditText.setHint(wordText);
        }
    }

    /**
     * 添加新的泛型列表
     *
     * @param moreTypes 新的条目
     */
    @Override
    public void addItems(List moreTypes) {

    }

    /**
     * 移除指定列表的条目
     *
     * @param removeTypes 条目
     */
    @Override
    public void removeItems(List removeTypes) {

    }

    /**
     * 显示单词详细内容
     *
     * @param wordDetail 单词内容
     */
    public void showWordDetail(WordDetail wordDetail) {

    }

    /**
     * 保存笔记结果
     *
     * @param autoPlay true: 保存成功 false: 保存失败
     */
    @Override
    public void setAutoPlay(boolean autoPlay) {
        // Used as the save result: true stops loading and leaves through onBackPressed, which also
        // posts the refresh event; false stays on the screen with the typed text kept and shows a
        // failure message.
        if (autoPlay) {
            stopLoading();
            onBackPressed();
        } else {
            stopLoading();
            showMessage(null,"提交失败");
        }
    }

    @Override
    public void setShowTranslation(boolean showTranslation) {

    }

    @Override
    public void showWordError(String message){
        // A non-empty message becomes the note text; null or empty triggers a word lookup for
        // noteId instead, so the word can at least be shown as the hint.
        if(!TextUtils.isEmpty(message)){
            if (noteEditText != null) {
                noteEditText.setText(message);
            }
        }else {
            notePresenter.loadWordById(noteId);
        }
    }

    @Override
    public void showNote(NoteRecord noteRecord) {

    }

    @Override
    public void showSettings(UserWordSettingsInfo settings) {

    }

    @Override
    public void showGenericError(String error) {

    }

    @Override
    public void showItem(Object detail) {
        // Casts without checking, so callers must pass a WordDetail.
        showWordDetail((WordDetail) detail);
    }

    @Override
    public void addItem(Object item) {
        // Callers must pass a Word; its text becomes the input hint.
        showWord((Word) item);
    }

    @Override
    public void showWordCount(int learnCount) {

    }

    @Override
    public void setFavorite(boolean toFavorite, int pos) {

    }

    @Override
    public void showWords(List<Word> wordList) {

    }

    @Override
    public void setCollected(Boolean collected, int pos) {

    }

    @Override
    public void setShuffle(boolean isShuffle) {

    }

    @Override
    public void setKnown(boolean known, int pos) {

    }

    @Override
    public void showTests(List<WordTest> examList) {

    }

    @Override
    public void setMastered(Boolean master, int pos) {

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
    public void onRetry() {

    }
}
