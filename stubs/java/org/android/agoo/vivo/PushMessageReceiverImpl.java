/*
 * Stand-in for the Vivo channel of the Umeng push SDK (org.android.agoo.vivo), which is not
 * served here. It reports the Vivo regId to the Umeng push (NotifManager) under "VIVO_TOKEN"; the
 * other callbacks keep the Vivo receiver's behaviour.
 */
package org.android.agoo.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.android.agoo.control.NotifManager;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        if (!TextUtils.isEmpty(regId)) {
            NotifManager notifManager = new NotifManager();
            notifManager.init(context.getApplicationContext());
            notifManager.reportThirdPushToken(regId, "VIVO_TOKEN", false);
        }
    }
}
