/*
 * MVP view contract that receives a list of right-answer entries for an int ex, or an error
 * message.
 */
package com.gardavio.eng100.listentest.pro.special.contract;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.listentest.bean.SpecialRightAnswerInfo;

import java.util.List;

public interface SpecialAnswerView extends MvpView {
    void showRightAnswers(int ex, List<SpecialRightAnswerInfo> answers);

    void showError(String message);
}
