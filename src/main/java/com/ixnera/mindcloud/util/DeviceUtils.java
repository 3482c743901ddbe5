/*
 * Returns a device identifier from the first non-empty of three sources, tried in order. The last
 * source is a UUID kept in BaseApplication's stored settings, so it survives restarts.
 */
package com.ixnera.mindcloud.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixnera.mindcloud.base.BaseApplication;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * Key of the stored fallback UUID. Changing it gives devices that rely on the last fallback a
     * new identifier.
     */
    private static final String PREF_DEVICE_UUID_KEY = "pref_device_uuid_key";

    /**
     * 设备码：手机的IMEI；系统不给IMEI时（没有电话功能、没有权限、Android 10 起）用 ANDROID_ID；
     * 两者都没有时用第一次生成后保存下来的随机UUID，所以同一台设备每次得到的都一样
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // SecurityException: no permission, or the system keeps the IMEI from apps
        }
        // TextUtils.isEmpty covers a null from a missing service or a caught exception as well as
        // an empty answer.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = BaseApplication.get(PREF_DEVICE_UUID_KEY, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // The UUID is saved right after it is created, so later calls read it back instead
                // of generating a different one.
                BaseApplication.set(PREF_DEVICE_UUID_KEY, id);
            }
        }
        return id;
    }
}
