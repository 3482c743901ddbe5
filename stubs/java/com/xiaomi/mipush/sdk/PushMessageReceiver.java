/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which is not served here.
 * The receiver base class: it turns what the push service broadcasts to the app (or what a run or
 * test broadcasts in its place, with the actions and extras below) into the callbacks the app's
 * receiver overrides.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** A command result, a pass-through message, or a notification the user clicked. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** A notification message that has been shown. */
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    /** String: the command a result answers ("register"); present only on command results. */
    public static final String EXTRA_COMMAND = "command";
    /** long: 0 for success. */
    public static final String EXTRA_RESULT_CODE = "result_code";
    /** ArrayList&lt;String&gt;: the command's results (for "register", the regId). */
    public static final String EXTRA_COMMAND_ARGUMENTS = "command_arguments";

    /** int: 1 for a pass-through message, 0 for a notification message. */
    public static final String EXTRA_PASS_THROUGH = "pass_through";
    /** int: how the message was addressed (MiPushMessage.getMessageType()). */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_CONTENT = "content";
    /** Bundle of String values: the message's key-value extras (getExtra()). */
    public static final String EXTRA_EXTRA = "extra";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, MiPushMessage.fromIntent(intent));
        } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            if (intent.hasExtra(EXTRA_COMMAND)) {
                MiPushCommandMessage command = MiPushCommandMessage.fromIntent(intent);
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                    onReceiveRegisterResult(context, command);
                }
                onCommandResult(context, command);
            } else {
                MiPushMessage message = MiPushMessage.fromIntent(intent);
                if (message.getPassThrough() == 1) {
                    onReceivePassThroughMessage(context, message);
                } else {
                    onNotificationMessageClicked(context, message);
                }
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
