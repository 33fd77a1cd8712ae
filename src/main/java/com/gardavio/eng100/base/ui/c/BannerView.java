/*
 * Screen contract for the banner presenter: large and small banner lists, an error message and
 * content visibility, plus the loading calls from ProgressView.
 */
package com.gardavio.eng100.base.ui.c;

import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.ui.event.ProgressView;

import java.util.List;

public interface BannerView extends ProgressView {

    void showBannerError(String message);

    void showBanners(List<BannerInfo.TableBean> list);

    void showContent();

    void showSmallBanners(List<SmallBannerInfo.TableBean> list);

    void hideContent();
}
