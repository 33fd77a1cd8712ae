/*
 * Dictation-practice callbacks: each call shows one Word with its index, and settings arrive as
 * UserWordSettingsInfo. The result reports the failed indexes together with the current plan and
 * its record.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;

import java.util.List;

/**
 * 单词听写界面
 */

public interface WordPracticeView extends MvpView {
    void showPracticeWord(Word word);

    void showPracticeResult(List<Integer> failedIndexes, PlanInfo currentPlan, PlanRecord planRecord);

    void showPracticeSettings(UserWordSettingsInfo userSettings);

    void showPracticeIndex(int position);
}
