/*
 * Generic loading view that receives a T data object, load failures and cache load outcomes.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

/**
 * 专项听力题型加载
 */

public interface ListenSpecialQuestionView<T> extends LoadingView {

    void loadDataSuccess(T tableBean);

    void loadDataFailure(String msg);

    void loadCacheSuccess();

    void loadCacheFailure();
}
