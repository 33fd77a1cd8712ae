/*
 * Marker view contract that adds no methods beyond the base MvpView.
 */
package com.gardavio.eng100.listentest.pro.question.contract;

import com.gardavio.eng100.base.mvp.view.MvpView;

public interface BlankQuestionView extends MvpView {
}
