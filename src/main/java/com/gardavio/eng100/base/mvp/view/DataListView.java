/*
 * View contract for a screen that shows a list of T, plus message, user-info and list-loading
 * callbacks on top of ProgressView.
 */
package com.gardavio.eng100.base.mvp.view;

import java.util.List;

import com.gardavio.eng100.base.ui.event.ProgressView;

/**
 * DataListView
 */
public interface DataListView<T> extends ProgressView {

    void showData(List<T> listData);

    void loadUserInfo();

    void showMessage(String msg);

    void  hideListLoading();
}
