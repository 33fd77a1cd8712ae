/*
 * Callback contract, extending ProgressView, that receives book info or an error message, with
 * hideLoading and loadUserInfo hooks.
 */
package com.gardavio.eng100.listentest.pro.special.contract;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.listentest.bean.SpecialBookInfo;

public interface SpecialBookCallback extends ProgressView {

    void hideLoading();

    void loadUserInfo();

    void showError(String message);

    void showBookInfo(SpecialBookInfo bookInfo);
}
