/*
 * Callbacks for a paged list; the int type tells which request a result, error or network report
 * belongs to.
 */
package com.gardavio.eng100.listening.pro.resource;

import com.gardavio.eng100.base.ui.event.ProgressView;

import java.util.List;

public interface ResourceListView<T> extends ProgressView {

    void onError(int type, String error);

    void onDataLoaded(int resultType, List<T> dataList);

    void showNoNetwork(int type);

    void onRequestDone(int type);

}
