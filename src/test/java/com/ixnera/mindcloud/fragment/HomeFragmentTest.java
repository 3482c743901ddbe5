/*
 * Tests the home tab against the local server. It covers the tenant spinner and what a tenant
 * switch moves (engine URL, SIP account, push tags), the banner's posted form, the offline tip,
 * the grid's six screens and the alarm badge. PostingWebView is installed as the WebView shadow
 * for the whole class, so the banner's postUrl really reaches the server and its answer can be
 * read from the shadow. Each test opens the resident's home through home() and waits for the
 * check-in probe before touching views.
 */
package com.ixnera.mindcloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.AlarmHistoryListActivity;
import com.ixnera.mindcloud.ui.CallRecordActivity;
import com.ixnera.mindcloud.ui.DoorRecordActivity;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.HomeActivityTest;
import com.ixnera.mindcloud.ui.MonitorActivity;
import com.ixnera.mindcloud.ui.TempPasswordActivity;
import com.ixnera.mindcloud.ui.linphone.AnnouncementActivity;
import com.sipphone.sdk.SipCoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;

import static com.ixnera.mindcloud.ui.HomeActivityTest.tap;
import static com.ixnera.mindcloud.ui.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the home page: tenant spinner, engine server, push tags, banner page, grid, alarm badge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeFragmentTest.PostingWebView.class)
public class HomeFragmentTest {

    /**
     * Robolectric's WebView loads nothing. This one does the host's part of postUrl: it sends the
     * form as the WebView would and shows the answer.
     */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        @RealObject
        WebView real;
        /**
         * postedUrl, postedData and page hold the last request and its answer for the test's
         * assertions. They stay null until postUrl runs.
         */
        String postedUrl;
        String postedData;
        String page;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = new String(postData, StandardCharsets.UTF_8);
            try {
                // A real HTTP POST with the form content type, sending the same bytes the app
                // passed in.
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(postData);
                }
                // For an error status, getInputStream throws IOException, which is rethrown below.
                page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // postUrl cannot declare IOException, so the exception is wrapped and the test
                // fails with its cause.
                throw new UncheckedIOException(e);
            }
            // The load callbacks run first. The answer is then loaded into the real WebView, with
            // the posted URL as its base.
            performSuccessfulPageLoadClientCallbacks();
            real.loadDataWithBaseURL(url, page, "text/html", "utf-8", null);
        }
    }

    @After
    public void stop() {
        Env.cleanUp();
    }

    private static HomeActivity home() {
        HomeActivity home = HomeActivityTest.openResidentHome();
        Env.waitFor("the check-in probe", AppContext::getIsCheckIn);
        return home;
    }

    @Test
    public void choosingTheOtherTenantMovesTheEngineSipAndTags() {
        HomeActivity home = home();
        Spinner tenants = home.findViewById(R.id.tenant_position);
        // Both tenants and a finished login must be in place before the spinner is used.
        Env.waitFor("the tenants", () -> tenants.getAdapter() != null && tenants.getAdapter().getCount() == 2
                && AppContext.getIsLogin());
        assertEquals(View.VISIBLE, tenants.getVisibility());
        // the tab shown again loads the notification settings (announcements on, adverts off)
        android.widget.SpinnerAdapter first = tenants.getAdapter();
        tap(home, R.id.id_tab_profile);
        tap(home, R.id.id_tab_home);
        // Leaving and reopening the home tab builds a new adapter, and comparing by identity with
        // first shows that the reload happened.
        Env.waitFor("the tenants again", () -> tenants.getAdapter() != first);

        // the banner page: the stand-in's adverts of the tenant, asked with the token
        PostingWebView banner = (PostingWebView) org.robolectric.shadow.api.Shadow.extract(home.findViewById(R.id.Banner));
        assertEquals(RemoteWebApi.API_URL + "/WebApp/Advertisement", banner.postedUrl);
        // The form carries the access token, tenant FV0001 and advertising space 2, in that order.
        assertTrue(banner.postedData, banner.postedData.matches("accessToken=[^&]+&tenantCode=FV0001&advertisingSpace=2"));
        assertTrue(banner.page, banner.page.contains("社区团购") && banner.page.contains("家政服务"));
        assertEquals(View.GONE, home.findViewById(R.id.top_banner).getVisibility());

        String engine = AppContext.getEngineUrl();
        // The saved engine URL is overwritten, so the switch below must derive the new URL from
        // the tenant rather than keep the current value.
        AppContext.setEngineUrl("http://127.0.0.12:1/elsewhere");
        // Clearing the proxy configs means the wait in registeredSipAccount can only see the
        // account this switch registers.
        SipCoreManager.getLc().clearProxyConfigs();
        tenants.setSelection(1);
        assertEquals("sip:8201070201@127.0.0.1", registeredSipAccount());
        assertEquals("FV0002", AppContext.getTenantCode());
        // For example, a saved URL ending in /FV0001 must now end in /FV0002.
        assertEquals(engine.replace("/FV0001", "/FV0002"), AppContext.getEngineUrl());
        assertEquals(Set.of("FV0002-3-01"), home.getSharedPreferences("baidu_push", Context.MODE_PRIVATE)
                .getStringSet("tags", null));

        SipCoreManager.getLc().clearProxyConfigs();
        tenants.setSelection(0);
        assertEquals("sip:8101011201@127.0.0.1", registeredSipAccount());
        assertEquals(engine, AppContext.getEngineUrl());
    }

    /** The account a door station's call reaches, once the new SIP account has registered. */
    private static String registeredSipAccount() {
        Env.waitFor("the SIP account", () -> SipCoreManager.getLc().getDefaultProxyConfig() != null
                && SipCoreManager.getLc().getDefaultProxyConfig().isRegistered());
        // A call rung from door D1001 shows which SIP account it reaches. Hanging up at once
        // leaves no call running for the next step.
        LinphoneCall call = SipCoreManager.ringFrom("D1001");
        SipCoreManager.remoteHangUp();
        return call.getCallLog().getTo().asStringUriOnly();
    }

    @Test
    public void theNetworkTipTheGridAndTheAlarmBadge() {
        HomeActivity home = home();
        ShadowConnectivityManager network = shadowOf(home.getSystemService(ConnectivityManager.class));
        // Saved so the network can be restored later in the test.
        NetworkInfo online = home.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        TextView tip = home.findViewById(R.id.tenant_tip);

        network.setActiveNetworkInfo(null);
        // With no active network, the connectivity broadcast makes the home tab react as if
        // offline.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Env.waitToast(text(R.string.tip_no_internet));
        assertEquals(View.GONE, home.findViewById(R.id.tenant_position).getVisibility());
        tap(home, R.id.id_tab_profile);
        tap(home, R.id.id_tab_home);
        // The tip shows only after the tab has been shown again.
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(text(R.string.statetip), tip.getText().toString());
        network.setActiveNetworkInfo(online);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Env.waitFor("the spinner", () -> home.findViewById(R.id.tenant_position).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tip.getVisibility());

        GridView grid = home.findViewById(R.id.gridview);
        // In grid order: a click on cell i must start screens[i].
        Class<?>[] screens = {CallRecordActivity.class, TempPasswordActivity.class, AlarmHistoryListActivity.class,
                DoorRecordActivity.class, AnnouncementActivity.class, MonitorActivity.class};
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            // getNextStartedActivity consumes the intent, so each check sees only the click just
            // made.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // an alarm push sets Alarm_Key and broadcasts ALARM_NoTIFY: the badge is on the alarm cell
        AppContext.setAlarm(true);
        home.sendBroadcast(new Intent("ALARM_NoTIFY"));
        // 100 ms of looper time lets the broadcast's receiver update the cells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < screens.length; i++) {
            // Only cell 2, the alarm history, shows the badge.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, grid.getChildAt(i).findViewById(R.id.alarm).getVisibility());
        }
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        ActivityController<AlarmHistoryListActivity> alarms = Robolectric.buildActivity(
                AlarmHistoryListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        alarms.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Opening and then destroying the alarm history screen must clear the badge on cell 2.
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.alarm).getVisibility());
    }
}
