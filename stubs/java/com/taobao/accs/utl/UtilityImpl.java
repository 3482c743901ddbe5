/*
 * Stand-in for com.taobao.accs.utl.UtilityImpl of the Umeng push SDK (com.umeng.umsdk:push),
 * which cannot run here (see com.umeng.message.PushAgent).
 */
package com.taobao.accs.utl;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class UtilityImpl {

    /** Whether the calling process is the app's main process (its name is the package name). */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
