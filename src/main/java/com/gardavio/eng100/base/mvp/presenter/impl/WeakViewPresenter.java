package com.gardavio.eng100.base.mvp.presenter.impl;

import java.lang.ref.WeakReference;

import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * A Presenter that uses {@link WeakReference} to store a link to your View.
 *
 */
public abstract class WeakViewPresenter<V extends MvpView> implements Presenter<V> {

    /**
     * Null before attachView and after detachView. Even while set, the view may have been
     * collected, so get can return null.
     */
    private WeakReference<V> viewRef;

    /**
     * Set or attach the view to this presenter
     */
    public void attachView(V view) {
        // Rejects null up front, so a non-null viewRef always started out pointing at a real view.
        if (view == null) {
            throw new NullPointerException("view is null");
        }
        // Replaces any earlier reference; the old one is dropped without clear.
        viewRef = new WeakReference<V>(view);
    }

    /**
     * Will be called if the view has been destroyed.
     */
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
        }
        viewRef = null;
    }

    /**
     * Get the attached view. You should always call {@link #isViewAttached()} to check if the view
     * is attached to avoid {@link NullPointerException}.
     *
     * @return {@link MvpView} implementation previously passed in {@link #attachView(V)}
     */
    public V getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    /**
     * @return whether the Presenter View is currently attached to a View which
     * hasn't been destroyed
     * {@link #detachView()}.
     */
    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }
}
