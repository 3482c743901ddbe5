/*
 * Stand-in for the Vivo push SDK (com.vivo.push), which is not served here.
 * As with the real SDK, the app id comes from the manifest's meta-data "com.vivo.push.app_id"
 * (read by initialize()). turnOnPush answers as the push service would: the listener gets state 0
 * on the main thread and the regId, derived from the app id and this device (the same at every
 * start), reaches the app's OpenClientPushMessageReceiver. Without an app id the listener gets
 * STATE_NOT_INITIALIZED and no regId is sent.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {

    private static final String TAG = "VivoPushClient";
    public static final int STATE_NOT_INITIALIZED = 102;

    private static PushClient sInstance;

    private final Context mContext;
    private String mAppId;

    private PushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        // One client per application (a new application, as in each test run, gets a new one).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    public void initialize() {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("com.vivo.push.app_id") != null) {
                mAppId = String.valueOf(info.metaData.get("com.vivo.push.app_id"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "initialize: " + e);
        }
    }

    public void turnOnPush(final IPushActionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (mAppId == null) {
            Log.e(TAG, "turnOnPush: no com.vivo.push.app_id in the manifest");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(STATE_NOT_INITIALIZED);
                }
            });
            return;
        }
        String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.FINGERPRINT;
        }
        String regId = UUID.nameUUIDFromBytes(("vivo:" + mAppId + ":" + device).getBytes()).toString();
        Log.i(TAG, "turnOnPush appId = " + mAppId + ", regId = " + regId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(0);
            }
        });
        Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(OpenClientPushMessageReceiver.EXTRA_COMMAND, OpenClientPushMessageReceiver.COMMAND_REG_ID);
        intent.putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
        mContext.sendBroadcast(intent);
    }
}
