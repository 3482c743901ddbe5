// Stand-in for the SIP engine SDK (com.sipphone.sdk, not served): the SDK's settings the app sets.
package com.sipphone.sdk;

import org.linphone.core.LinphoneCore;

public class SipCorePreferences {
    private static SipCorePreferences instance;

    private boolean mServiceNotificationVisible = true;

    private SipCorePreferences() {
    }

    public static synchronized SipCorePreferences instance() {
        if (instance == null) {
            instance = new SipCorePreferences();
        }
        return instance;
    }

    /**
     * Turns the core's SIP log (tag LinphoneCore) on or off.
     */
    public void setDebugEnabled(boolean enabled) {
        LinphoneCore.setDebugMode(enabled);
    }

    /**
     * Whether the SIP service shows its ongoing notification.
     */
    public void setServiceNotificationVisibility(boolean visible) {
        mServiceNotificationVisible = visible;
    }

    public boolean getServiceNotificationVisibility() {
        return mServiceNotificationVisible;
    }
}
