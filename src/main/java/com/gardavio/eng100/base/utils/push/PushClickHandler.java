/*
 * Handles taps on push notifications; every override logs the message and delegates to the base
 * handler. launchApp also re-sends the message's jump fields as a broadcast one second later, so a
 * receiver registered for broadcastAction can navigate once the app is up.
 */
package com.gardavio.eng100.base.utils.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.gardavio.eng100.base.utils.JsonHelper;

import java.util.Map;

/**
 * 普通类，非继承Activity
 */
public class PushClickHandler extends UmengNotificationClickHandler {

    private static final String logTag = PushClickHandler.class.getName();

    @Override
    public void dismissNotification(Context context, UMessage msg) {
        Log.i(logTag, "dismissNotification:" + msg);
        super.dismissNotification(context, msg);
    }

    /**
     * Public and shared with PushMessageHandler, which sends the same action with the same three
     * extras.
     */
    public static String broadcastAction = "NOTIFICATION_UMENG_PUSH_ACTION";//广播Action

    @Override
    public void launchApp(Context context, UMessage msg) {
        Log.i(logTag, "launchApp:" + JsonHelper.toJson(msg));
        super.launchApp(context, msg);
        try {

            // A message without extras has a null map, so the lookups below throw and no broadcast
            // is sent.
            Map<String,String> extras = msg.extra;
            String activity = extras.get("Activity");
            String fragment = extras.get("FragMent");
            String actionType = extras.get("ActionType");//跳转指令类型，可以查看 ActionType 枚举中的常量

            // Read only for logging; it is not passed on.
            String sfragment = extras.get("Package");

            Log.i(logTag, activity + "   " + fragment + "   " + sfragment);
            // new Handler() uses the calling thread's looper, so the broadcast is sent on that
            // thread 1000 ms after the base handler has started the app.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(broadcastAction);
                    intent.putExtra("Activity", activity);
                    // The value read under the key FragMent is sent under Fragment.
                    intent.putExtra("Fragment", fragment);
                    intent.putExtra("ActionType", actionType);
                    context.sendBroadcast(intent);
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        Log.i(logTag, "openActivity:" + msg);
        super.openActivity(context, msg);
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        Log.i(logTag, "openUrl:" + msg);
        super.openUrl(context, msg);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        Log.i(logTag, "dealWithCustomAction:" + msg);
        super.dealWithCustomAction(context, msg);
    }

    @Override
    public void autoUpdate(Context context, UMessage msg) {
        Log.i(logTag, "autoUpdate:" + msg);
        super.autoUpdate(context, msg);
    }
}
