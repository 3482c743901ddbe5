/*
 * Subclasses the push SDK's message receiver without adding behaviour: the constructor and
 * onReceive both delegate straight to the superclass.
 */
package com.ixnera.mindcloud.receiver;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.support.api.push.PushMsgReceiver;

public class HuaWeiReceiver extends PushMsgReceiver {
    private static final String TAG = "HuaWeiReceiver";
    public HuaWeiReceiver() {
        super();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
