/*
 * Callbacks for choosing a plan: turn plan selection on or off, show the selected plan and
 * dictionary, and confirm a chosen PlanInfo.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.bean.PlanInfo;

public interface PlanSelectView extends MvpView {

    void setPlanSelectable(boolean selectable);

    void showSelectedPlan(PlanInfo planInfo);

    void showSelectedDictionary(DictionaryInfo dictionaryInfo);

    void confirmPlan(PlanInfo planInfo);
}
