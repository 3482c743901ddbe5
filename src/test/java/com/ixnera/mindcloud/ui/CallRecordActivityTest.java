/*
 * Checks that the call records screen lists only incoming calls, most recent first, each with an
 * icon for how it ended. The test logs the resident in, waits for SIP registration and the
 * check-in, opens the screen from the first home grid cell and sees it empty. It then places calls
 * through the SIP core and pulls the list to reload it. records unwraps the header adapter so
 * counts exclude the header and footer rows, and row turns an item into its caller name plus the
 * resource entry name of its state icon.
 */
package com.ixnera.mindcloud.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.util.SipManagerUtil;
import com.sipphone.sdk.SipCoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J27: the call records list the incoming calls of the call log. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordActivityTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    private static ListAdapter records(CallRecordActivity screen) {
        ListAdapter adapter = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView().getAdapter();
        // The HeaderViewListAdapter wrapper appears only once header or footer views exist;
        // unwrapping makes getCount the record count, 0 when empty.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String row(CallRecordActivity screen, int position) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        View row = records(screen).getView(position, null, list);
        // The shadow drawable remembers the resource id it was made from, so the icon compares as
        // a name such as ic_incall_missed.
        int icon = shadowOf(((ImageView) row.findViewById(R.id.call_state)).getDrawable()).getCreatedFromResId();
        return ((TextView) row.findViewById(R.id.call_name)).getText() + " " + screen.getResources().getResourceEntryName(icon);
    }

    /** A finger drags the list down from its top and lets go. */
    private static void pullDown(View list) {
        // Every event shares one timestamp; the finger goes down at y 10, moves in 30-pixel steps
        // to y 1500 at x 10, and lifts there.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 1500; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1500, 0));
    }

    @Test
    public void theIncomingCallsShowWithTheirStateAfterAPull() {
        AppContext.setAccount(Env.RESIDENT); // stored by an earlier login
        HomeActivity home = Env.launch(Env.loginResident());
        // Polls until AppContext reports both the login and the check-in.
        Env.waitFor("the SIP registration and check-in", () -> AppContext.getIsLogin() && AppContext.getIsCheckIn());
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 0, 0); // call records
        CallRecordActivity screen = Env.launch(Env.waitStarted(home, CallRecordActivity.class));
        // With an empty log, the wait dialog has closed, the empty tip shows and the unwrapped
        // adapter has no rows.
        assertFalse("the wait dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tips_empty_record).getVisibility());
        assertEquals(0, records(screen).getCount());

        // a missed call, a declined one, an answered one, and a call the resident made
        LinphoneCore lc = SipCoreManager.getLc();
        // ringFrom returns the ringing call so the test can end it; this first one is ended from
        // the remote side instead.
        SipCoreManager.ringFrom("D1001");
        SipCoreManager.remoteHangUp();
        lc.terminateCall(SipCoreManager.ringFrom("D1002"));
        LinphoneCall answered = SipCoreManager.ringFrom("D2001");
        lc.acceptCall(answered);
        lc.terminateCall(answered);
        // The outgoing call is the fourth call but must not be listed, which is why three rows are
        // expected.
        SipManagerUtil.newOutgoingCall("D1003", "地下车库门");
        lc.terminateCall(lc.getCurrentCall());

        pullDown(screen.findViewById(R.id.pull_refresh_list));
        // The reload is asynchronous; the wait ends once any record is in.
        Env.waitFor("the reload", () -> records(screen).getCount() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.tips_empty_record).getVisibility());
        assertEquals(3, records(screen).getCount());
        // Most recent first: D2001 rang last and D1001 first.
        assertEquals("D2001 ic_incall_received", row(screen, 0));
        assertEquals("D1002 ic_incall_refuse", row(screen, 1));
        assertEquals("D1001 ic_incall_missed", row(screen, 2));
    }
}
