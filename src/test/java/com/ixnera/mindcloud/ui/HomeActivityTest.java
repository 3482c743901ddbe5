package com.ixnera.mindcloud.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.receiver.BootSipServiceReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;

import stubs.server.CommunityServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 the home tabs, J20 calling the elevator from the elevator tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    /** The resident's home screen, reached from the login screen as the app reaches it. */
    public static HomeActivity openResidentHome() {
        return openHome(Env.loginResident());
    }

    /**
     * Opens the home screen the login started. The system keeps the connectivity broadcast
     * sticky (a receiver registered for it gets the current state at once); Robolectric keeps
     * none, so it is sent here first, as the host's part.
     */
    public static HomeActivity openHome(Intent home) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Env.launch(home);
    }

    /** Logs an account in from the login screen, as Env.loginResident does the resident. */
    public static Intent login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Env.type(login, R.id.edit_account, account);
        Env.type(login, R.id.edit_password, password);
        Env.click(login, R.id.btn_login);
        return Env.waitStarted(login, HomeActivity.class);
    }

    /** A tap on a tab or row, and the fragment switch it commits. */
    public static void tap(HomeActivity home, int id) {
        Env.click(home, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shown(HomeActivity home, String tab) {
        android.support.v4.app.Fragment f = home.getSupportFragmentManager().findFragmentByTag(tab);
        return f != null && f.isVisible();
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A new account registered with an SMS code (as NewRegisterActivity does): it lives nowhere. */
    private static void register(String name, String mobile, String password) throws IOException {
        Env.server();
        String base = RemoteWebApi.API_URL + "/api/";
        call("GET", base + "VerifyMobile?mobile=" + mobile, null);
        call("POST", base + "VerifyMobile", "{\"mobile\":\"" + mobile + "\",\"verificationCode\":\""
                + CommunityServer.lastSmsCode(mobile) + "\"}");
        call("POST", base + "Register", "{\"Username\":\"" + name + "\",\"Mobile\":\"" + mobile
                + "\",\"Password\":\"" + password + "\"}");
    }

    private static void call(String method, String url, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                RemoteWebApi.HTTP_USERNAME_PASSWORD.getBytes(StandardCharsets.UTF_8)));
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(method + " " + url, c.getResponseCode() < 300);
        c.disconnect();
    }

    @Test
    public void theResidentsHomeAndProfileTabs() {
        HomeActivity home = openResidentHome();
        Env.waitFor("the check-in probe", AppContext::getIsCheckIn);
        assertTrue(shown(home, "0"));
        // the announcement tags of every tenant and village, with Umeng
        Set<String> tags = home.getSharedPreferences("umeng_push_tags", Context.MODE_PRIVATE)
                .getStringSet("tags", null);
        assertEquals(Set.of("FV0001-3-01", "FV0001-3-02", "FV0002-3-01"), tags);
        // the polling that keeps SIP running
        assertTrue(shadowOf(home.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .anyMatch(a -> a.operation != null && BootSipServiceReceiver.class.getName().equals(
                        shadowOf(a.operation).getSavedIntent().getComponent().getClassName())));

        tap(home, R.id.id_tab_profile);
        assertTrue(shown(home, "2"));
        assertFalse(shown(home, "0"));
        tap(home, R.id.btn_back);
        assertTrue(shown(home, "0"));
        assertFalse(shown(home, "2"));

        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void anAccountNotCheckedInIsSentToTheProfile() throws IOException {
        register("newcomer", "13700137000", "n123456");
        Intent intent = login("newcomer", "n123456");
        AppContext.setIsCheckIn(true);   // left by an account checked in before on this phone
        HomeActivity home = openHome(intent);
        Env.waitFor("the check-in probe (204)", () -> !AppContext.getIsCheckIn());
        Env.waitFor("the home page's tip", () -> text(R.string.not_check_in).equals(
                ((TextView) home.findViewById(R.id.tenant_tip)).getText().toString()));
        assertEquals(View.GONE, home.findViewById(R.id.tenant_position).getVisibility());

        for (int tab : new int[] {R.id.id_tab_keycase, R.id.id_tab_elevator}) {
            tap(home, R.id.id_tab_home);
            ShadowToast.reset();
            tap(home, tab);
            assertEquals(text(R.string.not_check_in), ShadowToast.getTextOfLatestToast());
            assertTrue(shown(home, "2"));
        }
        assertEquals(View.GONE, home.findViewById(R.id.cols).getVisibility());
        Env.click(home, R.id.check_in_record);
        assertEquals(text(R.string.not_check_in), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        tap(home, R.id.id_tab_home);
        ShadowToast.reset();
        GridView grid = home.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.not_check_in), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home, "2"));
    }

    @Test
    public void theElevatorTabCallsTheElevatorToARoom() {
        HomeActivity home = openResidentHome();
        Env.waitFor("the check-in probe", AppContext::getIsCheckIn);

        // two effective rooms in FV0001, both in buildings with an elevator: the chooser
        Env.click(home, R.id.id_tab_elevator);
        AlertDialog chooser = chooserAfter(null);
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("1幢1201室", chooser.getListView().getAdapter().getItem(0));
        shadowOf(chooser).clickOnItem(0);
        Env.waitToast(text(R.string.tip_call_elevator_success));

        // FV0002: one effective room, summoned at once; its building has no elevator (405)
        ((Spinner) home.findViewById(R.id.tenant_position)).setSelection(1);
        Env.waitFor("the other tenant", () -> "FV0002".equals(AppContext.getTenantCode()));
        Env.click(home, R.id.id_tab_elevator);
        Env.waitToast(text(R.string.tip_operation_not_permitted));

        // a tenant where no room of the resident is effective
        AppContext.setTenantCode("FV0003");
        Env.click(home, R.id.id_tab_elevator);
        Env.waitToast(text(R.string.tip_room_for_elevator_failed));

        // the summon fails on the way (the server goes away while the chooser is open)
        AppContext.setTenantCode("FV0001");
        Env.click(home, R.id.id_tab_elevator);
        AlertDialog again = chooserAfter(chooser);
        CommunityServer.stop();
        try {
            shadowOf(again).clickOnItem(1);
            Env.waitToast(text(R.string.tip_call_elevator_failed));
        } finally {
            Env.server();
        }
    }

    /** Waits for a room chooser other than the one given to show. */
    private static AlertDialog chooserAfter(AlertDialog previous) {
        AlertDialog[] found = new AlertDialog[1];
        Env.waitFor("the room chooser", () -> {
            found[0] = ShadowAlertDialog.getLatestAlertDialog();
            return found[0] != null && found[0] != previous && found[0].isShowing() && found[0].getListView() != null
                    && text(R.string.dialog_title_choose_house).equals(String.valueOf(shadowOf(found[0]).getTitle()));
        });
        return found[0];
    }

    @Test
    public void aRecreatedHomeHasTheShakeToItself() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, Env.loginResident()).setup();
        Env.waitFor("the check-in probe", AppContext::getIsCheckIn);
        SystemSetupActivityTest.settle();   // the home tab's answers are in
        home.recreate();
        Object listener = ReflectionHelpers.getField(HomeActivity.mShakeHelper, "mListener");
        assertSame(home.get(), ReflectionHelpers.getField(listener, "this$0"));
    }
}
