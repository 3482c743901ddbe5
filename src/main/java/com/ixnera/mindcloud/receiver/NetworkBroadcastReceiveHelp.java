/*
 * Turns each connectivity broadcast into one listener call, onConnected or onDisConnected. The
 * choice comes from NetUtils' current state, not from the intent. register and unRegister must be
 * called in pairs on the same context, because unregistering a receiver that is not registered
 * throws.
 */
package com.ixnera.mindcloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixnera.mindcloud.util.NetUtils;

/**
 * 监听网络连接变化：每次连接变化时按当前是否有网回调 onConnected 或 onDisConnected
 * （注册后系统马上送来一次当前状态）
 */
public class NetworkBroadcastReceiveHelp {
    private final Context mContext;
    private final OnNetworkStateChangedListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read when the broadcast is delivered, so several quick changes each
            // report the state as it is at delivery.
            if (NetUtils.isConnected()) {
                mListener.onConnected();
            } else {
                mListener.onDisConnected();
            }
        }
    };

    public NetworkBroadcastReceiveHelp(Context context, OnNetworkStateChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void register() {
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegister() {
        mContext.unregisterReceiver(mReceiver);
    }

    public interface OnNetworkStateChangedListener {
        void onConnected();

        void onDisConnected();
    }
}
