/*
 * Covers ResetPwdActivity as opened from LoginActivity's forget_pwd link. open clicks the link and
 * keeps the plain start intent, which the tests launch, sometimes twice, to get a screen. getCode
 * types a mobile and asks for an SMS code, while reset fills all four fields and submits; both
 * clear old toasts first. One test resets the resident's password with the code the server
 * recorded and ends up logged in on HomeActivity. The other walks the local checks and the
 * server's refusals.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import stubs.server.CommunityServer;

import static com.ixnera.mindcloud.Env.text;
import static com.ixnera.mindcloud.Env.said;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: resetting a forgotten password from the login screen's forget_pwd link. */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    private static final String MOBILE = "13800138000";   // the resident's

    /**
     * A plain start request, not one for a result; launching it again gives a second, separate
     * screen.
     */
    private Intent opened;

    @Before
    public void open() {
        Env.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Env.click(login, R.id.forget_pwd);
        opened = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), opened.getComponent().getClassName());
    }

    @After
    public void stop() {
        Env.cleanUp();
    }

    private static void getCode(ResetPwdActivity screen, String mobile) {
        Env.type(screen, R.id.mobile, mobile);
        ShadowToast.reset();
        Env.click(screen, R.id.get_verification_code);
    }

    private static void reset(ResetPwdActivity screen, String mobile, String code, String password, String again) {
        Env.type(screen, R.id.mobile, mobile);
        Env.type(screen, R.id.verification_code, code);
        Env.type(screen, R.id.password, password);
        Env.type(screen, R.id.confirm_password, again);
        ShadowToast.reset();
        Env.click(screen, R.id.reset_pwd);
    }

    @Test
    public void theResidentSetsANewPasswordByAnSmsCodeAndIsLoggedIn() {
        ResetPwdActivity screen = Env.launch(opened);
        Button button = screen.findViewById(R.id.get_verification_code);
        getCode(screen, MOBILE);
        // The countdown starting shows the code request went through before the code is read from
        // the server.
        Env.waitFor("the countdown", () -> !button.isEnabled());
        reset(screen, MOBILE, CommunityServer.lastSmsCode(MOBILE), "n123456", "n123456");
        // A successful reset logs in with the new password, starts HomeActivity and finishes the
        // reset screen.
        Env.waitStarted(screen, HomeActivity.class);
        assertEquals(Env.RESIDENT, AppContext.getAccount());
        assertEquals("n123456", CyptoUtils.decode("freeviewApp", AppContext.getPwd()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFieldsAndTheServersRefusalsAreToldApart() {
        ResetPwdActivity screen = Env.launch(opened);
        // The local checks come first and need no server. Both buttons check the mobile for
        // presence and format. Reset then checks the code, the new password, the confirmation and
        // whether they match, each with the earlier fields valid.
        getCode(screen, "");
        said(R.string.tip_info_enter_mobile);
        getCode(screen, "1380013800");
        said(R.string.tip_info_error_mobile);
        reset(screen, "", "1", "n123456", "n123456");
        said(R.string.tip_info_enter_mobile);
        reset(screen, "1380013800", "1", "n123456", "n123456");
        said(R.string.tip_info_error_mobile);
        reset(screen, MOBILE, "", "n123456", "n123456");
        said(R.string.tip_info_enter_verification);
        reset(screen, MOBILE, "1", "", "n123456");
        said(R.string.tip_info_enter_new_password);
        reset(screen, MOBILE, "1", "n123456", "");
        said(R.string.tip_info_enter_confirm_password);
        reset(screen, MOBILE, "1", "n123456", "n1234567");
        said(R.string.tip_info_error_password);

        // A well-formed number that belongs to no user is refused by the server when a code is
        // requested.
        getCode(screen, "13900000000");   // nobody's
        Env.waitToast(text(R.string.tip_info_error_no_user));
        getCode(screen, MOBILE);
        Env.waitFor("the code", () -> CommunityServer.lastSmsCode(MOBILE) != null);
        // A second screen asking for the same number within ten minutes is refused, so the limit
        // outlasts the first screen.
        getCode(Env.launch(opened), MOBILE);   // again within the 10 minutes
        Env.waitToast(text(R.string.tip_info_error_wait_10_minute));

        // Chooses whichever of 000000 and 111111 differs from the code sent, so the reset is
        // refused as a wrong code.
        String wrong = CommunityServer.lastSmsCode(MOBILE).equals("000000") ? "111111" : "000000";
        reset(screen, MOBILE, wrong, "n123456", "n123456");
        Env.waitToast(text(R.string.tip_info_error_verification_code));
        // The reset request itself also has the server check the number, which it refuses as
        // belonging to no user.
        reset(screen, "13900000000", "123456", "n123456", "n123456");
        Env.waitToast(text(R.string.tip_info_error_no_user));
    }
}
