/*
 * Callback asking the view to remove a fragment, passed together with an int type.
 */
package com.gardavio.eng100.listentest.pro.question.view;

import androidx.fragment.app.Fragment;

import com.gardavio.eng100.base.mvp.view.MvpView;

public interface StatisticalQuestionView extends MvpView {
    void removeFragment(Fragment fragment, int type);
}
