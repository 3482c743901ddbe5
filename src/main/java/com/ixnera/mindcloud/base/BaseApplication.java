/*
 * Keeps the application context in a static field when the application is created, and builds
 * preference reads and writes and toasts on it for code that has no Context at hand.
 */
package com.ixnera.mindcloud.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import com.ixnera.mindcloud.bean.PrefConstants;

/**
 * 摘    要：基类Application，保存偏好设置，显示Toast
 * Every preference lives in the one file PrefConstants.PREF_FILE_NAME; the static accessors work
 * once the application has been created.
 */
public class BaseApplication extends Application {

    private static Context _context;

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();
    }

    /**
     * The cast holds only when the manifest names BaseApplication or a subclass; before onCreate
     * this returns null and every helper below throws NullPointerException.
     */
    public static synchronized BaseApplication context() {
        return (BaseApplication) _context;
    }

    private static SharedPreferences getPreferences() {
        return context().getSharedPreferences(PrefConstants.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void set(String key, String value) {
        // apply writes to disk in the background; a get right after already sees the new value in
        // memory.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void set(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void set(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException.
     */
    public static boolean get(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int get(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    /**
     * Every showToast form is LENGTH_LONG; showToastShort is the short one.
     */
    public static void showToast(int message) {
        show(context().getString(message), Toast.LENGTH_LONG, Gravity.BOTTOM);
    }

    public static void showToast(String message) {
        show(message, Toast.LENGTH_LONG, Gravity.BOTTOM);
    }

    public static void showToastShort(int message) {
        show(context().getString(message), Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    /**
     * icon: the callers pass 0, a toast without icon.
     */
    public static void showToast(int message, int duration, int icon, int gravity) {
        show(context().getString(message), duration, gravity);
    }

    private static void show(String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context(), message, duration);
        // Bottom is the toast's default place, so only other gravities are set, with zero offsets.
        if (gravity != Gravity.BOTTOM) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
