/*
 * Maps two action strings onto a DownLoadListener: DownLoadAction calls need() and DownLoadFinish
 * calls finish(). Any other action is ignored. The listener comes in through the constructor, so
 * the receiver is registered in code with a filter for these actions.
 */
package com.ixnera.mindcloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownLoadRecevice extends BroadcastReceiver {
    public static final String DownLoadAction = "com.ixnera.mindcloud.receiver.DownLoadAction";
    public static final String DownLoadFinish = "com.ixnera.mindcloud.receiver.DownLoadFinish";

    private DownLoadListener downLoadListener;

    public DownLoadRecevice(DownLoadListener downLoadListener) {
        this.downLoadListener = downLoadListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a String compares with equals(), so the action has to match a constant's
        // text exactly.
        switch (action) {
            case DownLoadAction:
                downLoadListener.need();
                break;
            case DownLoadFinish:
                downLoadListener.finish();
                break;
        }
    }

    public interface DownLoadListener {
        void need();

        void finish();
    }
}
