/*
 * Binds temporary card codes through BandCard and checks the toast each server answer gives. bind
 * builds the screen, types a code, taps bind, waits for the expected toast and leaves through the
 * back button. The test runs it under the resident, again with the access token overwritten, and
 * finally under a second account trying a code the resident has already bound.
 */
package com.ixnera.mindcloud.ui;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** J14: binding a temporary card from the profile's band row. */
@RunWith(RobolectricTestRunner.class)
public class BandCardTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    private static void bind(String code, String toast) {
        BandCard band = Robolectric.buildActivity(BandCard.class).setup().get();
        // Clearing earlier toasts lets waitToast match only this attempt's message.
        ShadowToast.reset();
        Env.type(band, R.id.card, code);
        Env.click(band, R.id.band);
        Env.waitToast(toast);
        Env.click(band, R.id.btn_back);
        assertTrue(band.isFinishing());
    }

    @Test
    public void aCardCodeBindsOnceAndOnlyToOneAccount() {
        Env.server();
        HomeActivityTest.login(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        bind("TC80001001", "绑定成功");
        bind("TC99999999", "绑定码无效");
        String token = AppContext.getAccessToken();
        // With a replaced token the attempt ends in the unknown-error toast; the saved token goes
        // back before the next login.
        AppContext.setAccessToken("expired");
        bind("TC80001002", "未知错误");
        AppContext.setAccessToken(token);

        HomeActivityTest.login("lisi", "b123456");
        bind("TC80001001", "此临时卡已被其他人绑定");
    }
}
