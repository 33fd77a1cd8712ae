package com.lanvatia.aiengine;

import com.lanvatia.aiengine.inner.CommonSdk;

/**
 * One scoring engine: the native engine handle and the evaluation currently using it.
 */
public class Engine {

    /**
     * The evaluation that owns the engine session; guarded by this engine.
     */
    Eval _curEval = null;

    private final CommonSdk innerEgn = new CommonSdk();
    private volatile boolean destroyed = false;

    CommonSdk innerEgn() {
        return innerEgn;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public synchronized void destroy() {
        if (!destroyed) {
            destroyed = true;
            innerEgn.aiengine_delete();
        }
    }
}
