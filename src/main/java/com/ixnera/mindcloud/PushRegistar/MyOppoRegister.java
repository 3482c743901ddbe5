/*
 * Registers the device with the heytap PushManager and forwards the issued registration id as a
 * third-party push token. register stores the application context in a static field, which the
 * shared PushAdapter callback and createNotificationChannel read later. It therefore must run
 * before any callback arrives. Registration proceeds only in the main process and only when
 * PushManager reports support.
 */
package com.ixnera.mindcloud.PushRegistar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixnera.mindcloud.app.AppContext;
import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.taobao.accs.utl.UtilityImpl;

import java.util.List;

import org.android.agoo.control.NotifManager;

public class MyOppoRegister {

  /**
   * Set only by register; read by reportToken (through onRegister) and by
   * createNotificationChannel.
   */
  private static Context mContext;

  /**
   * Of all these overrides, only onRegister and onUnRegister act (both log, and onRegister may
   * report the token); the rest are empty.
   */
  private static PushCallback mPushCallback = new PushAdapter() {
    @Override
    public void onGetPushStatus(int i, int i1) {
    }

    @Override
    public void onSetPushTime(int i, String s) {

    }
    @Override
    public void onGetTags(int i, List<SubscribeResult> list) {
    }
    @Override
    public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onGetAliases(int i, List<SubscribeResult> list) {
    }
    @Override
    public void onGetUserAccounts(int i, List<SubscribeResult> list) {
    }
    @Override
    public void onSetUserAccounts(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onUnRegister(int code) {
      Log.e("OppoPush", "onUnRegister code=" + code);
    }

    @Override
    public void onSetAliases(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onSetTags(int i, List<SubscribeResult> list) {

    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {
    }
    @Override
    public void onRegister(int code, String regId) {
      // Code 0 means success; any other code is only logged, and no token is reported.
      if (code == 0) {
        reportToken(mContext, regId);
      } else {
        Log.e("OppoPush", "onRegister code=" + code);
      }
    }
  };

  /**
   * Skips an empty token or a null context. Otherwise it stores the token in AppContext and
   * reports it through NotifManager under the "OPPO_TOKEN" label.
   */
  private static void reportToken(Context context, String token) {
    if (!TextUtils.isEmpty(token) && context != null) {
      AppContext.getInstance().setManufactorToken(token);
      NotifManager notifManager = new NotifManager();
      notifManager.init(context.getApplicationContext());
      notifManager.reportThirdPushToken(token, "OPPO_TOKEN", false);
    }
  }

  /**
   * Every failure, including errors thrown by the push library, is caught and logged, so
   * registration never throws to the caller.
   */
  public static  void register(Context context, String appkey, String appSecret) {
    try {
      mContext = context.getApplicationContext();
      // In any process other than the main one, the method returns before touching the push
      // library.
      if (!UtilityImpl.isMainProcess(mContext)) {
        Log.e("OppoPush", "not in main process, return");
        return;
      }
      if (PushManager.isSupportPush(mContext)) {
        // The channel is created before registering, so notifications delivered afterward have a
        // channel to post to.
        createNotificationChannel();
        Log.e("OppoPush", "register oppo begin ");
        PushManager.getInstance().register(mContext, appkey, appSecret, mPushCallback);
        PushManager.getInstance().requestNotificationPermission();
      } else {
        Log.e("OppoPush", "not support oppo push");
      }
    } catch (Throwable e) {
      Log.e("OppoPush", "register error, ver4 = " + e);
    }
  }
  /**
   * Id, name and description of the single notification channel that createNotificationChannel
   * creates.
   */
  private static final String NOTIFY_CHANNEL_ID = "Bithome_default_channel_id";
  private static final String NOTIFY_CHANNEL_NAME = "Bithome Notification";
  private static final String NOTIFY_CHANNEL_DESC = "BitHome Notification";
  private static void createNotificationChannel() {
    // Notification channels exist only from API 26. Recreating a channel with the same id does not
    // produce a duplicate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel(NOTIFY_CHANNEL_ID,
              NOTIFY_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
      notificationChannel.setDescription(NOTIFY_CHANNEL_DESC);
      NotificationManager notificationManager = (NotificationManager) mContext
              .getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(notificationChannel);
    }
  }


}
