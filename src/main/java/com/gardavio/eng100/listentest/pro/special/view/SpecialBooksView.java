/*
 * Callbacks for a screen that loads SpecialBookInfo, with separate success and failure signals for
 * fresh data and for cache.
 */
package com.gardavio.eng100.listentest.pro.special.view;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.listentest.bean.SpecialBookInfo;

public interface SpecialBooksView extends LoadingView {

    void loadDataSuccess(SpecialBookInfo bookData);

    void loadDataFailure(String msg);

    void loadCacheSuccess();

    void loadCacheFailure();
}
