/*
 * Forwards every broadcast it receives to the CheckChange callback given at construction. The
 * constructor accepts null, but a null callback makes onReceive throw a NullPointerException that
 * names this class.
 */
package com.ixnera.mindcloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckBroadcastReceiver extends BroadcastReceiver {

    private CheckChange checkChange = null;

    public CheckBroadcastReceiver(CheckChange checkChange) {
        this.checkChange = checkChange;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (checkChange != null) {
            checkChange.check();
        } else {
            throw new NullPointerException(getClass().getName() + "没初始化");
        }
    }

    public interface CheckChange {
        void check();
    }
}
