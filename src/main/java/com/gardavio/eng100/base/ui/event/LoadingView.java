/*
 * Defines the view callbacks for a loading state: show progress, hide progress, and report empty
 * data.
 */
package com.gardavio.eng100.base.ui.event;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * 加载状态视图：显示/隐藏进度，以及空数据提示
 */
public interface LoadingView extends MvpView{
    public void showProgress();
    public void hideProgress();
    public void emptyData();
}
