/*
 * Presenter base for a Service that holds it only through a weak reference and exposes it as a
 * Context. getContext returns null once the service is collected or after detachView clears the
 * reference; the title is a plain stored string.
 */
package com.gardavio.eng100.base.ui;

import android.app.Service;
import android.content.Context;

import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.lang.ref.WeakReference;

/**
 * description: ServiceBasePresenter
 */
public class ServicePresenter <V extends MvpView> extends WeakViewPresenter <V> {

    private WeakReference<Service> serviceRef;
    private String title;
    protected final String rootCode = "0000";
    protected final String otherCode = "6007";

    public ServicePresenter(Service service) {
        // Rejecting null here means getContext is null only after collection or detach.
        if(null == service) throw new NullPointerException("context is null");
        serviceRef = new WeakReference<>(service);
    }

    protected Context getContext() {
        return serviceRef != null ? serviceRef.get() : null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void detachView() {
        super.detachView();
        if(serviceRef != null) serviceRef.clear();
        serviceRef = null;
    }


}
