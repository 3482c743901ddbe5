package com.ixnera.mindcloud.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.service.SipService;
import com.ixnera.mindcloud.util.SipManagerUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J28: the polling broadcast keeps SipService running. */
@RunWith(RobolectricTestRunner.class)
public class BootSipServiceReceiverTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    private static ShadowAlarmManager.ScheduledAlarm polling() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    @Test
    public void thePollingBroadcastStartsSipServiceAgain() throws PendingIntent.CanceledException {
        AppContext.setAccount(Env.RESIDENT); // stored by an earlier login
        Env.launch(Env.loginResident()); // the home screen sets the polling up
        ShadowAlarmManager.ScheduledAlarm alarm = polling();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(3000, alarm.getIntervalMs());

        SipManagerUtil.stopSipService();
        Env.waitFor("SipService to stop", () -> !SipService.isReady());
        alarm.operation.send();
        Env.waitFor("SipService to run again", SipService::isReady);
        assertEquals("the receiver polls on every 10 s", 10000, polling().getIntervalMs());
    }
}
