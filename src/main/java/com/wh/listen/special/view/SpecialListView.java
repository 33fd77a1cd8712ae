/*
 * Progress-aware view for one load cycle: start, then data of type T, an error message, or an
 * empty result.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface SpecialListView<T> extends ProgressView {

    void onLoadStart();

    void onDataLoaded(T type);

    void onErrorMessage(String msg);

    void showEmpty();
}
