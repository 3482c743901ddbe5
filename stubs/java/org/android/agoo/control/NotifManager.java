/*
 * Stand-in for org.android.agoo.control.NotifManager of the Umeng push SDK
 * (com.umeng.umsdk:push), which cannot run here (see com.umeng.message.PushAgent). The real one
 * sends a vendor channel's token to the Umeng server; the stand-in records the latest token of
 * each type in the shared preferences file PREFS_NAME (key: the type, e.g. "OPPO_TOKEN").
 */
package org.android.agoo.control;

import android.content.Context;
import android.util.Log;

public class NotifManager {

    public static final String PREFS_NAME = "agoo_third_push_tokens";

    private static Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public void reportThirdPushToken(String token, String type, boolean sendDirectly) {
        Log.i("NotifManager", "reportThirdPushToken type = " + type + ", token = " + token);
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(type, token).apply();
    }
}
