/*
 * Callbacks for a plan's word list: show or update a PlanInfo, list its WordResourceInfo
 * resources, show a word index or a percent progress, or show an error.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import java.util.List;

public interface PlanWordListView extends MvpView {

    void showPlanError(String message);

    void showPlan(PlanInfo planInfo);

    void showResources(List<WordResourceInfo> resources);

    void showWordIndex(int position);

    void showProgress(int percent);

    void updatePlan(PlanInfo planInfo);
}
