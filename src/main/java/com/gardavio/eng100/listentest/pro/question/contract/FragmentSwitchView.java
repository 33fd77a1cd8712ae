/*
 * View contract that lets a presenter hand over a fragment together with an integer position.
 */
package com.gardavio.eng100.listentest.pro.question.contract;

import androidx.fragment.app.Fragment;

import com.gardavio.eng100.base.mvp.view.MvpView;

public interface FragmentSwitchView extends MvpView {
    void addFragment(Fragment fragment, int indexPort);
}
