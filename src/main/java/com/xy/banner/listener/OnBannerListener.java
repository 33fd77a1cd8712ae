package com.xy.banner.listener;

/**
 * Click on a banner page; position indexes the list given to setImages.
 */
public interface OnBannerListener {
    void onBannerClick(int position);
}
