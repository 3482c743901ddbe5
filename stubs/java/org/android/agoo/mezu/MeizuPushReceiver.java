/*
 * Stand-in for the Meizu channel of the Umeng push SDK (org.android.agoo.mezu), which is not
 * served here. It reports the Meizu pushId to the Umeng push (NotifManager) under "MZ_TOKEN"; the
 * other callbacks keep the Meizu receiver's behaviour.
 */
package org.android.agoo.mezu;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

import org.android.agoo.control.NotifManager;

public class MeizuPushReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        if (registerStatus != null && !TextUtils.isEmpty(registerStatus.getPushId())) {
            NotifManager notifManager = new NotifManager();
            notifManager.init(context.getApplicationContext());
            notifManager.reportThirdPushToken(registerStatus.getPushId(), "MZ_TOKEN", false);
        }
    }
}
