/*
 * Runtime-registered receiver bound to a stored Context. register sets the listener and subscribes
 * to screen-on, screen-off and user-present broadcasts; onReceive forwards each to the matching
 * listener method, and unregister clears the listener and unsubscribes.
 */
package com.gardavio.eng100.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the screen turning on or off and the user unlocking it, so players can pause and resume.
 */
public class ScreenStateMonitor extends BroadcastReceiver {
    /**
     * Used for both registering and unregistering, so both calls reach the same Context; the
     * Context passed to onReceive is ignored.
     */
    private final Context context;
    private ScreenStateListener listener;

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives after unregister cleared the listener is dropped.
        if (listener == null) return;
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            listener.onUserPresent();
        }
    }

    public void register(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered in code, which is why the
        // class registers itself here.
        context.registerReceiver(this, filter);
    }

    /**
     * The null check makes a second unregister, or one before register, a no-op instead of calling
     * unregisterReceiver on a receiver that is not registered, which throws.
     */
    public void unregister() {
        if (listener != null) {
            listener = null;
            context.unregisterReceiver(this);
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
