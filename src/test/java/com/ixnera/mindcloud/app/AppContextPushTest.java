/*
 * Sends the broadcasts a push service would send and checks what AppContext stores and what the
 * local CommunityServer records for this device's IMEI. Tokens land in AppContext (getChannel,
 * getManufactorToken). A changed vendor token is posted with the device's fields, which the tests
 * read back through posted(). Each test first waits until the start's own registration has set the
 * channel, because later checks compare against it. Env.cleanUp resets the shared app state after
 * each test.
 */
package com.ixnera.mindcloud.app;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.PushRegistar.MyMeizuRegister;
import com.ixnera.mindcloud.PushRegistar.MyMiPushRegistar;
import com.ixnera.mindcloud.PushRegistar.MyOppoRegister;
import com.ixnera.mindcloud.PushRegistar.MyVivoRegister;
import com.ixnera.mindcloud.util.MeHuaWeiRegister;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.server.CommunityServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J38: push tokens at start and the device post; the Umeng message handler (J39). */
@RunWith(RobolectricTestRunner.class)
public class AppContextPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        Env.cleanUp();
    }

    /** What the Xiaomi service broadcasts when a registration answers. */
    private void xiaomiRegistered(String regId) {
        // Result code 0 and a single token argument make the register answer succeed. setPackage
        // limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L)
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS, new ArrayList<>(Arrays.asList(regId))));
    }

    private static String posted(String field) {
        JsonObject device = CommunityServer.smartDevice(AppContext.getIMEI());
        // Gives null when the server has no device for this IMEI, or when the field is absent or
        // JSON null. This lets waitFor conditions poll it before the first post arrives.
        return device == null || !device.has(field) || device.get(field).isJsonNull() ? null : device.get(field).getAsString();
    }

    /**
     * Logs the resident in as a returning user (account already stored), so LoginActivity does not
     * restart SipService: its wait thread can see the old instance still ready and run
     * onServiceReady between the host's destroy and re-create ("SipService not instantiated yet").
     */
    private static Intent login() {
        // The account is stored before the login intent is built, so LoginActivity takes the
        // returning-user path. The intent returned here opens the home screen later in the test.
        AppContext.setAccount(Env.RESIDENT);
        return Env.loginResident();
    }

    /** Lets the looper and loopback requests run for a while (for what must not happen). */
    private static void settle() {
        // 20 rounds give the main looper 1000 ms of simulated time (20 × 50) and the loopback
        // requests about 500 ms of real time (20 × 25). waitFor cannot wait for something that
        // must not happen, so this fixed pause is used instead.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so a later wait on this thread still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void tokensAtStartAreStoredAndANewOneIsPosted() {
        Env.waitFor("the Umeng token as channel id", () -> !AppContext.getChannel().isEmpty());
        assertFalse(AppContext.getManufactorToken().isEmpty());

        Intent home = login();
        // This token differs from the one set at start, so it must be stored and posted together
        // with the current channel and the app version.
        xiaomiRegistered("mi-token-2");
        Env.waitFor("the new token posted", () -> "mi-token-2".equals(posted("ChannelManufactorAccessID")));
        assertEquals("mi-token-2", AppContext.getManufactorToken());
        assertEquals(AppContext.getChannel(), posted("ChannelID"));
        assertEquals(AppContext.getInstance().getVersionName(), posted("AppVersion"));

        // the same token again is not posted again
        AppContext.setChannel("channel-changed");
        // The channel was changed just before this resend. If the device had been posted again,
        // ChannelID would now read channel-changed, which the assertions below rule out.
        xiaomiRegistered("mi-token-2");
        settle();
        assertEquals("mi-token-2", posted("ChannelManufactorAccessID"));
        assertFalse("channel-changed".equals(posted("ChannelID")));

        // the home screen binds Baidu push: the device post's success starts the heartbeat
        Env.launch(home);
        // Only checks that some heartbeat value was recorded, not what it is.
        Env.waitFor("a heartbeat from PollingService", () -> posted("LastHeartbeat") != null);
    }

    @Test
    public void eachVendorRegistrationAnswersWithItsOwnToken() {
        Env.waitFor("the start's registrations", () -> !AppContext.getChannel().isEmpty());
        Runnable[] registrations = {
                () -> MyMiPushRegistar.register(app, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY"),
                () -> MeHuaWeiRegister.getToken(app),
                () -> MyVivoRegister.register(app),
                () -> MyMeizuRegister.register(app, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY"),
                () -> MyOppoRegister.register(app, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET"),
        };
        Set<String> tokens = new HashSet<>();
        for (Runnable registration : registrations) {
            // Clearing the stored vendor token before each run means the wait below can only be
            // satisfied by this registration's token, not the previous one.
            AppContext.set("ChannelManufactor", "");
            registration.run();
            Env.waitFor("a token", () -> !AppContext.getManufactorToken().isEmpty());
            tokens.add(AppContext.getManufactorToken());
        }
        // Five distinct values prove that no two registrations answered with the same token.
        assertEquals(5, tokens.size());
    }

    @Test
    public void anUmengOpenDoorMessageToastsItsText() throws JSONException {
        Env.waitFor("Umeng registered", () -> !AppContext.getChannel().isEmpty());
        // MsgType 6 in extra marks the open-door message, whose body text must appear as a toast.
        JSONObject message = new JSONObject().put("msg_id", "u1").put("display_type", "notification")
                .put("body", new JSONObject().put("title", "开门").put("text", "一期东门已打开"))
                .put("extra", new JSONObject().put("MsgType", "6"));
        app.sendBroadcast(new Intent(PushAgent.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushAgent.EXTRA_BODY, message.toString()));
        Env.waitToast("一期东门已打开");

        // The same JSON object is reused with a new msg_id (u2), a new body and MsgType 8.
        message.put("msg_id", "u2").put("body", new JSONObject().put("title", "呼叫").put("text", "来电"))
                .put("extra", new JSONObject().put("MsgType", "8"));
        app.sendBroadcast(new Intent(PushAgent.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushAgent.EXTRA_BODY, message.toString()));
        // A toast that never comes cannot be waited for, so the test settles first and then checks
        // that it was not shown.
        settle();
        assertFalse("only an open-door message toasts", ShadowToast.showedToast("来电"));
    }
}
