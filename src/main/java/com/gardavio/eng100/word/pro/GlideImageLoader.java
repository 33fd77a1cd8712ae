/*
 * Adapts Glide to the banner library's image-loader interface: displayImage treats path as a URL
 * string and loads it into the given ImageView without animation or transformation, fitted to
 * center, caching decoded resources on disk.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.xy.banner.loader.ImageLoaderInterface;

class GlideImageLoader implements ImageLoaderInterface {
    @Override
    public void displayImage(Context context, Object path, View imageView) {

        // path must be a String and imageView an ImageView, otherwise the casts throw
        // ClassCastException.
        String url = (String) path;
        GlideApp.with(context)
                .asDrawable()
                .dontAnimate()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .fitCenter()
                .load(url)
                .into(((ImageView) imageView));
    }

    @Override
    public View createImageView(Context context) {
        return null;
    }
}
