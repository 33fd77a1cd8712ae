/*
 * Callbacks for SpecialTestPresenter: loadResult receives answer JSON, and getResult receives a
 * correct count with the answer list.
 */
package com.gardavio.eng100.listentest.pro.special.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.listentest.bean.SpecialRightAnswerInfo;

import java.util.List;

public interface SpecialTestView extends MvpView {

    void loadResult(String result);

    void getResult(int rightCount, List<SpecialRightAnswerInfo> specialTestBean);

}
