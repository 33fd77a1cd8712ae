/*
 * Callback contract, extending ProgressView, that receives item info or an error message, with
 * hideLoading and loadUserInfo hooks.
 */
package com.gardavio.eng100.listentest.pro.special.contract;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;

public interface SpecialItemCallback extends ProgressView {

    void hideLoading();

    void loadUserInfo();

    void showItemInfo(SpecialItemInfo itemInfo);

    void showError(String message);

}
