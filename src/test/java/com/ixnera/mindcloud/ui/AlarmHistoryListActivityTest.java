/*
 * Drives the alarm history screen under Robolectric: a test logs the resident in through the
 * shared login helpers, taps the third cell of the home grid, builds the screen from the captured
 * intent and waits for its rows before asserting on titles, times, states and clicks. The static
 * helpers are package-visible for the other screen tests. They hide the pull-to-refresh list's
 * header and footer rows behind item indices, so item n sits at adapter position n + 1. openAlarms
 * fills the home and alarms fields, and badge reads home, so badge only works after openAlarms.
 * Env.server runs before every test and Env.cleanUp after it.
 */
package com.ixnera.mindcloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.PushMessageBean;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29-J31: the alarm history from the home grid, handling an alarm, an alarm's detail. */
@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryListActivityTest {

    /**
     * Set by openAlarms and read by badge; it stays usable after the alarm screen is destroyed,
     * which lets the badge be checked afterwards.
     */
    private HomeActivity home;
    /**
     * Kept as a controller rather than the activity, so a test can drive pause, stop and destroy
     * itself.
     */
    private ActivityController<AlarmHistoryListActivity> alarms;

    @Before
    public void start() {
        Env.server();
    }

    @After
    public void stop() {
        Env.cleanUp();
    }

    /** Logs the account in through the login screen and opens home as the app does (HomeActivityTest's way). */
    static HomeActivity home(String account, String password) {
        // Defaults checkedIn to true, so callers block until AppContext reports the check-in.
        return home(account, password, true);
    }

    static HomeActivity home(String account, String password, boolean checkedIn) {
        HomeActivity home = HomeActivityTest.openHome(HomeActivityTest.login(account, password));
        if (checkedIn) {
            // Env.waitFor polls AppContext.getIsCheckIn until it is true; with checkedIn false the
            // caller gets home without this wait.
            Env.waitFor("the check-in", AppContext::getIsCheckIn);
        }
        return home;
    }

    /** Taps a cell of the home grid; gives the intent it starts. */
    static Intent tapCell(HomeActivity home, int position, Class<? extends Activity> opened) {
        GridView grid = home.findViewById(R.id.gridview);
        // The position doubles as the item id; getChildAt gives null for a cell that is not laid
        // out.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Returns the intent home started for the expected class, so the caller builds or launches
        // the target itself.
        return Env.waitStarted(home, opened);
    }

    static ListView rows(Activity activity) {
        // The pull-to-refresh widget wraps the real ListView; clicks and adapter reads go to that
        // inner list.
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The list's item n (the list's header row comes first, its footer row last). */
    static View row(ListView list, int n) {
        // Adds one to skip the header row, so item 0 is adapter position 1; passing a null
        // convertView builds a fresh row from the adapter's current data.
        return list.getAdapter().getView(n + 1, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void waitRows(ListView list, int items) {
        // Counts the header and footer on top of the items, so 4 items means an adapter count of
        // 6; a null adapter counts as not ready.
        Env.waitFor(items + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == items + 2);
    }

    /** Pulls the list down with the finger until it refreshes. */
    static void pullDown(Activity activity) {
        View view = activity.findViewById(R.id.pull_refresh_list);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 20, moves in 20-pixel steps to y 1000 with event times rising
        // by the same amount, and lifts 1100 ms after the down, a drag long enough to start the
        // refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 40; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 50, 1000, 0));
    }

    static String string(int id) {
        // Resolves app string resources, so expected labels follow the app's text rather than a
        // hard-coded copy.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private ListView openAlarms() {
        // Raising the alarm flag before home opens makes the alarm cell show its badge, which the
        // first test then sees cleared.
        AppContext.setAlarm(true);
        home = home(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        // setup() creates, starts and resumes the screen from the intent the grid tap produced.
        alarms = Robolectric.buildActivity(AlarmHistoryListActivity.class, tapCell(home, 2, AlarmHistoryListActivity.class)).setup();
        ListView list = rows(alarms.get());
        // The resident's seeded history holds four alarms; the wait covers the asynchronous load.
        waitRows(list, 4);
        return list;
    }

    @Test
    public void theAlarmCellListsTheAlarmsOldestFirstAndLeavingClearsTheBadge() {
        ListView list = openAlarms();
        // Ordered by ascending alarm time, the oldest first, with each title next to its raising
        // time.
        String[][] expected = {{"燃气报警", "2024-03-01 08:15:00"}, {"紧急求助", "2024-03-05 21:40:00"},
                {"门磁报警", "2024-03-10 02:03:00"}, {"烟感报警", "2024-03-12 19:26:00"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(row(list, i), R.id.msg_title));
            // The time line is the alarm_time label, two spaces, then the timestamp.
            assertEquals(string(R.string.alarm_time) + "  " + expected[i][1], text(row(list, i), R.id.alarm_time));
        }
        // With rows present the empty-record tip stays hidden.
        assertEquals(View.GONE, alarms.get().findViewById(R.id.tips_empty_record).getVisibility());

        assertEquals(View.VISIBLE, badge().getVisibility());
        // Destroying the screen clears AppContext's alarm flag; the home badge hides later, hence
        // the wait rather than an immediate assert.
        alarms.pause().stop().destroy();
        assertFalse(AppContext.getAlarm());
        Env.waitFor("the badge to go", () -> badge().getVisibility() == View.GONE);
    }

    private View badge() {
        // Cell 2 is the same alarm cell that openAlarms taps.
        return ((GridView) home.findViewById(R.id.gridview)).getChildAt(2).findViewById(R.id.alarm);
    }

    /**
     * Checks the state label's text and text colour, then the whole deal-time line.
     */
    private static void assertState(View row, String label, int colour, String dealLine) {
        TextView state = row.findViewById(R.id.process_state);
        assertEquals(label, state.getText().toString());
        assertEquals(colour, state.getCurrentTextColor());
        assertEquals(dealLine, text(row, R.id.deal_time));
    }

    @Test
    public void aMsgIdShowsItsLatestStateWithThatStatesTime() {
        ListView list = openAlarms();
        // raised only
        assertState(row(list, 0), "未处理", Color.rgb(162, 10, 39), "");
        // raised, then cleared: in hand since the clear
        assertState(row(list, 1), "处理中", Color.rgb(198, 167, 10), string(R.string.handle_time) + "  2024-03-05 21:45:10");
        // raised, cleared, closed: the close wins with its time; the alarm keeps the raising time
        assertState(row(list, 2), "已处理", Color.rgb(31, 113, 13), string(R.string.deal_time) + "  2024-03-10 02:30:00");
        // A closed alarm's alarm_time line still shows when it was raised, not when it was closed.
        assertEquals(string(R.string.alarm_time) + "  2024-03-10 02:03:00", text(row(list, 2), R.id.alarm_time));
        // an alarm in hand opens nothing
        list.performItemClick(row(list, 1), 2, 2);
        // A null next intent means the click started no activity.
        assertNull(shadowOf(alarms.get()).getNextStartedActivity());
    }

    @Test
    public void anUnhandledAlarmIsDealtWithBySwipingItsRow() {
        ListView list = openAlarms();
        // Position 1 is item 0, the unhandled alarm; it opens AlarmNotificationActivity with the
        // alarm as the serializable extra "alarm_msg".
        list.performItemClick(row(list, 0), 1, 1);
        Intent intent = Env.waitStarted(alarms.get(), AlarmNotificationActivity.class);
        assertEquals(1001, ((PushMessageBean) intent.getSerializableExtra("alarm_msg")).getUserMessageID());
        // Env.launch builds the notification screen from that intent; its own list holds the alarm
        // awaiting handling.
        ListView swipeList = Env.launch(intent).findViewById(R.id.alarm_listview);
        ViewGroup swipeRow = (ViewGroup) swipeList.getChildAt(0);
        // The touch runs along the vertical middle of the first row.
        float y = swipeRow.getTop() + swipeRow.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // x goes 300, 250, 20, 20 at 20 ms steps: a down, two moves and an up, a 280-pixel drag to
        // the left.
        int[] xs = {300, 250, 20, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipeList.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], y, 0));
        }
        // Child 1 of the row is the menu that the swipe slides in; a left edge inside the row's
        // width means it is showing.
        View menu = swipeRow.getChildAt(1);
        assertTrue("the menu is uncovered", menu.getLeft() < swipeRow.getWidth());
        // The menu's first child is the deal button, and its first child is the button's label.
        ViewGroup button = (ViewGroup) ((ViewGroup) menu).getChildAt(0);
        assertEquals(string(R.string.deal_alarm), ((TextView) button.getChildAt(0)).getText().toString());
        button.performClick();
        Env.waitToast(string(R.string.tip_info_deal_alarm_success));
        // Once dealt with, the alarm leaves the notification list, so its adapter is empty.
        assertEquals(0, swipeList.getAdapter().getCount());

        // back in the list, pulled down: the stand-in has the alarm in hand now
        pullDown(alarms.get());
        // The refreshed row shows the in-hand label once the reload lands.
        Env.waitFor("the alarm in hand", () -> "处理中".equals(text(row(list, 0), R.id.process_state)));
        // An alarm in hand shows the handle_time label on its deal line.
        assertTrue(text(row(list, 0), R.id.deal_time).startsWith(string(R.string.handle_time)));
    }

    @Test
    public void aHandledAlarmOpensItsDetail() {
        ListView list = openAlarms();
        // Position 3 is item 2, the closed alarm, which opens the detail screen.
        list.performItemClick(row(list, 2), 3, 3);
        Intent intent = Env.waitStarted(alarms.get(), AlarmHistoryDetailActivity.class);
        View detail = Env.launch(intent).getWindow().getDecorView();
        assertEquals("门磁报警", text(detail, R.id.msg_title));
        assertEquals("1幢1201室入户门磁异常打开", text(detail, R.id.msg_content));
        // The detail screen joins label and time with no spaces, unlike the list rows.
        assertEquals(string(R.string.alarm_time) + "2024-03-10 02:03:00", text(detail, R.id.alarm_time));
        assertEquals(string(R.string.deal_time) + "2024-03-10 02:30:00", text(detail, R.id.deal_time));

        // as the push of a cleared alarm opens it (msg_type 2): its time alone, as the deal time
        detail = Env.launch(new Intent(intent).putExtra("msg_type", 2)).getWindow().getDecorView();
        // With msg_type 2 the alarm_time view shows the deal_time label with the alarm's own time,
        // and deal_time is left empty.
        assertEquals(string(R.string.deal_time) + "2024-03-10 02:03:00", text(detail, R.id.alarm_time));
        assertEquals("", text(detail, R.id.deal_time));
    }

    @Test
    public void withoutRecordsTheAlarmAndDoorListsShowTheEmptyTip() {
        // A second account that has neither alarm nor door records.
        HomeActivity other = home("lisi", "b123456");
        Activity empty = Env.launch(tapCell(other, 2, AlarmHistoryListActivity.class));
        Env.waitFor("the alarms' empty tip", () -> empty.findViewById(R.id.tips_empty_record).getVisibility() == View.VISIBLE);
        // Cell 3 of the same home opens the door records.
        Activity doors = Env.launch(tapCell(other, 3, DoorRecordActivity.class));
        Env.waitFor("the doors' empty tip", () -> doors.findViewById(R.id.tips_empty_record).getVisibility() == View.VISIBLE);
        assertEquals(2, rows(doors).getAdapter().getCount());   // header and footer rows only
    }

    @Test
    public void anAnswerWithoutItsListLeavesTheScreenAsItWas() {
        // Built with no intent and no login, so only the handler's reaction to the answer is under
        // test.
        AlarmHistoryListActivity screen = Robolectric.buildActivity(AlarmHistoryListActivity.class).setup().get();
        // Reads the private handler by field name; renaming that field breaks this test at run
        // time.
        AsyncHttpResponseHandler answer = ReflectionHelpers.getField(screen, "mGetSafetyAlarmrecordsHandler");
        // A 200 answer whose JSON object has no list must not make the screen finish.
        answer.onSuccess(200, null, "{}".getBytes());
        assertFalse(screen.isFinishing());
    }
}
