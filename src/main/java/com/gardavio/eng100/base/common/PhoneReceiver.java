/*
 * Turns telephony broadcasts into call start and end callbacks. An outgoing-call broadcast calls
 * onCallStart at once. Any other broadcast registers stateListener with the TelephonyManager; its
 * ringing event calls onCallStart, and its idle event calls onCallEnd and then unregisters the
 * listener. The manager is kept in a field so that the listener, one per receiver instance, can
 * unregister itself.
 */
package com.gardavio.eng100.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.gardavio.eng100.base.utils.LevelLogger;

public class PhoneReceiver extends BroadcastReceiver {

    private CallCallback callback;
    private TelephonyManager telephonyManager;
    /**
     * With this constructor callback stays null, so broadcasts only log state changes and register
     * or unregister the listener.
     */
    public PhoneReceiver() {}

    public PhoneReceiver(CallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // 如果是去电
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            if (callback != null) {
                callback.onCallStart();
            }
        } else {
            // 非去电即来电
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Stored before listen so the idle branch can stop listening on this same manager.
            telephonyManager = tm;
            // Each non-outgoing broadcast registers the same listener object again; the idle state
            // removes it.
            tm.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                // 电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    LevelLogger.info("电话响铃:来电号码" + incomingNumber);
                    if (PhoneReceiver.this.callback != null) {
                        PhoneReceiver.this.callback.onCallStart();
                    }
                    break;
                // 电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LevelLogger.info("电话接听");
                    break;
                // 电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    LevelLogger.info("电话挂断了");
                    if (PhoneReceiver.this.callback != null) {
                        PhoneReceiver.this.callback.onCallEnd();
                    }
                    // LISTEN_NONE stops further state events for this listener until a later
                    // broadcast registers it again.
                    if (telephonyManager != null) {
                        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    }

                    break;
            }
        }

    };

    public interface CallCallback {
        void onCallStart();
        void onCallEnd();
    }

}
