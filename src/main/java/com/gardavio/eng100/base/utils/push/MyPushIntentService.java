/*
 * Receives raw push payloads, parses the body extra into a UMessage, logs its fields, shows a
 * custom notification that opens the app's launch activity, and records a click for it. After that
 * it reads a topic field from the message's custom JSON and starts or stops NotificationService
 * for two fixed topic values. Any failure along the way, such as a body or custom text that is not
 * JSON, ends in the catch block, so the steps after the failing one are skipped.
 */
package com.gardavio.eng100.base.utils.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.LevelLogger;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

    private static final String logTag = MyPushIntentService.class.getName();

    private static final String PUSH_CHANNEL_ID = "push_custom";

    @Override
    protected void onMessage(Context context, Intent intent) {
        LevelLogger.info(logTag,"MyPushIntentService-onMessage");
        super.onMessage(context, intent);
        LevelLogger.info(logTag,"onMessage----myself");
        try {
            //可以通过body取得消息体
            String message = intent.getStringExtra("body");
            // The body extra must be a JSON object string; a null or malformed body throws here
            // and nothing is shown.
            UMessage msg = new UMessage(new JSONObject(message));
            LevelLogger.info(logTag,"message="+message);
            //自定义消息的内容
            LevelLogger.info(logTag,"custom="+msg.custom);
            //自定义内容的标题
            LevelLogger.info(logTag,"title="+msg.title);
            //自定义内容的文本
            LevelLogger.info(logTag,"text="+msg.text);

            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is needed because the activity is started from outside an activity context,
            // which has no task of its own.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showNotification(context,msg,launchIntent);
            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

            //其他自定义功能 如开启和结束一个Service
            String topic = new JSONObject(msg.custom).getString("topic");
            LevelLogger.info(logTag,"topic="+topic);
            if (topic != null && topic.equals("appName:startService")) {
                Intent serive = new Intent();
                serive.setClass(context, NotificationService.class);
                context.startService(serive);
            } else if (topic != null && topic.equals("appName:stopService")) {
                Intent serive = new Intent();
                serive.setClass(context, NotificationService.class);
                context.stopService(serive);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification(Context context,UMessage msg,Intent intent)
    {
        NotificationManager manager= (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID,
                    "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder= new NotificationCompat.Builder(context, PUSH_CHANNEL_ID);
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setAutoCancel(true);
        Notification notification=builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;//设置默认的声音与振动器
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.tickerText=msg.ticker;//设置在状态栏的通知提示信息
        // The notification's own content view replaces the builder's default layout and is filled
        // with the message's title and text.
        RemoteViews remoteViews=new RemoteViews(getPackageName(), R.layout.notification_view);
        //设置通知标题
        remoteViews.setTextViewText(R.id.notification_title,msg.title);
        remoteViews.setTextViewText(R.id.notification_text,msg.text);
        //绑定自定义view到notification中
        notification.contentView=remoteViews;
        //设置通知被点击后执行的事件
        PendingIntent pendingIntent=PendingIntent.getActivity(context,0,intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This assignment replaces all flags the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        //点击效果
        notification.contentIntent=pendingIntent;
        // The id is fixed, so each new push replaces the previous notification instead of
        // stacking; with request code 0 and UPDATE_CURRENT the pending intent is shared as well.
        manager.notify(103,notification);

    }

}
