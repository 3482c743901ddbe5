/*
 * Started service that registers a connectivity listener in onCreate and removes it in onDestroy.
 * While it runs, losing the network shows a toast and getting it back does nothing.
 */
package com.ixnera.mindcloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.receiver.NetworkBroadcastReceiveHelp;

/**
 * 网络状态服务：首页在时运行（HomeFragment 启动和停止它），网络断开时提示用户
 */
public class NetWorkStateService extends Service {
    private NetworkBroadcastReceiveHelp mNetworkBroadcastReceiveHelp;

    @Override
    public void onCreate() {
        super.onCreate();
        mNetworkBroadcastReceiveHelp = new NetworkBroadcastReceiveHelp(this,
                new NetworkBroadcastReceiveHelp.OnNetworkStateChangedListener() {
                    @Override
                    public void onConnected() {
                    }

                    @Override
                    public void onDisConnected() {
                        AppContext.showToast(R.string.tip_no_internet);
                    }
                });
        mNetworkBroadcastReceiveHelp.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate; without it, the receiver would outlive
        // the service.
        mNetworkBroadcastReceiveHelp.unRegister();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
