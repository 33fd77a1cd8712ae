/*
 * Empty view contract that adds nothing to the base MvpView.
 */
package com.gardavio.eng100.listentest.pro.question.contract;

import com.gardavio.eng100.base.mvp.view.MvpView;

public interface ResultPageView extends MvpView {
}
