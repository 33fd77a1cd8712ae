/*
 * Callbacks for a study-plan list screen: boolean toggles for loading, empty and refreshing
 * states, plus methods that show one plan or the whole list.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.PlanInfo;

import java.util.List;

/**
 * 学习计划列表界面
 */

public interface PlanListView extends MvpView {
    void setLoadingVisible(boolean visible);

    void setEmptyVisible(boolean visible);

    void setRefreshing(boolean refreshing);

    void showPlanItem(PlanInfo planInfo);

    void showPlanList(List<PlanInfo> planList);
}
