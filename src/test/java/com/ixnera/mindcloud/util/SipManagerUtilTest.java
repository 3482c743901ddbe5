package com.ixnera.mindcloud.util;

import android.widget.ImageView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.sipphone.sdk.SipCoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: the resident's SIP account registers after login; the profile's LED shows the state. */
@RunWith(RobolectricTestRunner.class)
public class SipManagerUtilTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    /** The resident logged in (the account stored as after an earlier login) with the home screen open. */
    private static HomeActivity residentHome() {
        AppContext.setAccount(Env.RESIDENT);
        return Env.launch(Env.loginResident());
    }

    private static int led(HomeActivity home) {
        ImageView led = (ImageView) home.findViewById(R.id.status_led);
        return shadowOf(led.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theResidentsSipAccountRegistersAndTheLedShowsIt() {
        HomeActivity home = residentHome();
        Env.waitFor("the SIP registration", AppContext::getIsLogin);
        assertTrue(SipCoreManager.getLc().getDefaultProxyConfig().isRegistered());
        Env.click(home, R.id.id_tab_profile);
        Env.waitFor("the profile", () -> home.findViewById(R.id.status_led) != null);
        assertEquals(R.drawable.led_connected, led(home));
    }

    @Test
    public void aRefusedRegistrationClearsTheAccountAndShowsTheErrorLed() {
        HomeActivity home = residentHome();
        Env.waitFor("the SIP registration", AppContext::getIsLogin);
        Env.click(home, R.id.id_tab_profile);
        Env.waitFor("the profile", () -> home.findViewById(R.id.status_led) != null);

        // the network drops: the registration is gone and the LED says so
        LinphoneCore lc = SipCoreManager.getLc();
        lc.setNetworkReachable(false);
        Env.waitFor("the registration to drop", () -> !AppContext.getIsLogin());
        assertEquals(R.drawable.led_error, led(home));

        // back on the network the SIP server refuses the account (it no longer knows the password)
        lc.clearAuthInfos();
        lc.setNetworkReachable(true);
        Env.waitFor("the account to be cleared", () -> lc.getDefaultProxyConfig() == null);
        assertFalse(AppContext.getIsLogin());
        assertEquals(R.drawable.led_error, led(home));
        assertNull("nothing is left to call from", lc.interpretUrl("D1001"));
    }
}
