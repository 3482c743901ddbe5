/*
 * Intermediate screen opened from a notification: it cancels all of this app's notifications,
 * opens the alarm history list unless that list is already showing, and closes itself at once.
 */
package com.ixnera.mindcloud.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 手机接收到通知后跳转的中间页
 */
public class NotifiToActivity extends Activity {

    private NotificationManager mNotificationManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        if (!AlarmHistoryListActivity.isInshow) {
            Intent intent = new Intent(this, AlarmHistoryListActivity.class);
            // If the list activity already exists in the task, the activities above it are
            // cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
