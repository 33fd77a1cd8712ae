/*
 * Turns the system broadcast for closing system dialogs into a callback on a single listener. The
 * broadcast's "reason" extra picks the value passed to onHomeKey: 0 for the home key and 1 for
 * recent apps. Any other action, a missing or unknown reason, or an unset listener produces no
 * callback.
 */
package com.gardavio.eng100.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the Home key and the recent-apps key.
 */
public class TaskHomeKeyReceiver extends BroadcastReceiver {

    /**
     * Both keys are reported through the same onHomeKey method, so these values are the only way a
     * listener tells them apart.
     */
    public static int homeKeyAction = 0;
    public static int recentAppsAction = 1;

    final String reasonKey = "reason";
    final String recentAppsReason = "recentapps";
    final String homeKeyReason = "homekey";

    private OnTaskHomeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(reasonKey);
            // The extra can be absent, so the null check comes before the string comparisons.
            if (reason != null) {
                if (reason.equals(homeKeyReason)) {
                    if (listener != null) {
                        listener.onHomeKey(homeKeyAction);
                    }
                } else if (reason.equals(recentAppsReason)) {
                    if (listener != null) {
                        listener.onHomeKey(recentAppsAction);
                    }
                }
            }
        }
    }

    public void setOnTaskHomeListener(OnTaskHomeListener listener) {
        this.listener = listener;
    }

    public interface OnTaskHomeListener {
        void onHomeKey(int action);
    }
}
