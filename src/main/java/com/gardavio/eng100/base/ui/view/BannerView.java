/*
 * Callbacks the banner presenter drives: progress through LoadingView, parsed rows for each banner
 * kind, and one failure message shared by both kinds.
 */
package com.gardavio.eng100.base.ui.view;

import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.ui.event.LoadingView;

import java.util.List;

public interface BannerView extends LoadingView {
    void loadBannerSuccess(List<BannerInfo.TableBean> banners);

    void loadBannerCacheSuccess();

    void loadBannerFailure(String failureMessage);

    void loadBannerCacheFailure();

    void loadSmallBannerSuccess(List<SmallBannerInfo.TableBean> table);

}
