/*
 * Sets up a WebView from the Tencent X5 SDK with JavaScript and DOM storage enabled, so pages can
 * run scripts and use localStorage. Pages are laid out to their viewport width and zoomed out to
 * fit the screen.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 内核 WebView，开启 JavaScript、DOM 存储和自适应屏幕
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
