/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which is not served here.
 * startWork answers as the push service would: an ACTION_RECEIVE broadcast to the app's
 * PushMessageReceiver with the channel id, derived from the API key and this device (the same at
 * every start). The subscribed tags are kept in the shared preferences file PREFS_NAME (key
 * "tags").
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private static final String TAG = "BaiduPushManager";
    public static final String PREFS_NAME = "baidu_push";
    private static final String KEY_TAGS = "tags";

    public static void startWork(Context context, int loginType, String apiKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.FINGERPRINT;
        }
        String channelId = UUID.nameUUIDFromBytes(("baidu:" + apiKey + ":" + device).getBytes()).toString();
        if (PushSettings.sDebugMode) {
            Log.i(TAG, "startWork apiKey = " + apiKey + ", channelId = " + channelId);
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
    }

    public static void setTags(Context context, List<String> tags) {
        Set<String> stored = getTags(context);
        stored.addAll(tags);
        saveTags(context, stored);
    }

    public static void delTags(Context context, List<String> tags) {
        Set<String> stored = getTags(context);
        stored.removeAll(tags);
        saveTags(context, stored);
    }

    public static void listTags(Context context) {
        if (PushSettings.sDebugMode) {
            Log.i(TAG, "listTags = " + getTags(context));
        }
    }

    private static Set<String> getTags(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new HashSet<String>(prefs.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        if (PushSettings.sDebugMode) {
            Log.i(TAG, "tags = " + tags);
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putStringSet(KEY_TAGS, tags).apply();
    }
}
