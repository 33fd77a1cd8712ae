/*
 * Callbacks for a study-plan summary screen: it receives a plan together with its PlanRecord, and
 * separately the list of NotKnowWordInfo entries.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.NotKnowWordInfo;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;

import java.util.List;

public interface StudyPlanView extends MvpView {

    void showPlanRecord(PlanInfo planInfo, PlanRecord planRecord);

    void showNotKnowWords(List<NotKnowWordInfo> notKnownWords);
}
