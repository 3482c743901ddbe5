/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push 6.0.1), which is served but cannot run
 * here: its registration and its messages go over the ACCS long connection to the Umeng servers
 * (umengacs.m.taobao.com), a connection made in native code (org.android.spdy.SpdyAgent, the
 * libtnet .so built for Android ABIs only) from a separate ":channel" process; on the JVM there
 * is neither that library nor that server, so register would never answer and no message could
 * arrive.
 *
 * register answers as the service would: IUmengRegisterCallback.onSuccess(deviceToken) on the
 * main thread, the token derived from the app key and this device (the same at every start).
 * From then on a message the service delivers (or a run or test broadcasts in its place:
 * ACTION_MESSAGE to the app's package with the message JSON, see UMessage, in EXTRA_BODY) goes to
 * the message handler, which shows notification messages; a tap on one goes to the notification
 * click handler.
 */
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushAgent {

    private static final String TAG = "PushAgent";

    public static final String ACTION_MESSAGE = "org.agoo.android.intent.action.RECEIVE";
    public static final String EXTRA_BODY = "body";
    static final String ACTION_NOTIFICATION_CLICK = "com.umeng.message.action.NOTIFICATION_CLICK";

    private static PushAgent singleton;

    private final Context mContext;
    private final TagManager mTagManager;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler();
    private boolean mNotificationOnForeground = true;
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UMessage message;
            try {
                message = new UMessage(new JSONObject(intent.getStringExtra(EXTRA_BODY)));
            } catch (JSONException e) {
                Log.e(TAG, "bad message: " + e);
                return;
            }
            if (ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
                mNotificationClickHandler.handleMessage(context, message);
            } else {
                mMessageHandler.handleMessage(context, message);
            }
        }
    };

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
        mTagManager = new TagManager(mContext);
    }

    public static synchronized PushAgent getInstance(Context context) {
        // One agent per application (a new application, as in each test run, gets a new one).
        if (singleton == null || singleton.mContext != context.getApplicationContext()) {
            singleton = new PushAgent(context);
        }
        return singleton;
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences config = mContext.getSharedPreferences(UMConfigure.PREFS_NAME, Context.MODE_PRIVATE);
        String appkey = config.getString("appkey", null);
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(config.getString("secret", null))) {
            Log.e(TAG, "appkey and message secret must not be empty (UMConfigure.init)");
            return;
        }
        String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.FINGERPRINT;
        }
        final String deviceToken = UUID.nameUUIDFromBytes(("umeng:" + appkey + ":" + device).getBytes()).toString();
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_MESSAGE);
            filter.addAction(ACTION_NOTIFICATION_CLICK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, filter);
            }
            mReceiverRegistered = true;
        }
        Log.i(TAG, "register deviceToken = " + deviceToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public TagManager getTagManager() {
        return mTagManager;
    }

    public String getMessageChannel() {
        return mContext.getSharedPreferences(UMConfigure.PREFS_NAME, Context.MODE_PRIVATE).getString("channel", null);
    }

    public void setNotificaitonOnForeground(boolean onForeground) {
        mNotificationOnForeground = onForeground;
    }

    boolean getNotificationOnForeground() {
        return mNotificationOnForeground;
    }
}
