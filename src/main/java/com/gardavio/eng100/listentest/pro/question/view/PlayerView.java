/*
 * Empty view contract for a player screen; it adds nothing to MvpView.
 */
package com.gardavio.eng100.listentest.pro.question.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

public interface PlayerView extends MvpView {
}
