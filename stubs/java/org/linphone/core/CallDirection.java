// Stand-in for the SIP engine SDK (org.linphone.core, not served): direction of a call in the call log.
package org.linphone.core;

public enum CallDirection {
    Incoming,
    Outgoing
}
