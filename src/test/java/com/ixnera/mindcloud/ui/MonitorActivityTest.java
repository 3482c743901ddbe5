/*
 * Follows a resident from HomeActivity's grid into MonitorActivity and through a call to a door
 * station. After login the test waits until AppContext reports both SIP registration and check-in,
 * then opens the monitor item. It checks how online and offline doors are drawn and whether they
 * can be tapped, calls an online door, waits for it to connect and hangs up. Finally it reads the
 * SIP core's call log for the finished call.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.linphone.InCallActivity;
import com.sipphone.sdk.SipCoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCallLog;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: monitoring a door station from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    /**
     * Asks the adapter for a new row view with no recycled view, so the row reflects the adapter's
     * data without the grid having to be laid out.
     */
    private static View door(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Returns the drawable resource id that the door icon's background was created from, which is
     * what tells door_online from door_offline.
     */
    private static int icon(View door) {
        return shadowOf(((ImageView) door.findViewById(R.id.iv_item)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tappingAnOnlineDoorCallsItAndHangingUpReturns() {
        AppContext.setAccount(Env.RESIDENT); // stored by an earlier login
        HomeActivity home = Env.launch(Env.loginResident());
        // Both flags must be set before the monitor item is opened, so the later door call does
        // not race the registration or the check-in.
        Env.waitFor("the SIP registration and check-in", () -> AppContext.getIsLogin() && AppContext.getIsCheckIn());
        GridView items = (GridView) home.findViewById(R.id.gridview);
        items.performItemClick(null, 5, 5); // monitor
        MonitorActivity monitor = Env.launch(Env.waitStarted(home, MonitorActivity.class));

        GridView doors = (GridView) monitor.findViewById(R.id.gridview);
        Env.waitFor("the doors", () -> doors.getAdapter() != null);
        // The door list arrives asynchronously, so the count is read only once the adapter is set.
        // Four doors are expected, with index 0 online and index 3 offline.
        assertEquals(4, doors.getAdapter().getCount());
        View online = door(doors, 0);
        assertEquals("一期东门", ((TextView) online.findViewById(R.id.key_name)).getText().toString());
        assertEquals(R.drawable.door_online, icon(online));
        assertTrue(online.findViewById(R.id.key_layout).isEnabled());
        View offline = door(doors, 3); // 地下车库门 (二期北门 is offline too, but opens offline: it counts as online)
        assertEquals(R.drawable.door_offline, icon(offline));
        // An offline door's key_layout is disabled, so tapping it cannot start a call.
        assertFalse(offline.findViewById(R.id.key_layout).isEnabled());

        online.findViewById(R.id.key_layout).performClick();
        Intent intent = Env.waitStarted(monitor, InCallActivity.class);
        InCallActivity screen = Env.launch(intent);
        assertEquals("一期东门", ((TextView) screen.findViewById(R.id.incall_name)).getText().toString());
        // The call screen first shows the door's name with the calling state, then switches to
        // connected once the door station answers.
        assertEquals(screen.getString(R.string.incall_state_calling),
                ((TextView) screen.findViewById(R.id.incall_state)).getText().toString());
        Env.waitFor("the door station to answer", () -> ((TextView) screen.findViewById(R.id.incall_state)).getText()
                .toString().equals(screen.getString(R.string.incall_state_connected)));

        // Hanging up finishes only the call screen; MonitorActivity stays open beneath it.
        Env.click(screen, R.id.incall_hangup);
        Env.waitFor("the call screen to close", screen::isFinishing);
        assertFalse(monitor.isFinishing());
        // Index 0 is read as this call, the only one the test places: outgoing, addressed to the
        // door's SIP address on the local host, and ended with success.
        LinphoneCallLog log = SipCoreManager.getLc().getCallLogs()[0];
        assertEquals(CallDirection.Outgoing, log.getDirection());
        assertEquals("sip:D1001@127.0.0.1", log.getTo().asStringUriOnly());
        assertEquals(LinphoneCallLog.CallStatus.Success, log.getStatus());
    }
}
