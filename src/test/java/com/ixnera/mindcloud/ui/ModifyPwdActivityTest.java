/*
 * Checks ModifyPwdActivity end to end. open logs the resident in through Env, switches
 * HomeActivity to the profile tab and follows its modify_pwd row to the screen; submit fills the
 * three password fields and clicks. One test changes the password and confirms that only the new
 * one still logs in. The other walks the local checks in order, then meets a server refusal caused
 * by a bad access token.
 */
package com.ixnera.mindcloud.ui;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.util.CyptoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ixnera.mindcloud.Env.text;
import static com.ixnera.mindcloud.Env.said;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: changing the password from the profile tab's modify_pwd row. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    /**
     * Toasts are cleared just before the click, so the latest toast can only come from this
     * submit.
     */
    private static void submit(ModifyPwdActivity screen, String old, String password, String again) {
        Env.type(screen, R.id.old_password, old);
        Env.type(screen, R.id.password, password);
        Env.type(screen, R.id.confirm_password, again);
        ShadowToast.reset();
        Env.click(screen, R.id.modify_pwd);
    }

    /** Logs the resident in and opens the screen from the profile tab. */
    private static ModifyPwdActivity open() {
        HomeActivity home = Env.launch(Env.loginResident());
        Env.click(home, R.id.id_tab_profile);
        // Idles the main looper so the tab switch completes and the modify_pwd row is in place
        // before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Env.click(home, R.id.modify_pwd);
        return Env.launch(Env.waitStarted(home, ModifyPwdActivity.class));
    }

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() {
        ModifyPwdActivity screen = open();
        submit(screen, Env.RESIDENT_PASSWORD, "n123456", "n123456");
        Env.waitToast(text(R.string.tip_info_set_success));
        assertTrue(screen.isFinishing());
        // AppContext now holds the new password, encoded with the same key the login uses.
        assertEquals("n123456", CyptoUtils.decode("freeviewApp", AppContext.getPwd()));

        // A fresh login with the old password is refused by the server, while the new password
        // reaches HomeActivity.
        ActivateActivityTest.login(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        Env.waitToast(text(R.string.tip_login_error_password));
        Env.waitStarted(ActivateActivityTest.login(Env.RESIDENT, "n123456"), HomeActivity.class);
    }

    @Test
    public void theOldPasswordIsCheckedAgainstTheStoredOneAndTheNewOneTwice() {
        ModifyPwdActivity screen = open();
        // One field at a time is made wrong while the earlier ones stay valid, which shows the
        // order. The old password is checked for presence and against the stored one first. Then
        // come the new password, its confirmation, whether the two match, and last whether the new
        // one differs from the old.
        submit(screen, "", "n123456", "n123456");
        said(R.string.tip_info_enter_old_password);
        submit(screen, "a1234567", "n123456", "n123456");
        said(R.string.tip_info_error_old_password);
        submit(screen, Env.RESIDENT_PASSWORD, "", "n123456");
        said(R.string.tip_info_enter_new_password);
        submit(screen, Env.RESIDENT_PASSWORD, "n123456", "");
        said(R.string.tip_info_enter_confirm_password);
        submit(screen, Env.RESIDENT_PASSWORD, "n123456", "n1234567");
        said(R.string.tip_info_error_password);
        submit(screen, Env.RESIDENT_PASSWORD, Env.RESIDENT_PASSWORD, Env.RESIDENT_PASSWORD);
        said(R.string.tip_info_error_password_same);

        // With an unusable token the server refuses the change. The screen stays open and the
        // stored password is left unchanged.
        AppContext.setAccessToken("expired");
        submit(screen, Env.RESIDENT_PASSWORD, "n123456", "n123456");
        Env.waitToast(text(R.string.tip_info_set_error));
        assertFalse(screen.isFinishing());
        assertEquals(Env.RESIDENT_PASSWORD, CyptoUtils.decode("freeviewApp", AppContext.getPwd()));
    }
}
