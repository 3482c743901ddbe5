/*
 * Tests ChangePwdActivity opened directly with the account, the current password and the access
 * token of a fresh resident login. A successful change finishes the screen and starts the login
 * screen, and the new password then reaches home. Empty or mismatched entries, and a wrong current
 * password, keep the screen open with a message. open builds the intent, so a test can pass a
 * different current password.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ixnera.mindcloud.Env.text;
import static com.ixnera.mindcloud.Env.said;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J8: setting a new password from ChangePwdActivity's own intent (account, password, access_token). */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    private ChangePwdActivity screen;

    @Before
    public void open() {
        // The login fills AppContext's access token, which open reads into the intent.
        Env.loginResident();
        screen = open(Env.RESIDENT_PASSWORD);
    }

    @After
    public void stop() {
        Env.cleanUp();
    }

    private static ChangePwdActivity open(String current) {
        return Env.launch(new Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity.class)
                .putExtra("account", Env.RESIDENT).putExtra("password", current)
                .putExtra("access_token", AppContext.getAccessToken()));
    }

    private static void submit(ChangePwdActivity screen, String password, String again) {
        Env.type(screen, R.id.password, password);
        Env.type(screen, R.id.confirm_password, again);
        // Reset right before the click, so any toast checked afterwards comes from this submit.
        ShadowToast.reset();
        Env.click(screen, R.id.reset_pwd);
    }

    @Test
    public void theNewPasswordIsSetThenTheLoginScreenLogsItIn() {
        submit(screen, "n123456", "n123456");
        Env.waitStarted(screen, LoginActivity.class);
        assertTrue(screen.isFinishing());
        // Logging in with the new password reaches HomeActivity.
        Env.waitStarted(ActivateActivityTest.login(Env.RESIDENT, "n123456"), HomeActivity.class);
    }

    @Test
    public void theNewPasswordIsAskedTwiceAndARefusalIsTold() {
        // Checked in this order: empty new password, empty confirmation, then a mismatch, each
        // with its own message.
        submit(screen, "", "n123456");
        said(R.string.tip_info_enter_password);
        submit(screen, "n123456", "");
        said(R.string.tip_info_enter_confirm_password);
        submit(screen, "n123456", "n1234567");
        said(R.string.tip_info_error_password);

        // A wrong current password passes the three local checks; its refusal is awaited as a
        // toast and the screen stays open.
        ChangePwdActivity wrongCurrent = open("a1234567");
        submit(wrongCurrent, "n123456", "n123456");
        Env.waitToast(text(R.string.tip_info_error_reset));
        assertFalse(wrongCurrent.isFinishing());
    }
}
