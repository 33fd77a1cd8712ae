/*
 * Supplies a WebView that, on API 21 and 22, is built on a context from createConfigurationContext
 * with a new default Configuration; on other versions the caller's context passes through
 * unchanged.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(createCompatContext(context));
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createCompatContext(context), attrs, defStyleAttr);
    }

    private static Context createCompatContext(final Context context) {
        // The range includes LOLLIPOP and excludes M, so API 23 and up, and anything below 21,
        // skip the wrapping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
