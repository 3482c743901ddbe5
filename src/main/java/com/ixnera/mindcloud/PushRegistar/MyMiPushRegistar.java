package com.ixnera.mindcloud.PushRegistar;

import android.content.Context;
import android.util.Log;

import com.taobao.accs.utl.UtilityImpl;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registers with Xiaomi push. The regId comes back to receiver/XiaoMiReceiver, which stores it
 * as the manufacturer token.
 */
public class MyMiPushRegistar {

    private static final String TAG = "MiPush";

    /**
     * Registers only in the main process. Throwable is caught, so any failure inside the push SDK
     * is logged instead of reaching the caller.
     */
    public static void register(Context context, String appId, String appKey) {
        try {
            Context appContext = context.getApplicationContext();
            if (!UtilityImpl.isMainProcess(appContext)) {
                Log.e(TAG, "not in main process, return");
                return;
            }
            Log.e(TAG, "register xiaomi begin ");
            MiPushClient.registerPush(appContext, appId, appKey);
        } catch (Throwable e) {
            Log.e(TAG, "register error = " + e);
        }
    }
}
