package com.gardavio.eng100.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕亮屏、锁屏、解锁广播
 */
public class ScreenStateMonitor extends BroadcastReceiver {

    private final Context context;
    private ScreenStateListener listener;

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    /**
     * 注册广播并设置监听
     */
    public void register(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        if (listener != null) {
            listener = null;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            listener.onUserPresent();
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
