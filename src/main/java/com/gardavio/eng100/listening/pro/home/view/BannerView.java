/*
 * Callbacks a banner screen implements to receive full or small banner lists, a failure message,
 * or the outcome of loading cached banners.
 */
package com.gardavio.eng100.listening.pro.home.view;

import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.ui.event.LoadingView;

import java.util.List;

public interface BannerView extends LoadingView {

	/**
	 * 加载广告成功
	 */
	void loadBannerSuccess(List<BannerInfo.TableBean> table);

	/**
	 * Small banners arrive as their own bean type, separate from the main list.
	 */
	void loadSmallBannerSuccess(List<SmallBannerInfo.TableBean> table);

	/**
	 * 广告数据加载失败
	 */
	void loadBannerFailure(String msg);

	/**
	 * 加载缓存广告数据成功
	 */

	void loadBannerCacheSuccess();

	/**
	 * 加载缓存广告数据失败
	 */

	void loadBannerCacheFailure();
}
