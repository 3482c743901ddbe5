/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which is not served here.
 * The receiver base class: it turns what the push service broadcasts to the app (or what a run or
 * test broadcasts in its place, with the actions and extras below) into the callbacks the app's
 * receiver overrides.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    /** The answer to PushManager.register: EXTRA_CODE ("200" on success), EXTRA_MESSAGE, EXTRA_PUSH_ID. */
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    /** A message; EXTRA_METHOD tells which kind. */
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";

    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PUSH_ID = "push_id";

    /** METHOD_MESSAGE (the default; the text in EXTRA_MESSAGE), METHOD_NOTIFICATION_ARRIVED or METHOD_NOTIFICATION_CLICKED (EXTRA_TITLE, EXTRA_CONTENT). */
    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_MESSAGE = "message";
    public static final String METHOD_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String METHOD_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            onRegisterStatus(context, new RegisterStatus(intent.getStringExtra(EXTRA_CODE),
                    intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_PUSH_ID)));
        } else if (ACTION_MESSAGE.equals(action)) {
            String method = intent.getStringExtra(EXTRA_METHOD);
            if (METHOD_NOTIFICATION_ARRIVED.equals(method)) {
                onNotificationArrived(context, new MzPushMessage(intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_CONTENT)));
            } else if (METHOD_NOTIFICATION_CLICKED.equals(method)) {
                onNotificationClicked(context, new MzPushMessage(intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_CONTENT)));
            } else {
                onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
            }
        }
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public void onMessage(Context context, String message) {
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }
}
