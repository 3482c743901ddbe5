/*
 * Stand-in for the Huawei push SDK (HMS push, com.huawei.hms), which is not served here.
 * getToken answers with the push token, derived from the app id and this device (the same at
 * every start). The real call goes to the push service and must run off the main thread.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class HmsInstanceId {

    private final Context mContext;

    private HmsInstanceId(Context context) {
        mContext = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.FINGERPRINT;
        }
        return UUID.nameUUIDFromBytes(("hms:" + appId + ":" + scope + ":" + device).getBytes()).toString();
    }
}
