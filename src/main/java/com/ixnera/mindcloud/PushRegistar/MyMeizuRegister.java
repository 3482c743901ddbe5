package com.ixnera.mindcloud.PushRegistar;

import android.content.Context;
import android.util.Log;

import com.meizu.cloud.pushsdk.PushManager;
import com.taobao.accs.utl.UtilityImpl;

/**
 * Registers with Meizu push. The pushId comes back to receiver/MeizuReceiver, which stores it as
 * the manufacturer token.
 */
public class MyMeizuRegister {

    private static final String TAG = "MeizuPush";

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
            Log.e(TAG, "register meizu begin ");
            PushManager.register(appContext, appId, appKey);
        } catch (Throwable e) {
            Log.e(TAG, "register error = " + e);
        }
    }
}
