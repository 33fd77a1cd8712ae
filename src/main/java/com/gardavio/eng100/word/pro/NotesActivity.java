/*
 * Lists the user's notes. After loading, WordRecordPresenter fetches them and showNote switches
 * the network layout between empty and normal, builds the adapter and fades in the hidden
 * container. Tapping a row opens the word's details. The adapter's action callback either opens
 * EditNotesActivity for the word or asks the presenter to delete the note, and setFavorite(true,
 * pos) removes that row. A sticky UpdateNotes event with actionType 1, as posted when
 * EditNotesActivity closes, reloads the whole list.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.FadeUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateNotes;
import com.gardavio.eng100.word.pro.adapter.NotesAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.WordRecordPresenter;
import com.gardavio.eng100.word.pro.view.WordSettingsView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 笔记界面
 */

public class NotesActivity extends BaseActivity implements WordSettingsView {

    private RecyclerView notesList;
    private WordRecordPresenter notesPresenter;
    private ConstraintLayout backButtonLayout;
    private TextView titleText;
    private NotesAdapter notesAdapter;
    /**
     * The latest loaded record; click handlers and setFavorite index into its notes list, so it
     * must hold the same list the adapter shows.
     */
    private NoteRecord noteRecord;
    private NetWorkLayout networkLayout;
    private RelativeLayout rootContainer;

    @Override
    protected void initViews() {
        rootContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        titleText = (TextView) findViewById(R.id.toolbarTitle);
        backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        notesList = findViewById(R.id.recyclerView);
        networkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        backButtonLayout.setOnClickListener(this);
        // Hidden until showNote fades it in.
        rootContainer.setAlpha(0f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        notesPresenter.loadNotes(cachedValue);
    }

    @Override
    protected void initEvents() {
        immersionBar.titleBar(R.id.toolbar).init();
        backButtonLayout.setVisibility(View.VISIBLE);
        titleText.setText("笔记");
        LinearLayoutManager linearManager = new LinearLayoutManager(context);
        linearManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearManager.setReverseLayout(false);
        notesList.setLayoutManager(linearManager);

    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void initPresenter() {
        notesPresenter = new WordRecordPresenter(this);
        attachPresenter(notesPresenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {

    }

    @Override
    public void setShowTranslation(boolean showTranslation) {

    }

    @Override
    public void showWordError(String message) {

    }

    @Override
    public void showNote(final NoteRecord noteRecord) {
        // Stored before the adapter is built so the listeners below and setFavorite read the same
        // list.
        NotesActivity.this.noteRecord = noteRecord;
        List<NoteRecord.NotesBean> notes = noteRecord.getNotes();
        // Only a non-null, empty list counts as empty; a null list goes to the normal branch.
        if (notes != null && notes.size() == 0) {
            networkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
            // An existing adapter is replaced with the empty list, clearing rows left from an
            // earlier load.
            if (notesAdapter != null) {
                notesAdapter = new NotesAdapter(notes);
                notesList.setAdapter(notesAdapter);
            }
            FadeUtils.fadeIn(rootContainer);
        } else {
            networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            notesAdapter = new NotesAdapter(notes);
            notesAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    // pos indexes the stored record's notes, the list the adapter was built from.
                    NoteRecord.NotesBean currNote = noteRecord.getNotes().get(pos);
                    int wordId = currNote.getWordId();
                    String word = currNote.getWord();
                    Intent intent = new Intent(context, WordDetailActivity.class);
                    intent.putExtra("wordid", wordId);
                    intent.putExtra("word", word);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }
            });
            notesAdapter.setOnClickActionListener(new PositionListener() {
                @Override
                public void onPositionChanged(int type, int pos) {
                    NoteRecord.NotesBean currNote = noteRecord.getNotes().get(pos);
                    // type 0 opens the editor and type 1 deletes; any other value is ignored.
                    if (type == 0) {
                        Intent intent = new Intent(context, EditNotesActivity.class);
                        // The editor gets the word id, not the note id, as its id extra.
                        intent.putExtra("id", currNote.getWordId());
                        intent.putExtra("from", 1);
                        startActivity(intent);
                    } else if (type == 1) {
                        // Passes the note's own id together with pos, so the result can be tied
                        // back to that row.
                        notesPresenter.deleteNote(cachedValue, currNote.getId(), pos);
                    }
                }
            });
            notesList.setAdapter(notesAdapter);
            FadeUtils.fadeIn(rootContainer);
        }
    }

    @Override
    public void showSettings(UserWordSettingsInfo settings) {

    }

    /**
     * Sticky with main-thread delivery, so an event posted while this screen was in the background
     * is still delivered once registered, and the reload runs on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateNotesEvent(UpdateNotes updateNotes) {
        // Only actionType 1 reloads, and it fetches the whole list again instead of patching the
        // edited row.
        if (updateNotes.actionType == 1) {
            notesPresenter.loadNotes(cachedValue);
        }
    }

    @Override
    public void showWordCount(int learnCount) {

    }

    @Override
    public void setFavorite(boolean toFavorite, int pos) {
        // On true the row at pos is removed from the stored list and the adapter is told about
        // that single removal, so no full reload happens; false leaves everything unchanged.
        if (toFavorite) {
            noteRecord.getNotes().remove(pos);
            notesAdapter.notifyItemRemoved(pos);
        }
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
