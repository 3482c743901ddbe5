/*
 * Checks that the repeating alarm set up by the home screen brings SipService back after it stops,
 * registered again and with its call history kept. The test records one missed call, stops the
 * service, fires the alarm's PendingIntent by hand, then expects the service ready, the alarm
 * rescheduled at a 10 s interval, the account registered, the missed call still logged and a new
 * ring opening the in-call screen. polling asserts each time it is read that exactly one alarm is
 * scheduled.
 */
package com.ixnera.mindcloud.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.service.SipService;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.linphone.InCallActivity;
import com.ixnera.mindcloud.util.SipManagerUtil;
import com.sipphone.sdk.SipCoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J28: the polling broadcast keeps SipService running, with its account and call log. */
@RunWith(RobolectricTestRunner.class)
public class BootSipServiceReceiverTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    /**
     * Fails unless exactly one alarm is scheduled, so the receiver's rescheduling must replace the
     * polling alarm rather than add a second.
     */
    private static ShadowAlarmManager.ScheduledAlarm polling() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    @Test
    public void thePollingBroadcastStartsSipServiceAgainRegisteredWithItsCalls() throws PendingIntent.CanceledException {
        AppContext.setAccount(Env.RESIDENT); // stored by an earlier login
        HomeActivity home = Env.launch(Env.loginResident()); // the home screen sets the polling up
        ShadowAlarmManager.ScheduledAlarm alarm = polling();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The home screen schedules the first alarm at 3000 ms; after the receiver runs, the
        // interval is expected to be 10000 ms.
        assertEquals(3000, alarm.getIntervalMs());
        Env.waitFor("the SIP registration", AppContext::getIsLogin);
        SipCoreManager.ringFrom("D1001");
        SipCoreManager.remoteHangUp(); // a missed call
        // Drains the started-activity queue so the later wait for InCallActivity cannot match a
        // screen opened by the first ring.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens that ring opened
        }

        SipManagerUtil.stopSipService();
        Env.waitFor("SipService to stop", () -> !SipService.isReady());
        // Sends the alarm's broadcast directly instead of advancing the clock to the next alarm
        // time.
        alarm.operation.send();
        Env.waitFor("SipService to run again", SipService::isReady);
        assertEquals("the receiver polls on every 10 s", 10000, polling().getIntervalMs());

        Env.waitFor("the account to register again", () -> {
            LinphoneProxyConfig cfg = SipCoreManager.getLc().getDefaultProxyConfig();
            return cfg != null && cfg.isRegistered();
        });
        LinphoneCallLog[] logs = SipCoreManager.getLc().getCallLogs();
        // Exactly one entry: the missed call from before the restart survived and nothing else was
        // logged.
        assertEquals(1, logs.length);
        assertEquals("sip:D1001@127.0.0.1", logs[0].getFrom().asStringUriOnly());
        assertEquals(LinphoneCallLog.CallStatus.Missed, logs[0].getStatus());
        // A new ring must reach the restarted core and open InCallActivity from home.
        assertNotNull(SipCoreManager.ringFrom("D1002"));
        Env.waitStarted(home, InCallActivity.class);
    }
}
