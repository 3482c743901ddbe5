/*
 * Stand-in for the Vivo push SDK (com.vivo.push), which is not served here.
 * The receiver base class: it turns what the push service broadcasts to the app (or what a run or
 * test broadcasts in its place: ACTION_RECEIVE with the extras below) into the callbacks the app's
 * receiver overrides.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";

    /** COMMAND_REG_ID (with EXTRA_REG_ID) or COMMAND_NOTIFICATION_CLICKED (with EXTRA_TITLE, EXTRA_CONTENT, EXTRA_PARAMS). */
    public static final String EXTRA_COMMAND = "command";
    public static final String COMMAND_REG_ID = "reg_id";
    public static final String COMMAND_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    /** Bundle of String values: the notification's custom parameters. */
    public static final String EXTRA_PARAMS = "params";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (COMMAND_REG_ID.equals(command)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (COMMAND_NOTIFICATION_CLICKED.equals(command)) {
            Map<String, String> params = new HashMap<String, String>();
            Bundle bundle = intent.getBundleExtra(EXTRA_PARAMS);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    params.put(key, String.valueOf(bundle.get(key)));
                }
            }
            onNotificationMessageClicked(context, new UPSNotificationMessage(
                    intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT), params));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
    }
}
