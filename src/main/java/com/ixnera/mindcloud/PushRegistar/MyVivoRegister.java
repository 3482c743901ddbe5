package com.ixnera.mindcloud.PushRegistar;

import android.content.Context;
import android.util.Log;

import com.taobao.accs.utl.UtilityImpl;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

/**
 * Turns on Vivo push; its app id and key are read from the manifest's meta-data by the SDK. The
 * regId comes back to receiver/VivoReceiver, which stores it as the manufacturer token.
 */
public class MyVivoRegister {

    private static final String TAG = "VivoPush";

    /**
     * Registers only in the main process. Throwable is caught, so any failure inside the push SDK
     * is logged instead of reaching the caller.
     */
    public static void register(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            if (!UtilityImpl.isMainProcess(appContext)) {
                Log.e(TAG, "not in main process, return");
                return;
            }
            Log.e(TAG, "register vivo begin ");
            PushClient.getInstance(appContext).initialize();
            PushClient.getInstance(appContext).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Log.e(TAG, "turnOnPush state = " + state);
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, "register error = " + e);
        }
    }
}
