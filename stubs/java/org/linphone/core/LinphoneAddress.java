// Stand-in for the SIP engine SDK (org.linphone.core, not served): a SIP address,
// written as sip:user@domain, optionally with a display name: "Name" <sip:user@domain>.
package org.linphone.core;

public class LinphoneAddress {
    private String mDisplayName;
    final String mUserName;
    final String mDomain;

    LinphoneAddress(String displayName, String userName, String domain) {
        mDisplayName = displayName;
        mUserName = userName;
        mDomain = domain;
    }

    /**
     * Parses "sip:user@domain[;params]" or "sips:...", with an optional display name before it
     * ("Name" <sip:user@domain> or Name <sip:user@domain>). Returns null when the text is not a
     * SIP address (no sip scheme or no domain).
     */
    public static LinphoneAddress parse(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        String displayName = null;
        int lt = text.indexOf('<');
        if (lt >= 0) {
            int gt = text.indexOf('>', lt);
            if (gt < 0) {
                return null;
            }
            displayName = text.substring(0, lt).trim();
            if (displayName.length() >= 2 && displayName.startsWith("\"") && displayName.endsWith("\"")) {
                displayName = displayName.substring(1, displayName.length() - 1);
            }
            if (displayName.isEmpty()) {
                displayName = null;
            }
            text = text.substring(lt + 1, gt).trim();
        }
        String uri;
        if (text.startsWith("sip:")) {
            uri = text.substring(4);
        } else if (text.startsWith("sips:")) {
            uri = text.substring(5);
        } else {
            return null;
        }
        int semicolon = uri.indexOf(';');
        if (semicolon >= 0) {
            uri = uri.substring(0, semicolon);
        }
        String userName = "";
        String domain = uri;
        int at = uri.lastIndexOf('@');
        if (at >= 0) {
            userName = uri.substring(0, at);
            domain = uri.substring(at + 1);
        }
        if (domain.isEmpty()) {
            return null;
        }
        return new LinphoneAddress(displayName, userName, domain);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * The bare URI, without the display name.
     */
    public String asStringUriOnly() {
        return "sip:" + (mUserName.isEmpty() ? "" : mUserName + "@") + mDomain;
    }

    /**
     * The host part of the domain, without a port.
     */
    String host() {
        int colon = mDomain.lastIndexOf(':');
        return colon >= 0 ? mDomain.substring(0, colon) : mDomain;
    }

    /**
     * The port of the domain, 5060 when none is given, -1 when it is not a number.
     */
    int port() {
        int colon = mDomain.lastIndexOf(':');
        if (colon < 0) {
            return 5060;
        }
        try {
            return Integer.parseInt(mDomain.substring(colon + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return mDisplayName == null ? asStringUriOnly() : "\"" + mDisplayName + "\" <" + asStringUriOnly() + ">";
    }
}
