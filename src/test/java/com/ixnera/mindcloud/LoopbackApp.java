package com.ixnera.mindcloud;

import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.PrefConstants;

/**
 * The app as tests and the start command run it: AppContext, with its own server setting
 * (PREF_SERVER_IP) pointed at this machine (127.0.0.1, or the loopback
 * address in -Dserver.host) before it builds its server addresses.
 */
public class LoopbackApp extends AppContext {

    @Override
    public void onCreate() {
        getSharedPreferences(PrefConstants.PREF_FILE_NAME, MODE_PRIVATE).edit()
                .putString("PREF_SERVER_IP", System.getProperty("server.host", "127.0.0.1")).commit();
        super.onCreate();
    }
}
