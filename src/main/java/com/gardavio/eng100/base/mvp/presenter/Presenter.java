package com.gardavio.eng100.base.mvp.presenter;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * the base Presenter interface for all Presenters, it set the rule for attach(绑定) and detach(解除) view
 *
 */
public interface Presenter <V extends MvpView>{

    /**
     * Set or attach the view to this presenter
     */
    void attachView(V view);

    /**
     * Will be called if the view has been destroyed.
     */
    void detachView();

    /**
     * Get the attached view. You should always call {@link #isViewAttached()} to check if the view
     * is attached to avoid {@link NullPointerException}.
     *
     * @return {@link MvpView} implementation previously passed in {@link #attachView(V)}
     */
    public V getView();

    /**
     * @return whether the Presenter View is currently attached to a View which
     * hasn't been destroyed
     * {@link #detachView()}.
     */
    boolean isViewAttached();

}
