/*
 * Owns the SIP core for the app. onCreate starts the core through SipCoreManager, adds a
 * call-state listener, and only then publishes itself as the static instance read by isReady and
 * instance(). Each start command shows or cancels the ongoing notification, following the SDK
 * preference. onDestroy clears the instance first, detaches the listener, destroys the core and
 * removes the notification.
 */
package com.ixnera.mindcloud.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.ui.linphone.InCallActivity;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipCorePreferences;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * SIP 服务: 创建并持有 SIP 核心, 来电时打开指定的界面
 *
 * Every start path starts it with ACTION_MAIN and waits until isReady(). Starting it again while
 * it runs only refreshes its notification.
 */
public class SipService extends Service {
    private static final String TAG = "SipService";
    private static final String NOTIFY_CHANNEL_ID = "sip_service";
    private static final int NOTIFY_ID = 1001;

    /**
     * Read by the start paths' wait threads, so it is volatile.
     */
    private static volatile SipService instance;

    /**
     * Opened when a call comes in, until a start path names another one.
     */
    private Class<? extends Activity> mIncomingReceivedActivity = InCallActivity.class;

    private LinphoneCoreListenerBase mListener;

    public static boolean isReady() {
        // Being ready means onCreate has finished, so the core and its listener exist.
        return instance != null;
    }

    public static SipService instance() {
        if (isReady()) {
            return instance;
        }
        // Callers check isReady first; this throws before onCreate completes and after onDestroy.
        throw new RuntimeException("SipService not instantiated yet");
    }

    public void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activity) {
        mIncomingReceivedActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 创建 SIP 核心
        SipCoreManager.createAndStart(this);
        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                if (state == LinphoneCall.State.IncomingReceived) {
                    onIncomingReceived();
                }
            }
        };
        SipCoreManager.getLc().addListener(mListener);
        // The instance is set last, so no reader sees it before the core exists and the listener
        // is added.
        instance = this;
        Log.e(TAG, "SipService ready");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 服务通知按 SDK 设置显示或隐藏
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (SipCorePreferences.instance().getServiceNotificationVisibility()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only from Android 8.0 on; creating the same channel
                // id again on each start does not add a second channel.
                manager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL_ID,
                        getString(R.string.sip_service_channel), NotificationManager.IMPORTANCE_LOW));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFY_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notifi_logo)
                    .setContentTitle(getString(R.string.sip_service_running))
                    .setOngoing(true);
            // The fixed NOTIFY_ID replaces the earlier notification instead of adding another.
            manager.notify(NOTIFY_ID, builder.build());
        } else {
            manager.cancel(NOTIFY_ID);
        }
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate again and rebuilds the core.
        return START_STICKY;
    }

    /**
     * 来电时打开指定的界面
     */
    private void onIncomingReceived() {
        Intent intent = new Intent().setClass(this, mIncomingReceivedActivity);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Incoming calls always open with video off, which InCallActivity uses to hide its video
        // window.
        intent.putExtra("VideoEnabled", false);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Cleared first, so isReady turns false before the core is torn down.
        instance = null;
        // The listener is removed only while the manager still has a core; destroy then releases
        // it.
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        SipCoreManager.destroy();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
