/*
 * Stand-in for the Vivo push SDK (com.vivo.push), which is not served here.
 * A notification message as OpenClientPushMessageReceiver hands it to the app.
 */
package com.vivo.push.model;

import java.util.Map;

public class UPSNotificationMessage {

    private final String title;
    private final String content;
    private final Map<String, String> params;

    public UPSNotificationMessage(String title, String content, Map<String, String> params) {
        this.title = title;
        this.content = content;
        this.params = params;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{title='" + title + "', content='" + content + "', params=" + params + "}";
    }
}
