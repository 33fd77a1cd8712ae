/*
 * Banner image loader that joins the base URL with an entry's image path and loads the result as a
 * bitmap with no animation, caching both source data and decoded resources on disk. A callback
 * sets the bitmap on the view by hand, and cropping comes only from the view's CENTER_CROP scale
 * type, not from a Glide transformation.
 */
package com.gardavio.eng100.base.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.xy.banner.loader.ImageLoaderInterface;

public class GlideCornerImageLoader implements ImageLoaderInterface {
    @Override
    public void displayImage(Context context, Object path, View imageView) {
        // path must be a BannerInfo.TableBean and imageView an ImageView, or the casts throw
        // ClassCastException.
        BannerInfo.TableBean entity = (BannerInfo.TableBean) path;
        final ImageView imageInfo = (ImageView) imageView;
        imageInfo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideApp.with(context)
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .load(ApiUrls.getBaseUrl().concat(entity.getImgUrl()))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        imageInfo.setImageBitmap(bitmap);
                    }
                });
    }


    @Override
    public View createImageView(Context context) {
        return null;
    }
}
