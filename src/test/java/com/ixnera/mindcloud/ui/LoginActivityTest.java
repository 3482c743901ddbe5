/*
 * Drives LoginActivity through Robolectric: each test builds a fresh screen after Env.server() and
 * types the account and password through submit. It then waits on what the screen starts, shows or
 * stores in AppContext. The tests cover a successful login that is remembered, refusals reported
 * by toast, an account sent to activation, and the wait dialog closing after a later request
 * fails. Env.cleanUp runs after every test.
 */
package com.ixnera.mindcloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.util.CyptoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.ixnera.mindcloud.Env.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: logging in from the login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void open() {
        Env.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stop() {
        Env.cleanUp();
    }

    /**
     * Both fields are typed before each click, so one call replaces whatever the previous submit
     * left. refusedLoginsSayWhy relies on this to try one combination after another on the same
     * screen.
     */
    private void submit(String account, String password) {
        Env.type(login, R.id.edit_account, account);
        Env.type(login, R.id.edit_password, password);
        Env.click(login, R.id.btn_login);
    }

    @Test
    public void theResidentLogsInAndIsRemembered() {
        submit(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        // waitStarted returns once HomeActivity has been started, so the AppContext checks below
        // see what the login stored.
        Env.waitStarted(login, HomeActivity.class);
        assertEquals(Env.RESIDENT, AppContext.getAccount());
        assertEquals("13800138000", AppContext.getMobile());
        assertEquals("FV0001", AppContext.getTenantCode());
        assertFalse(AppContext.getAccessToken().isEmpty());
        assertTrue(AppContext.getIsAutoLogin());
        // The password is kept encoded rather than as typed; decoding it with the key the app uses
        // gives back the typed password.
        assertNotEquals(Env.RESIDENT_PASSWORD, AppContext.getPwd());
        assertEquals(Env.RESIDENT_PASSWORD, CyptoUtils.decode("freeviewApp", AppContext.getPwd()));
        // The message expression is "open" only while the latest dialog exists and is showing, so
        // assertNull fails if a wait dialog is still on screen.
        assertNull("the wait dialog is closed", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? "open" : null);

        // A second LoginActivity, built on the same AppContext, must prefill both fields: the
        // remembered account and the password as it was typed.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Env.RESIDENT, ((android.widget.EditText) again.findViewById(R.id.edit_account)).getText().toString());
        assertEquals(Env.RESIDENT_PASSWORD, ((android.widget.EditText) again.findViewById(R.id.edit_password)).getText().toString());
    }

    @Test
    public void refusedLoginsSayWhy() {
        // The refusals come in order: an empty account is refused before the password is looked
        // at, even though one is given. Then come an empty password, and then the server's
        // wrong-password and unknown-account answers.
        submit("", "x");
        Env.waitToast(text(R.string.tip_info_enter_username));
        submit(Env.RESIDENT, "");
        Env.waitToast(text(R.string.tip_info_enter_password));
        submit(Env.RESIDENT, "wrong-password");
        Env.waitToast(text(R.string.tip_login_error_password));
        submit("nobody", "whatever1");
        Env.waitToast(text(R.string.tip_login_error_account));
        // With no active network reported, even the correct credentials get the no-internet tip,
        // so that tip cannot come from the server's answer.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        Env.waitToast(text(R.string.tip_no_internet));
    }

    @Test
    public void anAccountNotYetActivatedIsSentToActivation() {
        submit("wangwu", "c123456");
        // The dialog is found through Robolectric's record of the latest alert dialog; its
        // positive button is the one that leads on to activation.
        Env.waitFor("the activation dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The typed account and password must reach ActivateActivity as the account and password
        // extras.
        Intent intent = Env.waitStarted(login, ActivateActivity.class);
        assertEquals("wangwu", intent.getStringExtra("account"));
        assertEquals("c123456", intent.getStringExtra("password"));
    }

    @Test
    public void aFailedUserInfoRequestClosesTheWaitDialog() throws InterruptedException {
        submit(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        // up to the login's answer; the user info request, made after the next answer, finds no server
        for (int i = 0; i < 4000 && AppContext.getPwd().isEmpty(); i++) {
            // Runs queued main-looper tasks one at a time, pausing 5 ms for background answers,
            // until a stored password appears. It tries at most 4000 times, which is about 20
            // seconds of sleeping.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // The URL is changed only after the password is stored, so the login itself has already
        // succeeded and only the requests that follow meet the changed address.
        RemoteWebApi.API_URL = "http://127.0.0.1:1";
        // Passes only if the wait dialog is dismissed on that failure instead of being left
        // showing.
        Env.waitFor("the wait dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
