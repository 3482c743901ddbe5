package com.ixnera.mindcloud.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CommunityServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: a connectivity change while online reaches the SIP core and logs in again. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    @Test
    public void aNetworkChangeWhileOnlineLogsInAgainAndPostsTheDevice() {
        AppContext.setAccount(Env.RESIDENT); // stored by an earlier login
        HomeActivity home = Env.launch(Env.loginResident());
        Env.waitFor("the SIP registration", AppContext::getIsLogin);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        AppContext.setAccessToken("expired");
        AppContext.setChannel("channel-after-change");

        // the network goes: the core drops the registration; it comes back: the core registers again
        shadowOf(cm).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        Env.waitFor("the registration to drop", () -> !AppContext.getIsLogin());
        shadowOf(cm).setActiveNetworkInfo(network);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Env.waitFor("the registration to come back", AppContext::getIsLogin);

        // the stored account and password logged in again: a new token, and the device posted with it
        Env.waitFor("a new token", () -> !"expired".equals(AppContext.getAccessToken()));
        Env.waitFor("the device post", () -> {
            JsonObject device = CommunityServer.smartDevice(AppContext.getIMEI());
            return device != null && "channel-after-change".equals(device.get("ChannelID").getAsString());
        });

        // offline (the home screen gone), a change does nothing
        AppContext.setIsOnline(false);
        AppContext.setAccessToken("kept");
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        Env.waitFor("the broadcast", () -> true);
        assertTrue(AppContext.getIsLogin());
        assertEquals("kept", AppContext.getAccessToken());
    }
}
