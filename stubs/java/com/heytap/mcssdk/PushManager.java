/*
 * Stand-in for the OPPO push SDK (com.heytap.mcssdk), which is not served here.
 * Registration answers as the push service would: PushCallback.onRegister(0, regId) on the main
 * thread, the regId derived from the app key and this device (the same at every start).
 */
package com.heytap.mcssdk;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {

    private static final String TAG = "OppoPushManager";
    private static final PushManager INSTANCE = new PushManager();

    private Context mContext;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in push service is always there to answer. */
    public static boolean isSupportPush(Context context) {
        return true;
    }

    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        mContext = context.getApplicationContext();
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.FINGERPRINT;
        }
        final String regId = UUID.nameUUIDFromBytes(("oppo:" + appKey + ":" + device).getBytes()).toString();
        Log.i(TAG, "register appKey = " + appKey + ", regId = " + regId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(0, regId);
            }
        });
    }

    /**
     * The system would ask the user here; the stand-in only reports whether notifications are
     * enabled for the app.
     */
    public void requestNotificationPermission() {
        if (mContext == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i(TAG, "notifications enabled = " + manager.areNotificationsEnabled());
    }
}
