/*
 * Loads a small-banner entry's image into the given ImageView as a drawable, from the base URL
 * plus the entry's path. The image is center-cropped by both Glide's centerCrop and the view's
 * CENTER_CROP scale type, with only the decoded resource cached on disk.
 */
package com.gardavio.eng100.base.utils.glide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.xy.banner.loader.ImageLoaderInterface;

public class SmallGlideImageLoader implements ImageLoaderInterface {


    @Override
    public void displayImage(Context context, Object path, View imageView) {

        // path must be a SmallBannerInfo.TableBean and imageView an ImageView, or the casts throw
        // ClassCastException.
        SmallBannerInfo.TableBean entity = (SmallBannerInfo.TableBean) path;


        //Glide 加载图片简单用法
        final ImageView imageInfo = (ImageView) imageView;
        imageInfo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideApp.with(context)
                .asDrawable()
                .dontAnimate()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .load(ApiUrls.getBaseUrl().concat(entity.getImgUrl()))
                .into(imageInfo);
    }


    @Override
    public View createImageView(Context context) {
        return null;
    }
}
