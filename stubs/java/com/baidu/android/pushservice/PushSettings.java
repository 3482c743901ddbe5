/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which is not served here.
 * Debug mode makes the stand-in log what it does.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    static boolean sDebugMode;

    public static void enableDebugMode(Context context, boolean debugEnabled) {
        sDebugMode = debugEnabled;
    }
}
