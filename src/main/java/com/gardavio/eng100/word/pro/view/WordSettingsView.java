/*
 * Word and settings callbacks on top of ProgressView. The favorite, mastered, known and collected
 * flags each carry the list position they apply to. Translation, auto-play and shuffle are
 * view-wide switches. Word lists, counts, tests, settings and notes are pushed through separate
 * methods.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;

import java.util.List;

public interface WordSettingsView extends ProgressView {
    void setFavorite(boolean favorite, int position);

    /**
     * Mastered and collected take a boxed Boolean, so unlike the other flags a null can be passed.
     */
    void setMastered(Boolean isMastered, int position);

    void setKnown(boolean known, int position);

    void setShowTranslation(boolean show);

    void setAutoPlay(boolean autoPlay);

    void setShuffle(boolean shuffle);

    void setCollected(Boolean isCollected, int position);

    void showWordError(String message);

    void showWords(List<Word> words);

    void showWordCount(int count);

    void showTests(List<WordTest> tests);

    void showSettings(UserWordSettingsInfo settingsInfo);

    void showNote(NoteRecord noteRecord);
}
