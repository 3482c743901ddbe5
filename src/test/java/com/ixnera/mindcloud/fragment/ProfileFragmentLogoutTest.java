/*
 * Drives a logged-in resident through the profile tab's app_exit row and its confirm dialog, then
 * checks that the session is gone on the device, on the server and at the next cold start. The
 * test first waits for the SIP account and the stored key list to exist, so that their later
 * absence shows the logout removed them. Env supplies the login, clicks and polling waits, and its
 * cleanUp after each test resets shared app state.
 */
package com.ixnera.mindcloud.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.LoginActivity;
import com.ixnera.mindcloud.ui.StartActivity;
import com.ixnera.mindcloud.util.ListDataSave;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sipphone.sdk.SipCoreManager;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: logging out from the profile tab's app_exit row and its confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentLogoutTest {

    @After
    public void stop() {
        // Runs after every test so the login, SIP core and stored data of one test do not carry
        // into the next.
        Env.cleanUp();
    }

    @Test
    public void loggingOutClearsTheSessionAndTheNextStartShowsTheLogin() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Env.launch(Env.loginResident());
        // Kept before logging out, because the server check further down needs the token the
        // session had.
        String token = AppContext.getAccessToken();
        // Reads the same stored list the key case writes, so its contents can be checked before
        // and after the logout.
        ListDataSave keys = new ListDataSave(app, "ckeyPopup");
        // Only once the core exists, has a default proxy config and the app is checked in does a
        // null proxy config after logout show a removal.
        Env.waitFor("the SIP account", () -> SipCoreManager.getLcIfManagerNotDestroyedOrNull() != null
                && SipCoreManager.getLc().getDefaultProxyConfig() != null && AppContext.getIsCheckIn());
        Env.click(home, R.id.id_tab_keycase);
        // Opening the key case stores the key list; the wait makes sure there is something for the
        // logout to delete.
        Env.waitFor("the stored key list", () -> keys.getDataList("KeyBean") != null);

        Env.click(home, R.id.id_tab_profile);
        // Idles the main looper so the profile fragment is laid out before its app_exit row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        Env.click(home, R.id.app_exit);
        // The confirm dialog opened by app_exit is the most recent AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Env.waitStarted(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(AppContext.getIsAutoLogin());
        assertNull(SipCoreManager.getLc().getDefaultProxyConfig());
        assertNull(keys.getDataList("KeyBean"));

        // the server lets the session go: a request with its token is refused (asked again until then,
        // the app does not wait for the logout's answer)
        int[] status = {-1};
        // Records the HTTP status on success and on failure alike, so a 401 lands through
        // onFailure while any other code leads to another request.
        AsyncHttpResponseHandler answer = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                status[0] = code;
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                status[0] = code;
            }
        };
        // status starts at -1, so the first poll sends a request and sets 0; while 0 a request is
        // in flight and nothing is sent; an answer such as 200 makes the next poll send again, and
        // only 401 ends the wait.
        Env.waitFor("the token to be refused", () -> {
            if (status[0] != 0 && status[0] != 401) {
                status[0] = 0;
                RemoteWebApi.getUserInfo(token, answer);
            }
            return status[0] == 401;
        });

        // Grants these permissions to the application before the launcher start, so the start
        // screen runs with them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_CONTACTS);
        // Built as a cold launch would be; with the session cleared this start is expected to
        // route to LoginActivity rather than home.
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Env.waitStarted(start, LoginActivity.class);
    }
}
