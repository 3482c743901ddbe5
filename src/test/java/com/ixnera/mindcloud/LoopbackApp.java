package com.ixnera.mindcloud;

import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.PrefConstants;

/**
 * The app as tests and the start command run it: AppContext, with its own server setting
 * (PREF_SERVER_IP) pointed at this machine before it builds its server addresses.
 */
public class LoopbackApp extends AppContext {

    @Override
    public void onCreate() {
        getSharedPreferences(PrefConstants.PREF_FILE_NAME, MODE_PRIVATE).edit()
                .putString("PREF_SERVER_IP", "127.0.0.1").commit();
        super.onCreate();
    }
}
