// Stand-in for the SIP engine SDK (org.linphone.core, not served): an account on the SIP server
// (identity and proxy) and its registration state, held by the core (LinphoneCore).
package org.linphone.core;

public class LinphoneProxyConfig {
    /** sip:user@domain with the display name, null when the identity text does not parse. */
    final LinphoneAddress mIdentity;
    /** sip:host[:port] of the server the REGISTER goes to, null when it does not parse. */
    final LinphoneAddress mProxy;
    LinphoneCore.RegistrationState mState = LinphoneCore.RegistrationState.RegistrationNone;

    LinphoneProxyConfig(String identity, String proxy) {
        mIdentity = LinphoneAddress.parse(identity);
        mProxy = LinphoneAddress.parse(proxy);
    }

    public boolean isRegistered() {
        return mState == LinphoneCore.RegistrationState.RegistrationOk;
    }

    @Override
    public String toString() {
        return "LinphoneProxyConfig[" + mIdentity + " via " + mProxy + ", " + mState + "]";
    }
}
