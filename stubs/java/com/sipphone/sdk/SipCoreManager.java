// Stand-in for the SIP engine SDK (com.sipphone.sdk over org.linphone.core, not served): holds the
// one core (org.linphone.core.LinphoneCore) from createAndStart() to destroy(); the core keeps its
// accounts and call logs in CONFIG_FILE in the app's files folder.
// ringFrom() and remoteHangUp() are the stand-in's own: the door station's side of a call, for a
// run or a test.
package com.sipphone.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class SipCoreManager {
    private static SipCoreManager instance;

    private static final String CONFIG_FILE = "sipcore.json";

    private final LinphoneCore mLc;

    private SipCoreManager(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        mLc = new LinphoneCore(isReachable(cm, false), new File(c.getFilesDir(), CONFIG_FILE));
    }

    public static synchronized SipCoreManager createAndStart(Context c) {
        if (instance != null) {
            throw new RuntimeException("Sip core manager is already initialized");
        }
        instance = new SipCoreManager(c.getApplicationContext());
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        instance.mLc.destroy();
        instance = null;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized SipCoreManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new RuntimeException("Sip core manager should be created before accessed");
    }

    public static synchronized LinphoneCore getLc() {
        return getInstance().mLc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.mLc;
    }

    /**
     * Tells the core whether the network can be reached now (registrations drop or are made
     * again).
     */
    public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
        mLc.setNetworkReachable(isReachable(cm, noConnectivity));
    }

    private static boolean isReachable(ConnectivityManager cm, boolean noConnectivity) {
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return !noConnectivity && info != null && info.isConnected();
    }

    /**
     * Stand-in hook: a door station at this address ("sip:D0101@domain" or "D0101" on the
     * account's domain) calls the app. Null when the app's account is not registered or a call is
     * going on.
     */
    public static LinphoneCall ringFrom(String address) {
        return getLc().ringFrom(address);
    }

    /**
     * Stand-in hook: the far end hangs up the call going on.
     */
    public static void remoteHangUp() {
        getLc().remoteHangUp();
    }
}
