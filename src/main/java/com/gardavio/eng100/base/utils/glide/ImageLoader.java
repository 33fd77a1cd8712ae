/*
 * Glide entry point under another name, returning the same GlideRequests as GlideApp.with.
 */
package com.gardavio.eng100.base.utils.glide;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 旧名称：图片加载入口，交给 GlideApp
 */
public final class ImageLoader {

    public static GlideRequests with(@NonNull Context context) {
        return GlideApp.with(context);
    }
}
