package com.gardavio.eng100.base.mvp.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

import java.util.List;

/**
 * 加载数据视图接口
 *
 */
public interface LoadDataView<T> extends LoadingView {

    /**
     * 加载数据成功
     */
    void loadDataSuccess(List<T> dataList);

    /**
     * 加载数据失败
     */
    void loadDataFailure(String error);

    /**
     * 读缓存成功
     */
    void loadCacheSuccess();

    /**
     * 读缓存失败
     */
    void loadCacheFailure();

}
