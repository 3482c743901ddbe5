/*
 * Covers account activation reached from a refused login: requesting the SMS code with its
 * 600-second countdown, verifying the code, and the server's answers for an empty or wrong code, a
 * repeat request, a wrong password and an account with no mobile. login and openActivation follow
 * the user's path through LoginActivity and its dialog, and each test runs against the stub server
 * started before it. CommunityServer.lastSmsCode reads the code the server last sent to a number,
 * so the test can type the right code or pick one that is sure to be wrong.
 */
package com.ixnera.mindcloud.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.CommunityServer;

import static com.ixnera.mindcloud.Env.text;
import static com.ixnera.mindcloud.Env.said;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: activating an account from the login screen's "not activated" dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {

    @Before
    public void server() {
        // Starts the stub server before each test; the logins and code requests go to it.
        Env.server();
    }

    @After
    public void stop() {
        Env.cleanUp();
    }

    /** Logs in from a new login screen, typing the fields and pressing the button. */
    static LoginActivity login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clears dialogs left by earlier screens, so the wait in openActivation sees only this
        // login's dialog.
        ShadowAlertDialog.reset();
        Env.type(login, R.id.edit_account, account);
        Env.type(login, R.id.edit_password, password);
        Env.click(login, R.id.btn_login);
        return login;
    }

    /** The way the app opens the activation: a refused login, then the dialog's OK. */
    static ActivateActivity openActivation(String account, String password) {
        LoginActivity login = login(account, password);
        Env.waitFor("the activation dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitStarted returns the intent the login started; launching it gives the real activation
        // screen with the extras the login passed.
        return Env.launch(Env.waitStarted(login, ActivateActivity.class));
    }

    private static void verify(ActivateActivity activate, String code) {
        Env.type(activate, R.id.activation_code, code);
        // Reset so that the toast checks after the click see only toasts shown from here on.
        ShadowToast.reset();
        Env.click(activate, R.id.verify);
    }

    @Test
    public void anAccountIsActivatedWithTheSmsCodeThenLogsIn() {
        ActivateActivity activate = openActivation("wangwu", "c123456");
        Button getCode = activate.findViewById(R.id.get_activation_code);
        Env.click(activate, R.id.get_activation_code);
        // The button is disabled once the countdown starts.
        Env.waitFor("the countdown", () -> !getCode.isEnabled());
        // Accepts 599 or 600, since a second may pass before the text is read.
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("(599|600)秒后可重发"));
        // Advances the main looper's clock by 600 seconds so the countdown ends without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertTrue("usable again after 10 minutes", getCode.isEnabled());
        assertEquals(text(R.string.get_activation_code), getCode.getText().toString());

        // The correct code is the last one the server sent to the account's mobile.
        verify(activate, CommunityServer.lastSmsCode("13800138002"));
        Env.waitToast(text(R.string.tip_info_activate_success));
        assertTrue(activate.isFinishing());

        // Once activated, the same credentials log straight in to HomeActivity.
        Env.waitStarted(login("wangwu", "c123456"), HomeActivity.class);
    }

    @Test
    public void theCodeRequestAndTheCodeAreCheckedAsTheServerAnswers() {
        ActivateActivity activate = openActivation("wangwu", "c123456");
        // An empty code must produce the enter-code message.
        verify(activate, "");
        said(R.string.tip_info_enter_activate);
        Env.click(activate, R.id.get_activation_code);
        // Waits until the server has issued a code, so that a wrong one can be chosen against it.
        Env.waitFor("the code", () -> CommunityServer.lastSmsCode("13800138002") != null);
        // Picks a code certain to differ from the issued one: 000000, unless that is the issued
        // code, then 111111.
        String wrong = CommunityServer.lastSmsCode("13800138002").equals("000000") ? "111111" : "000000";
        verify(activate, wrong);
        Env.waitToast(text(R.string.tip_info_error_activation_code));
        assertFalse(activate.isFinishing());

        // a second request within the 10 minutes, from a new activation screen
        ActivateActivity again = Env.launch(activate.getIntent());
        Env.click(again, R.id.get_activation_code);
        Env.waitToast(text(R.string.tip_info_error_wait_10_minute));
        // The refused request leaves the button enabled, with no countdown started.
        assertTrue(again.findViewById(R.id.get_activation_code).isEnabled());

        // a wrong password (the screen is opened with the extras the login passes)
        Intent wrongPassword = new Intent(activate.getIntent()).putExtra("password", "c1234567");
        Env.click(Env.launch(wrongPassword), R.id.get_activation_code);
        Env.waitToast(text(R.string.tip_login_error_password));

        // an account without a mobile is sent on to bind one
        ActivateActivity noMobile = openActivation("zhouqi", "d123456");
        Env.click(noMobile, R.id.get_activation_code);
        // The code request sends this account to UpdateMobileActivity with its account and
        // password, and closes the activation screen.
        Intent update = Env.waitStarted(noMobile, UpdateMobileActivity.class);
        Env.waitToast(text(R.string.tip_info_update_mobile));
        assertEquals("zhouqi", update.getStringExtra("account"));
        assertEquals("d123456", update.getStringExtra("password"));
        assertTrue(noMobile.isFinishing());
    }
}
