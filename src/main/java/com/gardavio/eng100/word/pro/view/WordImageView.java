/*
 * Image callbacks that pass the source url in both cases, either with the loaded Bitmap or with an
 * error message.
 */
package com.gardavio.eng100.word.pro.view;

import android.graphics.Bitmap;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * 单词图片展示
 */

public interface WordImageView extends MvpView {
    void showWordImage(String url, Bitmap bitmap);

    void showImageError(String url, String message);
}
