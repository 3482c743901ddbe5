// Stand-in for the SIP engine SDK (org.linphone.core, not served): the listener of the
// core. The core calls it on the main looper; subclasses override what they need.
package org.linphone.core;

public class LinphoneCoreListenerBase {

    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String smessage) {
    }
}
