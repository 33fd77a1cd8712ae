/*
 * Loads a banner entry's image into the given ImageView as a drawable, from the base URL plus the
 * entry's path. The image is fit to the view by both Glide's fitCenter and the view's FIT_CENTER
 * scale type, and only the decoded resource is cached on disk.
 */
package com.gardavio.eng100.base.utils.glide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.xy.banner.loader.ImageLoaderInterface;

public class GlideImageLoader implements ImageLoaderInterface {
    @Override
    public void displayImage(Context context, Object path, View imageView) {
        BannerInfo.TableBean entity = (BannerInfo.TableBean) path;
        //Glide 加载图片简单用法
        final ImageView imageInfo = (ImageView) imageView;

        imageInfo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        GlideApp.with(context)
                .asDrawable()
                .dontAnimate()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .fitCenter()
                .load(ApiUrls.getBaseUrl().concat(entity.getImgUrl()))
                .into(imageInfo);
    }


    @Override
    public View createImageView(Context context) {
        return null;
    }
}
