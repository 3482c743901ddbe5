package com.ixnera.mindcloud.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.ixnera.mindcloud.app.AppContext;
import com.taobao.accs.utl.UtilityImpl;

import org.android.agoo.control.NotifManager;

/**
 * Gets the Huawei push token and stores it as the manufacturer token (receiver/HuaWeiReceiver
 * adds nothing of its own, so the token is reported here).
 */
public class MeHuaWeiRegister {

    private static final String TAG = "HuaWeiPush";
    private static final String HUAWEI_APP_ID = "YOUR_HUAWEI_APP_ID";
    private static final String TOKEN_SCOPE = "HCM";

    /**
     * Only in the main process. The push service answers over the network, so the request runs on
     * its own thread; the token is reported on the main thread. Any failure is logged.
     */
    public static void getToken(Context context) {
        final Context appContext = context.getApplicationContext();
        if (!UtilityImpl.isMainProcess(appContext)) {
            Log.e(TAG, "not in main process, return");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    final String token = HmsInstanceId.getInstance(appContext).getToken(HUAWEI_APP_ID, TOKEN_SCOPE);
                    Log.e(TAG, "get token: " + token);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            reportToken(appContext, token);
                        }
                    });
                } catch (Throwable e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * An empty token is ignored. The token is stored in AppContext before being reported under
     * "HW_TOKEN".
     */
    private static void reportToken(Context context, String token) {
        if (!TextUtils.isEmpty(token)) {
            AppContext.getInstance().setManufactorToken(token);
            NotifManager notifManager = new NotifManager();
            notifManager.init(context);
            notifManager.reportThirdPushToken(token, "HW_TOKEN", false);
        }
    }
}
