/*
 * Receives the push SDK's callbacks and always calls the superclass first. Only the registration
 * callback adds behaviour: a non-empty push ID is stored in AppContext as the manufacturer token,
 * and anything else is logged as a failure. The message, arrival and click callbacks just pass
 * through.
 */
package com.ixnera.mindcloud.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixnera.mindcloud.app.AppContext;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuReceiver extends MeizuPushReceiver {
    private static final String TAG = "MeizuReceiver";
    public MeizuReceiver() {
        super();
    }

    @Override
    public void onMessage(Context context, String message) {
        super.onMessage(context, message);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        super.onRegisterStatus(context, registerStatus);
        // A null status and an empty push ID both count as failure and leave the stored token
        // unchanged.
        if (registerStatus != null && !TextUtils.isEmpty(registerStatus.getPushId())) {
            Log.e(TAG, "onRegisterStatus successful, pushId = " + registerStatus.getPushId());
            AppContext.getInstance().setManufactorToken(registerStatus.getPushId());
        } else {
            Log.e(TAG, "onRegisterStatus failed, status = " + registerStatus);
        }
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        super.onNotificationArrived(context, mzPushMessage);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        super.onNotificationClicked(context, mzPushMessage);
    }
}
