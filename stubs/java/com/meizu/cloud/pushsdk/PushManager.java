/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which is not served here.
 * Registration answers as the push service would: a REGISTER.FEEDBACK broadcast to the app's
 * MzPushMessageReceiver with code "200" and the pushId, derived from the app id and this device
 * (the same at every start).
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.FINGERPRINT;
        }
        String pushId = UUID.nameUUIDFromBytes(("meizu:" + appId + ":" + device).getBytes()).toString();
        Log.i("MzPushManager", "register appId = " + appId + ", pushId = " + pushId);

        Intent intent = new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MzPushMessageReceiver.EXTRA_CODE, "200");
        intent.putExtra(MzPushMessageReceiver.EXTRA_MESSAGE, "register success");
        intent.putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, pushId);
        context.sendBroadcast(intent);
    }
}
