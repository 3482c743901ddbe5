/*
 * Turns every broadcast it receives into a Notify call on the listener given at construction, and
 * ignores the intent's action and extras. The platform needs a no-argument constructor to create
 * manifest-declared receivers, so this one has to be registered in code.
 */
package com.ixnera.mindcloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收告警通知广播并回调监听器
 */

public class AlarmNotifyReceiver extends BroadcastReceiver {
    private AlarmNotifyListener alarmNotifyListener;


    public AlarmNotifyReceiver(AlarmNotifyListener alarmNotifyListener) {
        this.alarmNotifyListener = alarmNotifyListener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        alarmNotifyListener.Notify();
    }

    public interface AlarmNotifyListener {
        void Notify();
    }
}
