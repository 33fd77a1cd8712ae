/*
 * Callback contract for a homework list screen; each list result carries the int type of the load
 * it answers.
 */
package com.gardavio.eng100.listening.pro.homework.view;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.listening.bean.HomeworkBean;

import java.util.List;

public interface HomeworkView extends LoadingView {
    /**
     * get data success
     */
    void loadDataSuccess(int type, List<HomeworkBean.TableBean> list);

    /**
     * get data failure
     */
    void loadDataFailure(int type, String msg);

    /**
     * Cache loads report success or failure with no data and no type.
     */
    void loadCacheSuccess();

    void loadCacheFailure();
}
