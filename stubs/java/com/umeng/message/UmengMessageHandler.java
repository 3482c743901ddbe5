/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push), which cannot run here (see PushAgent).
 * Handles an arriving message: a notification message is shown (unless the app is in the
 * foreground and PushAgent.setNotificaitonOnForeground(false) was set) with the notification
 * getNotification builds; a tap on it goes to the notification click handler. Custom messages are
 * only logged.
 */
package com.umeng.message;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.List;

public class UmengMessageHandler {

    private static final String CHANNEL_ID = "upush_default";

    void handleMessage(Context context, UMessage msg) {
        if (!"notification".equals(msg.display_type)) {
            Log.i("UmengMessageHandler", "custom message: " + msg);
            return;
        }
        if (!PushAgent.getInstance(context).getNotificationOnForeground() && isAppInForeground(context)) {
            return;
        }
        Notification notification = getNotification(context, msg);
        if (notification == null) {
            return;
        }
        int id = String.valueOf(msg.msg_id).hashCode();
        Intent click = new Intent(PushAgent.ACTION_NOTIFICATION_CLICK);
        click.setPackage(context.getPackageName());
        click.putExtra(PushAgent.EXTRA_BODY, msg.getRaw().toString());
        notification.contentIntent = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .build();
    }

    private static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
