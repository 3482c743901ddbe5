/*
 * Simulates incoming door-station calls through the SIP SDK's ringFrom and follows how the app
 * reacts. Started activities are drained from the application's shadow into a buffer, so intents
 * started by the service, the home screen or anything else can be found by class in any order. One
 * test answers and hangs up, and a successful incoming call is logged. Another resumes home while
 * a call rings to bring the call screen back, declines it, and shows a call screen opened with no
 * call closing at once. The last rings a locked, dark phone and checks that the keyguard is lifted
 * and a wake lock is held, then released within a minute.
 */
package com.ixnera.mindcloud.ui.linphone;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.sipphone.sdk.SipCoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCallLog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: a door station calls the resident; the call screen answers, hangs up, and the call is logged. */
@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {

    /**
     * Buffers intents taken from the application shadow, since getNextStartedActivity consumes
     * them; find scans this list, and waitStarted removes only the intent it returns.
     */
    private final List<Intent> started = new ArrayList<>();

    @After
    public void stop() {
        Env.cleanUp();
    }

    /** Logs the resident in (the account stored as after an earlier login); the home screen's controller. */
    private static ActivityController<HomeActivity> residentHome() {
        AppContext.setAccount(Env.RESIDENT);
        // The controller is returned, so a test can pause and resume the home screen.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, Env.loginResident()).setup();
        Env.waitFor("the SIP registration", AppContext::getIsLogin);
        return home;
    }

    /** Waits until an activity of this class was started (by anyone) and gives its intent. */
    private Intent waitStarted(Class<?> type) {
        // find runs once more after the wait, which only reports that a match exists; the intent
        // is then taken out of the buffer, so a second wait for the same class needs a new start.
        Env.waitFor(type.getSimpleName() + " to start", () -> find(type) != null);
        Intent intent = find(type);
        started.remove(intent);
        return intent;
    }

    private Intent find(Class<?> type) {
        Intent next;
        // Drains every pending start into the buffer first, then returns the earliest buffered
        // intent for the class, or null if there is none.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
        }
        for (Intent intent : started) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static String text(InCallActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aDoorStationsCallIsAnsweredHungUpAndLogged() {
        residentHome();
        SipCoreManager.ringFrom("D1001");
        // SipService brings up the screen login named (home), whose listener opens the call screen
        Intent fromService = waitStarted(HomeActivity.class);
        // The service starts home from outside an activity, so NEW_TASK must be set.
        assertTrue((fromService.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent intent = waitStarted(InCallActivity.class);
        // The default is true, so the assert passes only when the extra is present and false.
        assertFalse(intent.getBooleanExtra("VideoEnabled", true));

        InCallActivity screen = Env.launch(intent);
        assertEquals("D1001", text(screen, R.id.incall_name));
        assertEquals(screen.getString(R.string.incall_state_incoming), text(screen, R.id.incall_state));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.incall_answer).getVisibility());

        // Answering moves the state to connected and hides the answer button.
        Env.click(screen, R.id.incall_answer);
        Env.waitFor("the call to connect", () -> text(screen, R.id.incall_state).equals(screen.getString(R.string.incall_state_connected)));
        assertEquals(View.GONE, screen.findViewById(R.id.incall_answer).getVisibility());

        Env.click(screen, R.id.incall_hangup);
        Env.waitFor("the call screen to close", screen::isFinishing);
        // Entry 0 of the call logs is taken as this call; its from address is the caller at
        // 127.0.0.1.
        LinphoneCallLog log = SipCoreManager.getLc().getCallLogs()[0];
        assertEquals(CallDirection.Incoming, log.getDirection());
        assertEquals(LinphoneCallLog.CallStatus.Success, log.getStatus());
        assertEquals("sip:D1001@127.0.0.1", log.getFrom().asStringUriOnly());
    }

    @Test
    public void aCallStillRingingReopensTheScreenAndCanBeDeclined() {
        ActivityController<HomeActivity> home = residentHome();
        SipCoreManager.ringFrom("D1002");
        waitStarted(InCallActivity.class);
        // Clears the buffer, so the next wait must see a new start of the call screen rather than
        // the first one.
        started.clear();

        // the resident comes back to the home screen while it still rings
        home.pause().resume();
        InCallActivity screen = Env.launch(waitStarted(InCallActivity.class));
        Env.click(screen, R.id.incall_hangup);
        Env.waitFor("the call screen to close", screen::isFinishing);
        // Hanging up before answering logs the call as declined.
        assertEquals(LinphoneCallLog.CallStatus.Declined, SipCoreManager.getLc().getCallLogs()[0].getStatus());

        // with no call going on the call screen closes at once
        assertTrue(Env.<InCallActivity>launch(new Intent(RuntimeEnvironment.getApplication(), InCallActivity.class)).isFinishing());
    }

    @Test
    public void aCallToALockedDarkPhoneLightsItAWhileAndLiftsTheLock() {
        residentHome();
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        // The keyguard lock and the dark screen are set before the ring, so the call path sees a
        // locked, dark phone.
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsScreenOn(false);
        SipCoreManager.ringFrom("D1003");
        waitStarted(InCallActivity.class);
        assertFalse("the keyguard is lifted", shadowOf(keyguard.newKeyguardLock("")).isEnabled());
        // The latest wake lock must be held at once and released once a minute of main-looper time
        // has passed.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse("the wake lock is let go", lock.isHeld());
    }
}
