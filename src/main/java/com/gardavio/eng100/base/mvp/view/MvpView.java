package com.gardavio.eng100.base.mvp.view;

/**
 * Marker interface for all MVP views.
 */
public interface MvpView {

}
