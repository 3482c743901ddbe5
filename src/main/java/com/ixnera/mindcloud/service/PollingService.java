package com.ixnera.mindcloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Posts the device heartbeat (RemoteWebApi.postHeartbeat) with the stored access token, the first
 * one at start and then every HEARTBEAT_INTERVAL until the service is stopped. Starting it again
 * restarts the same loop rather than adding one.
 */
public class PollingService extends Service {

    private static final String TAG = "PollingService";
    private static final long HEARTBEAT_INTERVAL = 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mHeartbeat = new Runnable() {
        @Override
        public void run() {
            // The token is read each time, so a new login's token is used from the next beat.
            RemoteWebApi.postHeartbeat(AppContext.getAccessToken(), mHeartbeatHandler);
            mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    private final AsyncHttpResponseHandler mHeartbeatHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "heartbeat statusCode = " + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "heartbeat failed, statusCode = " + statusCode);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeCallbacks(mHeartbeat);
        mHandler.post(mHeartbeat);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mHeartbeat);
        super.onDestroy();
    }
}
