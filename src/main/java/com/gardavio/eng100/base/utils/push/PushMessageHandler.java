/*
 * Customizes how pushed messages are presented. Custom messages are shown as a toast on the main
 * thread after a click is recorded. For notifications, getNotification first broadcasts the
 * message's jump fields with PushClickHandler's action, then builds a notification from the
 * notification_view layout when builder_id is 1, or leaves the default to the base handler for any
 * other id.
 */
package com.gardavio.eng100.base.utils.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户接受消息
 */
public class PushMessageHandler extends UmengMessageHandler {
    private String logTag = "MyUmengMessageHandler";

    //友盟推送唯一的渠道id和渠道名
    private String channelId = "2002";
    /**
     * The channel id and name are used only for the channel created on Android O and later for
     * builder id 1.
     */
    private String channelName = "MyUmengMessageHandler";

    /**
     * 自定义消息的回调方法
     */
    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
        // Posted to the app's main handler so the toast is created on a thread with a looper.
        App.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.i(logTag, "dealWithCustomMessage:" + msg.activity);
                //对自定义消息的点击统计
                UTrack.getInstance(AndroidUtils.getAppContext()).trackMsgClick(msg);
                // msg.custom is the raw custom string, shown as-is for a long duration.
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 自定义通知栏样式的回调方法
     */
    @Override
    public Notification getNotification(Context context, UMessage msg) {
        Log.i(logTag, "getNotification:" + JsonHelper.toJson(msg));

        // This broadcast is sent every time a notification is built, before any click, and for
        // every builder id.
        // A message sent with no extra fields carries no map; it is read as an empty one.
        Map<String,String> extras = msg.extra != null ? msg.extra : new HashMap<>();
        String activity = extras.get("Activity");
        String fragment = extras.get("FragMent");
        String actionType = extras.get("ActionType");//跳转指令类型，可以查看 ActionType 枚举中的常量

        // The value read under FragMent is sent under Fragment, matching what PushClickHandler
        // sends.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(PushClickHandler.broadcastAction);
        intent.putExtra("Activity", activity);
        intent.putExtra("Fragment", fragment);
        intent.putExtra("ActionType", actionType);
        context.sendBroadcast(intent);

        // Only builder_id 1 gets the custom layout; both branches below return, so case 1 never
        // falls through to default.
        switch (msg.builder_id) {
            case 1:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // High importance here, while MyPushIntentService uses default importance on
                    // its own channel.
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

                    if (manager != null) {
                        // If the manager is null the channel is not created, yet the builder below
                        // still names it.
                        manager.createNotificationChannel(channel);
                    }

                    Notification.Builder builder = new Notification.Builder(context, channelId);
                    RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                    myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                    myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                    // The layout gets both icons: the large icon as a bitmap and the small icon by
                    // resource id, both taken from the base handler.
                    myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                    myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                    // setCustomContentView sets the collapsed layout on the channel-aware builder;
                    // a small icon is required for the notification to be posted.
                    builder.setCustomContentView(myNotificationView)
                            .setSmallIcon(getSmallIconId(context, msg))
                            .setTicker(msg.ticker)
                            .setAutoCancel(true);
                    return builder.build();
                } else {
                    Notification.Builder builder = new Notification.Builder(context);
                    RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                    myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                    myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                    myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                    myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                    // Before Android O the legacy constructor and setContent set the same layout
                    // without a channel.
                    builder.setContent(myNotificationView)
                            .setSmallIcon(getSmallIconId(context, msg))
                            .setTicker(msg.ticker)
                            .setAutoCancel(true);
                    return builder.build();
                }

            default:
                // Any other builder id, including 0, gets the base handler's standard
                // notification.
                return super.getNotification(context, msg);
        }
    }
}
