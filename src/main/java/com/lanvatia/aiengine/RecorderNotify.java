/*
 * Process-wide relay that tells one app-supplied listener when evaluation recording starts or
 * stops. The evaluation code calls fireOnStart and fireOnStop. Each of these posts a task on the
 * shared callback executor, and the task re-reads the listener and times the call.
 */
package com.lanvatia.aiengine;

import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.aiengine.inner.SharedExecutor;

public class RecorderNotify {

    /**
     * Created on first use. The null check is repeated inside the class lock so two threads cannot
     * both create an instance.
     */
    private static RecorderNotify instance = null;

    public static RecorderNotify sharedInstance() {
        if (null == instance) {
            synchronized(RecorderNotify.class) {
                if (null == instance) {
                    instance = new RecorderNotify();
                }
            }
        }
        return instance;
    }

    private RecorderNotify() {

    }

    private Listener listener = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void fireOnStart() {
        // The listener is checked now and read again when the task runs. A listener cleared in
        // between is skipped, and a listener set in between receives the call.
        if (null == listener) {
            return;
        }

        SharedExecutor.callbackExecutor.submit(
            new Runnable() {
                @Override
                public void run() {
                    Listener current = listener;
                    if (null == current) {
                        return;
                    }
                    long t1 = System.currentTimeMillis();
                    current.onRecordStart();
                    long t2 = System.currentTimeMillis();
                    // Logs how long the listener took, in milliseconds.
                    AILog.i("lanvatia", current.getClass().getName() + ".onRecordStart() cost time: " + (t2 - t1));
                }
            }
        );

    }

    void fireOnStop() {
        // Same pattern as fireOnStart: an early null check, then a re-read inside the queued task.
        if (null == listener) {
            return;
        }

        SharedExecutor.callbackExecutor.submit(
            new Runnable() {
                @Override
                public void run() {
                    Listener current = listener;
                    if (null == current) {
                        return;
                    }
                    long t1 = System.currentTimeMillis();
                    current.onRecordStop();
                    long t2 = System.currentTimeMillis();
                    AILog.i("lanvatia", current.getClass().getName() + ".onRecordStop() cost time: " + (t2 - t1));
                }
            }
        );

    }

    public interface Listener {
        void onRecordStart();
        void onRecordStop();
    }

}
