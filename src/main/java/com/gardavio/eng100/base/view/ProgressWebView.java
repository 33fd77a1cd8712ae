/*
 * Extends the Tencent WebView with a thin horizontal progress bar, added as its own child view and
 * driven by a custom chrome client. initView builds the bar, installs ProgressChromeClient and
 * turns on DOM storage. From then on the client moves or hides the bar on each progress callback
 * and passes progress and non-empty titles to an optional ProgressListener. Both constructors
 * first pass their context through wrapContext.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;

public class ProgressWebView extends WebView {
    private ProgressListener  listener;
    private ProgressBar progressBar;
    /**
     * Field initializers run after the WebView super constructor returns but before initView, so
     * the bar is built with these default drawable and height values.
     */
    private Drawable     progressDrawable = AndroidUtils.getDrawable(R.drawable.layer_horizontal_progress);
    private int progressHeight = AndroidUtils.getDimensionPixelSize(R.dimen.y2);

    public ProgressWebView(Context context) {
        super(wrapContext(context));
        initView(wrapContext(context));
    }

    /**
     * On API 21 and 22 only, returns a context built from an empty Configuration through
     * createConfigurationContext; on any other version the caller's context comes back unchanged.
     * Each constructor calls it twice, so super and initView each get their own wrapped instance
     * on those versions.
     */
    private static Context wrapContext (Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Configuration configuration = new Configuration();
            return c.createConfigurationContext(configuration);
        }
        return c;
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
        initView(wrapContext(context));
    }

    private void initView(Context context) {
        // The bar starts at 100, spans the full width and is progressHeight pixels tall.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(100);
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, progressHeight, 0));
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
        WebSettings webSettings = getSettings();
        webSettings.setDomStorageEnabled(true);
    }

    public void setProgressDrawable(Drawable drawable) {
        this.progressDrawable = drawable;
    }

    public void setProgressHeight(int height) {
        this.progressHeight = height;
    }

    /**
     * Stores the listener that ProgressChromeClient reads on every callback; null turns forwarding
     * off.
     */
    public void setWebkitChromeClient(ProgressListener listener) {
        this.listener = listener;
    }

    public class ProgressChromeClient extends WebChromeClient {

        /**
         * At 100 the bar is hidden. Any lower value shows a hidden bar again and sets its level,
         * so the bar reappears when a new load starts after an earlier one finished. The listener
         * hears every value, including 100, after the bar has been updated.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            if (listener != null)
                listener.onProgress(view, newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Null or empty titles are dropped, so onTitle only ever receives non-empty text.
            if (listener != null && !TextUtils.isEmpty(title)) {
                listener.onTitle(view, title);
            }
        }
    }

    /**
     * Both callbacks default to no-ops, so a subclass overrides only the one it needs.
     */
    public static abstract class ProgressListener {
        public void onProgress(WebView view, int newProgress) {
        }

        public void onTitle(WebView view, String title) {
        }
    }
}
