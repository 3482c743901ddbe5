/*
 * Extends the push SDK's receiver to record registration and log clicks. Each callback runs the
 * superclass first. A received registration ID is logged and stored in AppContext as the
 * manufacturer token. A clicked notification message is only logged.
 */
package com.ixnera.mindcloud.receiver;

import android.content.Context;
import android.util.Log;

import com.ixnera.mindcloud.app.AppContext;
import com.vivo.push.model.UPSNotificationMessage;

import org.android.agoo.vivo.PushMessageReceiverImpl;

public class VivoReceiver extends PushMessageReceiverImpl {

    private static final String TAG = "VivoReceiver";

    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);

        Log.e(TAG, "onReceiveRegId = " + regId);


        // The ID is stored as received, with no empty check.
        AppContext.getInstance().setManufactorToken(regId);


    }


    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        super.onNotificationMessageClicked(context, upsNotificationMessage);

        Log.e(TAG, "onNotificationMessageClicked = " + upsNotificationMessage.toString());

    }
}
