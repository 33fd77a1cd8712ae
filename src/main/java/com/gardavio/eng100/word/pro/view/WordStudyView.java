/*
 * Word-study callbacks: each call shows one Word with its index, percent progress and count, and
 * study input can be enabled or disabled. The result splits positions into known and not-known
 * index lists and passes the current plan with its record.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;

import java.util.List;

/**
 * 单词学习界面
 */

public interface WordStudyView extends MvpView {
    void showStudyWord(Word word);

    void showStudyResult(List<Integer> knownIndexes, List<Integer> notKnownIndexes, PlanInfo currentPlan, PlanRecord planRecord);

    void showStudySettings(UserWordSettingsInfo userSettings);

    void showStudyIndex(int position);

    void showStudyProgress(int percent);

    void setStudyEnabled(boolean enabled);

    /**
     * 显示学习数量
     *
     * @param count
     */
    void showStudyCount(int count);
}
