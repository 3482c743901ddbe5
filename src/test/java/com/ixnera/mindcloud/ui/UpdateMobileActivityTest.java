/*
 * Covers binding a mobile number to an account that has none. Activating such an account opens the
 * update-mobile screen. That screen rejects an empty number, a malformed number and a number
 * already in use, then accepts MOBILE and finishes. The account then activates and logs in with
 * the new mobile as its user name, and AppContext must report the original account name and the
 * new mobile. The test server is started before each test, and everything is reset after it.
 */
package com.ixnera.mindcloud.ui;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CommunityServer;

import static com.ixnera.mindcloud.Env.text;
import static com.ixnera.mindcloud.Env.said;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J9: an account without a mobile binds one (from the activation's 409), then logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateMobileActivityTest {

    /**
     * Must be free on the server so that the binding succeeds; the number tried before it is
     * already taken.
     */
    private static final String MOBILE = "13600136000";

    @Before
    public void server() {
        Env.server();
    }

    @After
    public void stop() {
        Env.cleanUp();
    }

    /**
     * Toasts are reset after typing and before the click, so the following check sees only this
     * submission's toast.
     */
    private static void submit(UpdateMobileActivity screen, String mobile) {
        Env.type(screen, R.id.mobile, mobile);
        ShadowToast.reset();
        Env.click(screen, R.id.update_mobile);
    }

    @Test
    public void theNewMobileIsBoundAndThenLogsIn() {
        ActivateActivity activate = ActivateActivityTest.openActivation("zhouqi", "d123456");
        Env.click(activate, R.id.get_activation_code);
        UpdateMobileActivity update = Env.launch(Env.waitStarted(activate, UpdateMobileActivity.class));

        submit(update, "");
        // The first two refusals are checked with said, without the wait used for the server's
        // answers further down.
        said(R.string.tip_info_enter_mobile);
        submit(update, "23600136000");
        said(R.string.tip_info_error_mobile);
        submit(update, "13800138000");   // the resident's
        // The server refuses a number held by another account, and the screen stays open.
        Env.waitToast(text(R.string.tip_info_set_error));
        assertFalse(update.isFinishing());
        submit(update, MOBILE);
        Env.waitToast(text(R.string.tip_info_set_success));
        assertTrue(update.isFinishing());

        // the mobile is the user name now; the account still wants its activation
        ActivateActivity again = ActivateActivityTest.openActivation(MOBILE, "d123456");
        Env.click(again, R.id.get_activation_code);
        // The SMS code is read from the test server's record for MOBILE once one has been sent.
        Env.waitFor("the code", () -> CommunityServer.lastSmsCode(MOBILE) != null);
        Env.type(again, R.id.activation_code, CommunityServer.lastSmsCode(MOBILE));
        Env.click(again, R.id.verify);
        Env.waitToast(text(R.string.tip_info_activate_success));

        Env.waitStarted(ActivateActivityTest.login(MOBILE, "d123456"), HomeActivity.class);
        // A login by mobile still reports the account name that was used at first.
        assertEquals("zhouqi", AppContext.getAccount());
        assertEquals(MOBILE, AppContext.getMobile());
    }
}
