/*
 * Stand-in for the Umeng common SDK (com.umeng.umsdk:common), replaced together with the Umeng
 * push SDK, which cannot run here (see com.umeng.message.PushAgent).
 * init keeps the app key, channel and push secret where PushAgent reads them (as the real one
 * hands them to the push SDK).
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** Shared preferences file with "appkey", "channel" and "secret". */
    public static final String PREFS_NAME = "umeng_sdk_config";

    private static boolean sLogEnabled;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("appkey", appkey)
                .putString("channel", channel)
                .putString("secret", pushSecret)
                .apply();
        if (sLogEnabled) {
            Log.i("UMConfigure", "init appkey = " + appkey + ", channel = " + channel + ", deviceType = " + deviceType);
        }
    }
}
