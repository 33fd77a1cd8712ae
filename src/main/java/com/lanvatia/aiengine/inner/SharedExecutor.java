package com.lanvatia.aiengine.inner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread shared by the SDK for all listener callbacks, so callbacks arrive in the
 * order they were submitted and never on the recorder or engine threads.
 */
public final class SharedExecutor {
    public static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "lanvatia-callback");
        t.setDaemon(true);
        return t;
    });

    private SharedExecutor() {
    }
}
