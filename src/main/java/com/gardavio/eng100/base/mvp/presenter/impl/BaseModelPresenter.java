package com.gardavio.eng100.base.mvp.presenter.impl;

import com.gardavio.eng100.base.mvp.model.BaseModel;
import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * Adds a model type M on top of the weak view reference. Storing the model and deciding readiness
 * are left to subclasses.
 */
public abstract class BaseModelPresenter<V extends MvpView, M extends BaseModel> extends WeakViewPresenter<V> {

    /**
     * bind a model to this presenter
     */
    public abstract void bindModel(M model);

    /**
     * @return the model which is bound to this presenter
     */
    public abstract M getModel();

    /**
     * initialize the presenter data
     */
    public abstract void loadData();

    /**
     * @return is the presenter have valid and bound data model
     */
    public abstract boolean isModelReady();
}
