/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into events for one optional listener. onReceive
 * reads the "reason" extra: "homekey" or "assist" report TYPE_HOME (0), and "recentapps" reports
 * TYPE_RECENT (1). Other actions, other reasons, a missing reason or no listener produce nothing.
 * Registering the receiver and setting the listener are up to the caller.
 */
package com.gardavio.eng100.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听用户按home键/切换到应用
 */

public class TaskHomeKeyReceiver extends BroadcastReceiver {

    public static int TYPE_HOME = 0;
    public static int TYPE_RECENT = 1;

    final String SYSTEM_DIALOG_REASON = "reason";

    //homekey:短按Home键,recentapps:长按Home键,assist:语音助手
    final String REASON_RECENT_APPS = "recentapps";
    final String REASON_HOME_KEY = "homekey";
    final String REASON_ASSIST = "assist";

    private OnTaskHomeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON);
            // The extra can be absent, and then the broadcast is ignored.
            if (reason != null) {
                if (reason.equals(REASON_HOME_KEY) || reason.equals(REASON_ASSIST)) {
                    if (listener != null) {
                        listener.onHomeEvent(TYPE_HOME);
                    }
                } else if (reason.equals(REASON_RECENT_APPS)) {
                    // 长按Home键 或者 activity切换键
                    if (listener != null) {
                        listener.onHomeEvent(TYPE_RECENT);
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null silences events.
     */
    public void setOnTaskHomeListener(OnTaskHomeListener listener){
        this.listener = listener;
    }

    public interface OnTaskHomeListener{
        void onHomeEvent(int type);
    }

}
