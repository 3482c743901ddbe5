// Stand-in for the SIP engine SDK (com.sipphone.sdk, not served): address helpers.
package com.sipphone.sdk;

import org.linphone.core.LinphoneAddress;

public class SipCoreUtils {

    /**
     * "sip:D0101@10.0.0.1" gives "D0101"; text without a scheme or domain is returned as far as
     * it goes.
     */
    public static String getUsernameFromAddress(String address) {
        if (address.contains("sip:")) {
            address = address.replace("sip:", "");
        }
        if (address.contains("@")) {
            address = address.split("@")[0];
        }
        return address;
    }

    public static boolean isSipAddress(String numberOrAddress) {
        return LinphoneAddress.parse(numberOrAddress) != null;
    }
}
