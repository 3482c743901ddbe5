/*
 * Each time it fires, it starts SipService and then calls PollingUtils.startPollingService with an
 * interval argument of 10, this receiver class and ACTION.
 */
package com.ixnera.mindcloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnera.mindcloud.service.SipService;
import com.ixnera.mindcloud.util.PollingUtils;

/**
 * 自启动服务的广播接收器
 *
 */
public class BootSipServiceReceiver extends BroadcastReceiver {
    /**
     * Action string passed to PollingUtils together with this class.
     */
    public static final String ACTION = "com.ixnera.mindcloud.receiver.BootSipServiceReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(Intent.ACTION_MAIN);
        serviceIntent.setClass(context, SipService.class);
        context.startService(serviceIntent);


        PollingUtils.startPollingService(context, 10, BootSipServiceReceiver.class, ACTION);
    }
}
