/*
 * Word-test callbacks: a WordTest and its current Word are shown with an index and settings, and
 * test input can be enabled. The result is a list of failed indexes.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;

import java.util.List;

public interface WordTestView  extends MvpView {
    void showTest(WordTest test);

    void showTestResult(List<Integer> failedIndexes);

    void setTestEnabled(boolean enabled);

    void loadUserInfo();

    void showTestIndex(int position);

    void showTestWord(Word currentWord);

    void showTestSettings(UserWordSettingsInfo userSettings);
}
