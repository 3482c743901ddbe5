/*
 * Checks the profile tab of a resident's home screen: the account, mobile and version it shows,
 * the SIP status LED following registration, the screen each row opens, and the pages the privacy
 * and check-in screens load. led and title read back what a screen shows. The row check pairs two
 * parallel arrays by index, so they must keep the same length and order. The privacy row is last
 * in the loop, so its started intent is the one the web-page check reuses.
 */
package com.ixnera.mindcloud.fragment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.BandCard;
import com.ixnera.mindcloud.ui.CheckInActivity;
import com.ixnera.mindcloud.ui.CheckInRecordActivity;
import com.ixnera.mindcloud.ui.FaceCollectionActivity;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.HomeActivityTest;
import com.ixnera.mindcloud.ui.ModifyPwdActivity;
import com.ixnera.mindcloud.ui.SystemSetupActivity;
import com.ixnera.mindcloud.ui.WebActivity;
import com.ixnera.mindcloud.util.SipManagerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixnera.mindcloud.ui.HomeActivityTest.tap;
import static com.ixnera.mindcloud.ui.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J13: the profile page: account, SIP status LED, its rows, the check-in and web pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @After
    public void stop() {
        // Resets shared app state after every test so one test's login does not leak into the
        // next.
        Env.cleanUp();
    }

    /**
     * Returns the drawable resource id the LED image was created from, read through Robolectric's
     * shadow, so it can be compared with R.drawable ids.
     */
    private static int led(HomeActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.status_led)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the action-bar title of any screen that uses the shared tv_actionbar_title view.
     */
    private static String title(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_actionbar_title)).getText().toString();
    }

    @Test
    public void theProfileShowsTheAccountAndOpensItsRows() {
        HomeActivity home = HomeActivityTest.openResidentHome();
        // Waits for check-in and SIP login so the LED can be expected to show connected when the
        // tab opens.
        Env.waitFor("the SIP registration", () -> AppContext.getIsCheckIn() && AppContext.getIsLogin());
        tap(home, R.id.id_tab_profile);
        assertEquals("zhangsan", ((TextView) home.findViewById(R.id.account)).getText().toString());
        assertEquals("13800138000", ((TextView) home.findViewById(R.id.mobile)).getText().toString());
        assertEquals(AppContext.getInstance().getVersionName(), ((TextView) home.findViewById(R.id.version)).getText().toString());
        assertEquals(R.drawable.led_connected, led(home));
        // The row container must be visible for the row clicks below to reach their views.
        assertEquals(View.VISIBLE, home.findViewById(R.id.cols).getVisibility());
        // the registration goes away: the LED follows while the profile shows
        SipManagerUtil.clearSipAccount();
        // Polled rather than read at once because the LED changes asynchronously after the account
        // is cleared.
        Env.waitFor("the LED", () -> led(home) == R.drawable.led_error);

        // rows[i] must open screens[i]; the last pair, privacy, leaves opened holding the
        // WebActivity intent.
        int[] rows = {R.id.check_in, R.id.check_in_record, R.id.setting, R.id.face, R.id.band, R.id.modify_pwd, R.id.privacy};
        Class<?>[] screens = {CheckInActivity.class, CheckInRecordActivity.class, SystemSetupActivity.class,
                FaceCollectionActivity.class, BandCard.class, ModifyPwdActivity.class, WebActivity.class};
        Intent opened = null;
        for (int i = 0; i < rows.length; i++) {
            Env.click(home, rows[i]);
            // getNextStartedActivity consumes the started intent, so each click is checked against
            // its own start only.
            opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        Env.click(home, R.id.app_version);   // Bugly's upgrade check

        // the privacy page: its title and address (an outside host, which loads nothing here)
        WebActivity privacy = Env.launch(opened);
        assertEquals(text(R.string.privacy), title(privacy));
        // The web view must load the url extra the row put in the intent, unchanged.
        assertEquals(opened.getStringExtra("url"),
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());

        // the check-in page: its address comes from the account server
        CheckInActivity checkIn = Env.launch(new Intent(home, CheckInActivity.class));
        assertEquals(text(R.string.check_in_title), title(checkIn));
        WebView page = checkIn.findViewById(R.id.web_view);
        // The expected address is RemoteWebApi.API_URL followed by /CheckIn; it is polled because
        // the URL arrives asynchronously.
        Env.waitFor("the check-in page", () -> (RemoteWebApi.API_URL + "/CheckIn").equals(shadowOf(page).getLastLoadedUrl()));
    }
}
