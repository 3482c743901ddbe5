/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which is not served here.
 * The receiver base class: it turns what the push service broadcasts to the app (or what a run or
 * test broadcasts in its place, with the actions and extras below) into the callbacks the app's
 * receiver overrides.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The answer to PushManager.startWork: the channel id in EXTRA_CHANNEL_ID. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /** A pass-through message: its text in EXTRA_MESSAGE_STRING. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String EXTRA_MESSAGE_STRING = "message_string";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onRegister(intent.getStringExtra(EXTRA_CHANNEL_ID));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE_STRING));
        }
    }

    protected void onRegister(String registrationId) {
    }

    protected void onMessage(Context context, String message) {
    }
}
