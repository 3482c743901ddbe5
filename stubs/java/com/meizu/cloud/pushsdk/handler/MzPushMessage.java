/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which is not served here.
 * A notification message as MzPushMessageReceiver hands it to the app.
 */
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {

    private final String title;
    private final String content;

    public MzPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
