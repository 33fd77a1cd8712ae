/*
 * Callbacks for loaded question text with or without a title, per-question review results keyed by
 * question index, submission outcomes and an empty-data case.
 */
package com.wh.listen.talk.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.Map;

public interface QuestionPagerTextView extends MvpView {

    void loadDataSuccess(String title, String data);

    void loadDataSuccess(String data);

    void loadDataFailure(String info);

    void onReviewSuccess(int questionIndex,String answerPath, String wavName, Map<String, String> info);

    void onReviewFailure(int questionIndex,String info);

    void submitSuccess(String title);

    void submitFailure(String info);

    void emptyData();
}
