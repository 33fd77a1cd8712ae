package com.xy.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Creates the view of one banner page and shows one item of the banner's list in it.
 */
public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    /**
     * @return the page view, or null for a plain ImageView
     */
    T createImageView(Context context);
}
