/*
 * Exercises the SMS-code registration reached from LoginActivity's register link. open starts
 * LoginActivity, clicks the link and keeps the for-result request it fires, and screen launches a
 * new NewRegisterActivity from that request each time. Tests read the code the server sent through
 * CommunityServer.lastSmsCode and run the resend countdown on the main looper's clock. They also
 * hand the finished screen's result back to LoginActivity to check the login that follows.
 */
package com.ixnera.mindcloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.util.CyptoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubs.server.CommunityServer;

import static com.ixnera.mindcloud.Env.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: registering with an SMS code from the login screen's register link. */
@RunWith(RobolectricTestRunner.class)
public class NewRegisterActivityTest {

    /**
     * A number that can still be registered, unlike the resident's 13800138000, which the server
     * refuses as registered already.
     */
    private static final String MOBILE = "13700137000";

    private LoginActivity login;
    /**
     * The request LoginActivity made for NewRegisterActivity, kept so the register screen's result
     * can later be handed back to LoginActivity against it.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void open() {
        Env.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Env.click(login, R.id.register);
        // The link must start NewRegisterActivity for a result; the assertion checks that the
        // request targets that class.
        opened = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(NewRegisterActivity.class.getName(), opened.intent.getComponent().getClassName());
    }

    @After
    public void stop() {
        Env.cleanUp();
    }

    /**
     * Every call launches a new screen from the same intent; the throttling test uses this to ask
     * for a code from a second instance.
     */
    private NewRegisterActivity screen() {
        return Env.launch(opened.intent);
    }

    private static void fill(Activity a, String account, String password, String mobile, String code) {
        Env.type(a, R.id.account, account);
        Env.type(a, R.id.password, password);
        Env.type(a, R.id.mobile, mobile);
        Env.type(a, R.id.verification_code, code);
        Env.click(a, R.id.register);
    }

    @Test
    public void aNewUserRegistersAndIsLoggedInWithoutATenant() {
        NewRegisterActivity register = screen();
        Button getCode = register.findViewById(R.id.get_verification_code);
        Env.type(register, R.id.mobile, MOBILE);
        Env.click(register, R.id.get_verification_code);
        // The button turns disabled when the countdown starts. Its label reads 600 or 599 seconds,
        // depending on whether one tick has passed by the time it is read.
        Env.waitFor("the countdown", () -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("(599|600)秒后可重发"));
        // Advancing the looper's clock by 600 seconds runs the whole countdown without real
        // waiting. After it the button is enabled again and shows its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertTrue("usable again after 10 minutes", getCode.isEnabled());
        assertEquals(text(R.string.get_verification_code), getCode.getText().toString());

        // The code is the one the server recorded for this number, so registration goes through
        // with a real code.
        fill(register, "xiaoming", "x123456", MOBILE, CommunityServer.lastSmsCode(MOBILE));
        Env.waitFor("the registration", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // The two screens were launched separately, so the register screen's result code and
        // intent are delivered to LoginActivity by hand. LoginActivity then logs in and starts
        // HomeActivity.
        shadowOf(login).receiveResult(opened.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        Intent home = Env.waitStarted(login, HomeActivity.class);
        assertEquals("xiaoming", AppContext.getAccount());
        assertEquals("x123456", CyptoUtils.decode("freeviewApp", AppContext.getPwd()));

        HomeActivity homeScreen = Env.launch(home);
        // A newly registered user has no tenant, so opening the keycase tab shows the
        // not-checked-in tip and check-in stays false.
        Env.click(homeScreen, R.id.id_tab_keycase);
        Env.waitToast(text(R.string.not_check_in));
        assertFalse(AppContext.getIsCheckIn());
    }

    @Test
    public void gettingTheCodeChecksTheMobileAndSaysWhyTheServerRefused() {
        NewRegisterActivity register = screen();
        // The mobile is refused three ways in turn: empty, malformed, and already registered. The
        // last refusal comes from the server.
        Env.click(register, R.id.get_verification_code);
        Env.waitToast(text(R.string.tip_info_enter_mobile));
        Env.type(register, R.id.mobile, "12800138000");
        Env.click(register, R.id.get_verification_code);
        Env.waitToast(text(R.string.tip_info_error_mobile));
        Env.type(register, R.id.mobile, "13800138000");   // the resident's: registered already
        Env.click(register, R.id.get_verification_code);
        Env.waitToast(text(R.string.tip_info_update_mobile));

        Env.type(register, R.id.mobile, MOBILE);
        Env.click(register, R.id.get_verification_code);
        // Waiting until the server has recorded the code ensures the first request was handled
        // before the second screen asks again.
        Env.waitFor("the code", () -> CommunityServer.lastSmsCode(MOBILE) != null);
        NewRegisterActivity again = screen();
        Env.type(again, R.id.mobile, MOBILE);
        Env.click(again, R.id.get_verification_code);
        // A second request for the same number within ten minutes is refused even from a new
        // screen, so the limit does not depend on the first screen's countdown.
        Env.waitToast(text(R.string.tip_info_error_wait_10_minute));

        // With the server stopped, the request fails with the generic get-code error. The finally
        // block starts the server again, so the test leaves it running as it found it.
        CommunityServer.stop();
        try {
            // A different number is used, so the ten-minute limit on MOBILE cannot be what refuses
            // this request.
            Env.type(again, R.id.mobile, "13700137001");
            Env.click(again, R.id.get_verification_code);
            Env.waitToast(text(R.string.tip_info_error_get_code));
        } finally {
            Env.server();
        }
    }

    @Test
    public void registeringChecksEachFieldInTurnThenTheCode() {
        NewRegisterActivity register = screen();
        // Each fill breaks one field of an otherwise valid form, so the toast names the first
        // check that fails. The order is account, password, mobile presence, mobile format, then
        // code presence.
        fill(register, "", "x123456", MOBILE, "1");
        Env.waitToast(text(R.string.tip_info_enter_username));
        fill(register, "xiaoming", "", MOBILE, "1");
        Env.waitToast(text(R.string.tip_info_enter_password));
        fill(register, "xiaoming", "x123456", "", "1");
        Env.waitToast(text(R.string.tip_info_enter_mobile));
        // A ten-digit number is refused as malformed.
        fill(register, "xiaoming", "x123456", "1370013700", "1");
        Env.waitToast(text(R.string.tip_info_error_mobile));
        fill(register, "xiaoming", "x123456", MOBILE, "");
        Env.waitToast(text(R.string.tip_info_enter_verification));
        // A well-formed code for a number that has had no code sent gets the get-code-again tip,
        // not the wrong-code one.
        fill(register, "xiaoming", "x123456", MOBILE, "123456");   // no code was sent
        Env.waitToast(text(R.string.tip_info_get_code_again));

        Env.type(register, R.id.mobile, MOBILE);
        Env.click(register, R.id.get_verification_code);
        Env.waitFor("the code", () -> CommunityServer.lastSmsCode(MOBILE) != null);
        // Chooses whichever of 000000 and 111111 differs from the code that was sent, so the
        // submitted code is certainly wrong.
        String wrong = CommunityServer.lastSmsCode(MOBILE).equals("000000") ? "111111" : "000000";
        fill(register, "xiaoming", "x123456", MOBILE, wrong);
        Env.waitToast(text(R.string.tip_info_error_verification_code));
        assertFalse(register.isFinishing());
    }
}
