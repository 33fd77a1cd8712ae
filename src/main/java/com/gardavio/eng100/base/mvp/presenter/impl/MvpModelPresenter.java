package com.gardavio.eng100.base.mvp.presenter.impl;

import com.gardavio.eng100.base.mvp.model.MvpModel;
import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * Presenter详细逻辑处理
 *
 */
public abstract class MvpModelPresenter<V extends MvpView, M extends MvpModel> extends MvpViewPresenter<V> {

    /**
     * 依附一个Model
     *
     * @param model
     */
    public abstract void attachModel(M model);

    /**
     * 解除一个Model依附
     */
    public abstract void detachModel();

    /**
     * 获得当前Model
     *
     * @return M
     */
    public abstract M getModel();

    /**
     * 判断是否依附了一个M
     *
     * @return
     */
    public abstract boolean isAttachModel();
}
