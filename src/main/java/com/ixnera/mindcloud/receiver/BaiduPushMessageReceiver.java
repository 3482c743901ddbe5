/*
 * Turns pass-through push messages into app behaviour. After binding, the SDK calls onRegister,
 * which posts this device to the server. onMessage parses each payload as a JSON array of
 * PushMessageBean, and HandlerNotification dispatches each element by its message type. Alarm
 * triggers and clears become tappable notifications, and call pushes fetch a photo and bring
 * HomeActivity forward. Unlock results show a toast, and the notify type raises a full-screen
 * notification and sets the alarm flag. Announcement, banner and unknown types do nothing.
 */
package com.ixnera.mindcloud.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.PushMessageBean;
import com.ixnera.mindcloud.service.PollingService;
import com.ixnera.mindcloud.ui.AlarmHistoryDetailActivity;
import com.ixnera.mindcloud.ui.AlarmNotificationActivity;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.KeyCasePopupWindow;
import com.ixnera.mindcloud.ui.NotifiToActivity;
import com.ixnera.mindcloud.util.DownloadUtils;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class BaiduPushMessageReceiver extends PushMessageReceiver {
    /**
     * TAG
     */
    public static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();
    /**
     * 触警通知
     */
    public static final int TRIGGER_ALARM_PUSH_NOTIFY = 1;
    /**
     * 解除通知
     */
    public static final int CLEAR_ALARM_PUSH_NOTIFY = 2;
    /**
     * 公告推送通知
     */
    public static final int ANNOUNCEMENT_PUSH_NOTIFY = 3;
    /**
     * banner推送通知
     */
    public static final int BANNER_PUSH_NOTIFY = 4;
    /**
     * 开锁通知
     */
    public static final int OPEN_LOCK_PUSH_NOTIFY = 6;
    /**
     * 来电通知
     */
    public static final int CALL_PUSH_NOTIFY = 8;
    /**
     * Notify
     */
    public static final int ALARM_NoTIFY = 11;

    /**
     * Looked up again from the system service right before each notify call, so it carries no
     * state from one message to the next.
     */
    private NotificationManager mNotificationManager;

    /**
     * Reply to the device post: any success status starts PollingService from the application
     * context. A failure is only logged.
     */
    private final AsyncHttpResponseHandler mPostSmartDeviceHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            TLog.e(TAG, "mPostSmartDeviceHandler statusCode = " + statusCode);
            AppContext.getInstance().startService(new Intent(AppContext.getInstance(), PollingService.class));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
        }
    };


    /**
     * Only logs the status code of an app-offline request, whether it succeeds or fails.
     */
    private final AsyncHttpResponseHandler mAppOfflineHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mAppOfflineHandler statusCode = " + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "exit statusCode = " + statusCode);
        }
    };

    /**
     * On success, the response body is decoded and logged only for status 200. Other statuses and
     * failures are logged by code alone.
     */
    private final AsyncHttpResponseHandler mSetReceiveNotificationHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mSetReceiveNotificationHandler statusCode = " + statusCode);

            switch (statusCode) {
                case 200:
                    String result = StringUtils.byte2String(responseBody);
                    TLog.e(result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
        }
    };


    /**
     * Once Baidu push is bound (PushManager.startWork in HomeActivity), the device is posted with
     * mPostSmartDeviceHandler, whose success starts PollingService.
     */
    protected void onRegister(String registrationId) {
        // The device is identified by the IMEI and channel kept in AppContext, together with the
        // app version name and the saved access token.
        RemoteWebApi.postSmartDevice(AppContext.getInstance(), AppContext.getIMEI(), AppContext.getChannel(),
                AppContext.getInstance().getVersionName(), AppContext.getAccessToken(), mPostSmartDeviceHandler);
    }


    protected void onMessage(Context context, String message) {
        Log.e(TAG, "透传消息 onMessage=\"" + message);
        // The payload has to be a JSON array. The TypeToken keeps the List<PushMessageBean>
        // element type, which type erasure would otherwise lose, so Gson builds the right beans.
        HandlerNotification(new Gson().fromJson(message, new TypeToken<List<PushMessageBean>>() {}.getType()));
    }

    /**
     * Handles messages in list order and treats each one on its own, so one payload can raise
     * several notifications. An empty list posts nothing.
     */
    private void HandlerNotification(List<PushMessageBean> list) {
        Intent mIntent = null;
        PendingIntent mPendingIntent;
        Notification alarmNotification;
        Notification notification;


        for (int i = 0; i < list.size(); i++) {
            TLog.e(list.get(i).toString());
            switch (list.get(i).getMsgType()) {
                case TRIGGER_ALARM_PUSH_NOTIFY:
                case CLEAR_ALARM_PUSH_NOTIFY:
                    // A fresh intent for each alarm message keeps one message's extras from
                    // carrying over to the next.
                    mIntent = new Intent();
                    //告警通知
                    if (list.get(i).getMsgType() == TRIGGER_ALARM_PUSH_NOTIFY) {
                        mIntent.setComponent(new ComponentName(AppContext.getInstance(),
                                AlarmNotificationActivity.class));
                        mIntent.putExtra("alarm_msg", list.get(i));
                        //解除告警
                    } else if (list.get(i).getMsgType() == CLEAR_ALARM_PUSH_NOTIFY) {
                        mIntent.setComponent(new ComponentName(AppContext.getInstance(),
                                AlarmHistoryDetailActivity.class));
                        mIntent.putExtra("msg_detail", list.get(i));
                        // msg_type is set to 2, the same value as CLEAR_ALARM_PUSH_NOTIFY.
                        mIntent.putExtra("msg_type", 2);
                    }
                    // The user message ID is both the request code here and the notification ID
                    // below, so each message gets its own PendingIntent and notification slot. A
                    // repeated ID replaces the earlier notification, and FLAG_UPDATE_CURRENT swaps
                    // in the new extras.
                    mPendingIntent = PendingIntent.getActivity(AppContext.getInstance(),
                            list.get(i).getUserMessageID(), mIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // The builder context is HomeActivity's static instance. The sound is the
                    // app's raw alarm resource, addressed by an android.resource URI made from the
                    // package name and resource id. The vibration pattern alternates wait and
                    // vibrate times in milliseconds: five 1000 ms pulses with 0 ms gaps give about
                    // 5 s of unbroken vibration.
                    alarmNotification = new NotificationCompat.Builder(HomeActivity.getInstance())
                            .setAutoCancel(true)// 在通知的内容被用户点击了之后，当前的通知会被自动取消掉
                            .setContentTitle(list.get(i).getMsgTitle())
                            .setSmallIcon(R.drawable.notifi_logo)
                            .setTicker("您有新消息,请查看").setWhen(System.currentTimeMillis())
                            .setSound(
                                    Uri.parse("android.resource://"
                                            + AppContext.getInstance().getPackageName()
                                            + "/" + R.raw.alarm))
                            .setVibrate(
                                    new long[]{0, 1000, 0, 1000, 0, 1000, 0,
                                            1000, 0, 1000})
                            .setPriority(Notification.PRIORITY_DEFAULT)// 设置通知的优先级
                            .setContentIntent(mPendingIntent).build();

                    Log.e(TAG, "send notify ");
                    mNotificationManager = (NotificationManager) AppContext
                            .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(list.get(i).getUserMessageID(), alarmNotification);

                    break;
                // Announcement and banner pushes are accepted but lead to no action.
                case BANNER_PUSH_NOTIFY:
                case ANNOUNCEMENT_PUSH_NOTIFY:
                    break;
                case CALL_PUSH_NOTIFY:
                    String photoUrl = list.get(i).getPhotoURL();
                    Log.e(TAG, "photoUrl = " + photoUrl);
                    // When a photo URL is present, it is handed to DownloadUtils before the
                    // download task starts. Without a URL, no download happens, but HomeActivity
                    // is still opened.
                    if (photoUrl != null) {
                        DownloadUtils.getInstance(photoUrl);
                        DownloadUtils.startImageDownloadTask();
                    }
                    // The platform requires FLAG_ACTIVITY_NEW_TASK when the starting context is
                    // not an Activity.
                    Intent intent = new Intent(AppContext.context(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.context().startActivity(intent);

                    break;
                case OPEN_LOCK_PUSH_NOTIFY:
                    // 0 表示开锁成功
                    if (list.get(i).getOpenDoorResult() == 0) {
                        AppContext.showToast(R.string.keycase_openlock_success);
                    } else {
                        AppContext.showToast(R.string.keycase_openlock_fail);
                    }
                    // The key animation is hidden whether or not the lock opened.
                    KeyCasePopupWindow.hideKeyGif();
                    break;
                case ALARM_NoTIFY:
                    // Sends the ALARM_NoTIFY action to any receiver registered for it and sets the
                    // alarm flag in AppContext, before the notification is built.
                    AppContext.getInstance().sendBroadcast(new Intent("ALARM_NoTIFY"));
                    AppContext.setAlarm(true);

                    // The notification ID comes from the room number with its dashes removed. For
                    // example, "12-0305" becomes "120305", which gives 120305. A null room, text
                    // that is not a number, or a value past Integer.MAX_VALUE (such as
                    // "99-9999999999") falls back to 0.
                    int notifiyId = 0;
                    if (list.get(i).getMsgSourceRoomNumber() != null) {
                        String notifiyStr = list.get(i).getMsgSourceRoomNumber().replaceAll("-", "");
                        try {
                            notifiyId = Integer.valueOf(notifiyStr);
                        } catch (NumberFormatException e) {
                            notifiyId = 0;
                        }
                    }
                    Log.e(TAG, "notifiyId = " + notifiyId);
                    Intent mIntentN = new Intent();
                    mIntentN.setComponent(new ComponentName(AppContext.getInstance(),
                            NotifiToActivity.class));
                    // Request code 1 with no flags. The intent carries no extras, so an existing
                    // matching PendingIntent can be reused without losing data.
                    PendingIntent pendingIntentN = PendingIntent.getActivity(AppContext.getInstance(), 1, mIntentN, 0);

                    // The full-screen intent, with its high-priority flag, and the content intent
                    // both open NotifiToActivity. The title, text and ticker come from the
                    // message.
                    notification = new NotificationCompat.Builder(HomeActivity.getInstance())
                             /* 设置Notification 基础属性 */
                            .setContentTitle(list.get(i).getMsgTitle())
                            .setContentText(list.get(i).getMsgContent())
                            .setSmallIcon(R.drawable.notifi_logo)
                            .setTicker(list.get(i).getMsgContent())
                             /*   满屏提醒步骤
                                1、创建NotificationCompat.Builder对象
                                2、为Builder对象设置setDefaults属性
                                3、设置setFullScreenIntent
                                4、设置setContentIntent*/
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setFullScreenIntent(pendingIntentN, true)
                            .setContentIntent(pendingIntentN)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .build();
                    // This is set after build, so it replaces the builder's DEFAULT_SOUND and the
                    // default sound, vibration and lights all apply.
                    notification.defaults = Notification.DEFAULT_ALL;
                    Log.e(TAG, "ALARM_NoTIFY ");
                    mNotificationManager = (NotificationManager) AppContext
                            .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Alarms from the same room number share an ID, so a newer one replaces the
                    // older notification. All unparsable rooms share ID 0.
                    mNotificationManager.notify(notifiyId, notification);
                default:
                    break;
            }
        }
    }

    private void exitDialog() {
    }
}
