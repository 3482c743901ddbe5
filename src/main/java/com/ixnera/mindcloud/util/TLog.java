/*
 * Both overloads pass straight to Log.e, so every message is logged at error level; there is no
 * level switch or filtering.
 */
package com.ixnera.mindcloud.util;

import android.util.Log;

/**
 * 日志输出（error级别），不带tag时用 LOG_TAG
 */
public class TLog {
    public static final String LOG_TAG = "TLog";

    public static void e(String log) {
        Log.e(LOG_TAG, log);
    }

    public static void e(String tag, String log) {
        Log.e(tag, log);
    }
}
