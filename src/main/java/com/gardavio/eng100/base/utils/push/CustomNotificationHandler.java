/*
 * Handles taps on Umeng push notifications: each callback logs the message and then runs the SDK's
 * default handling. launchApp also forwards the message's routing extras as a broadcast. That
 * broadcast carries the NOTIFICATION_UMENG_PUSH_ACTION action, so whatever receiver turns the
 * extras into a screen must register for that exact string.
 */
package com.gardavio.eng100.base.utils.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.gardavio.eng100.base.utils.GsonUtil;

import java.util.Map;

public class CustomNotificationHandler extends UmengNotificationClickHandler {
    private static final String TAG = CustomNotificationHandler.class.getName();
    /**
     * Action set on the forwarded broadcast; a receiver gets it only if its filter uses this same
     * string.
     */
    public static String NOTIFICATION_UMENG_PUSH_ACTION = "NOTIFICATION_UMENG_PUSH_ACTION";

    @Override
    public void dismissNotification(Context context, UMessage msg) {
        Log.i(TAG, "dismissNotification:" + msg);
        super.dismissNotification(context, msg);
    }

    @Override
    public void launchApp(final Context context, UMessage msg) {
        Log.i(TAG, "launchApp:" + GsonUtil.bean2Json(msg));
        // The default launch runs first, and the extras are forwarded only after it returns.
        super.launchApp(context, msg);
        try {
            // If extra is null, the get below throws and the catch swallows it, leaving just the
            // default launch.
            Map<String, String> extra = msg.extra;
            final String activity = extra.get("Activity");
            // Read under the key FragMent but re-sent below under Fragment, so the receiver must
            // use the latter spelling.
            final String fragment = extra.get("FragMent");
            // Only logged; the package value is not put on the broadcast.
            String pagename = extra.get("Package");
            final String actionType = extra.get("ActionType");
            Log.i(TAG, activity + "   " + fragment + "   " + pagename);

            // Handler() binds to the calling thread's Looper and throws if there is none, which
            // the catch absorbs; the broadcast goes out 1000 ms after the default launch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent notificationIntent = new Intent();
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notificationIntent.setAction(NOTIFICATION_UMENG_PUSH_ACTION);
                    notificationIntent.putExtra("Activity", activity);
                    notificationIntent.putExtra("Fragment", fragment);
                    notificationIntent.putExtra("ActionType", actionType);
                    context.sendBroadcast(notificationIntent);
                }
            }, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        Log.i(TAG, "openActivity:" + msg);
        super.openActivity(context, msg);
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        Log.i(TAG, "openUrl:" + msg);
        super.openUrl(context, msg);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        Log.i(TAG, "dealWithCustomAction:" + msg);
        super.dealWithCustomAction(context, msg);
    }

    @Override
    public void autoUpdate(Context context, UMessage msg) {
        Log.i(TAG, "autoUpdate:" + msg);
        super.autoUpdate(context, msg);
    }
}
