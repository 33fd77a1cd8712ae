/*
 * Callbacks for a screen that loads SpecialItemInfo, with separate success and failure signals for
 * fresh data and for cache.
 */
package com.gardavio.eng100.listentest.pro.special.view;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;

public interface SpecialItemView extends LoadingView {

    void loadDataSuccess(SpecialItemInfo bean);

    void loadDataFailure(String msg);

    void loadCacheSuccess();

    void loadCacheFailure();
}
