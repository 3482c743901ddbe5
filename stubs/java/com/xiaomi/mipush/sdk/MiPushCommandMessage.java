/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which is not served here.
 * The result of a command (such as "register") as PushMessageReceiver hands it to the app.
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.util.List;

public class MiPushCommandMessage {

    private String command;
    private long resultCode;
    private List<String> commandArguments;

    static MiPushCommandMessage fromIntent(Intent intent) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.command = intent.getStringExtra(PushMessageReceiver.EXTRA_COMMAND);
        message.resultCode = intent.getLongExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L);
        message.commandArguments = intent.getStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS);
        return message;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
