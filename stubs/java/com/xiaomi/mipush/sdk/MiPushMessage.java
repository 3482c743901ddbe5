/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which is not served here.
 * A push message as PushMessageReceiver hands it to the app, read from the broadcast's extras.
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {

    private int messageType;
    private int passThrough;
    private String title;
    private String description;
    private String content;
    /** Never null: a message without extras has an empty map. */
    private final Map<String, String> extra = new HashMap<String, String>();

    static MiPushMessage fromIntent(Intent intent) {
        MiPushMessage message = new MiPushMessage();
        message.messageType = intent.getIntExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, 0);
        message.passThrough = intent.getIntExtra(PushMessageReceiver.EXTRA_PASS_THROUGH, 0);
        message.title = intent.getStringExtra(PushMessageReceiver.EXTRA_TITLE);
        message.description = intent.getStringExtra(PushMessageReceiver.EXTRA_DESCRIPTION);
        message.content = intent.getStringExtra(PushMessageReceiver.EXTRA_CONTENT);
        Bundle extras = intent.getBundleExtra(PushMessageReceiver.EXTRA_EXTRA);
        if (extras != null) {
            for (String key : extras.keySet()) {
                message.extra.put(key, String.valueOf(extras.get(key)));
            }
        }
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    int getPassThrough() {
        return passThrough;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "messageType={" + messageType + "},passThrough={" + passThrough + "},title={" + title
                + "},description={" + description + "},content={" + content + "},extra={" + extra + "}";
    }
}
