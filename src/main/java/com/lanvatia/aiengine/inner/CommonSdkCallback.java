package com.lanvatia.aiengine.inner;

import com.lanvatia.aiengine.EvalResult;

/**
 * Receives the results of one aiengine_start() request. A canceled callback gets no further
 * results.
 */
public abstract class CommonSdkCallback {
    public volatile boolean canceled = false;

    public abstract void onResult(EvalResult result);
}
