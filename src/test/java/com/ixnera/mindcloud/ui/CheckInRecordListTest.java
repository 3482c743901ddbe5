/*
 * Robolectric tests of the check-in record list that the profile tab opens, run against the test
 * server each test starts and cleans up after. profileRow switches to the profile tab, drains the
 * main looper so the fragment switch commits, then taps a row. The tests reuse the row, list and
 * text helpers of AlarmHistoryListActivityTest. One test checks each listed record's house, status
 * text, status colour and entry time in list order. The other checks that an account the server
 * reports as checked in nowhere gets a toast and no new screen.
 */
package com.ixnera.mindcloud.ui;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.home;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.row;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.rows;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.text;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J33: the check-in records from the profile page (J34, the QR binding from the same screen, is CheckInRecordActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class CheckInRecordListTest {

    @Before
    public void start() {
        // Runs before each test so every login and list request has a server to answer.
        Env.server();
    }

    @After
    public void stop() {
        // Undoes what Env set up, so the next test does not start with this one's state.
        Env.cleanUp();
    }

    /** Opens the profile tab and taps one of its rows. */
    static void profileRow(HomeActivity home, int row) {
        Env.click(home, R.id.id_tab_profile);
        // The tab tap only posts the fragment switch; idling the main looper commits it, so the
        // row exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        Env.click(home, row);
    }

    @Test
    public void theProfileRowListsTheCheckInsButTheEndedApprovedOnesNewestFirst() {
        HomeActivity home = home(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        profileRow(home, R.id.check_in_record);
        // The row starts the record screen by intent; the test waits for that intent and brings
        // the screen up itself.
        CheckInRecordActivity records = Env.launch(Env.waitStarted(home, CheckInRecordActivity.class));
        ListView list = rows(records);
        // Rows arrive from the server asynchronously, so the check waits for the four rows before
        // reading any.
        waitRows(list, 4);
        // One entry per row in list order: house, status text, entry time.
        String[][] expected = {
                {"2幢0301室", "已拒绝", "2023-11-20 11:10:00"},
                {"1幢1502室", "待审核", "2024-03-02 16:45:00"},
                {"二期3幢0803室", "已审核", "2021-09-15 14:30:00"},
                {"1幢1201室", "已审核", "2019-05-01 10:00:00"}};
        // Status text colour per row, parallel to expected; the last two rows share a status and
        // so share a colour.
        int[] colours = {Color.rgb(211, 8, 8), Color.rgb(255, 204, 20), Color.rgb(25, 151, 9), Color.rgb(25, 151, 9)};
        for (int i = 0; i < expected.length; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.structure_name));
            assertEquals(expected[i][1], text(row, R.id.audit_status));
            assertEquals(colours[i], ((TextView) row.findViewById(R.id.audit_status)).getCurrentTextColor());
            assertEquals(expected[i][2], text(row, R.id.entry_time));
        }
    }

    @Test
    public void anAccountCheckedInNowhereIsToldSo() {
        String tip = RuntimeEnvironment.getApplication().getString(R.string.not_check_in);
        // Seeding true lets the wait below see the server's answer clear the flag instead of
        // reading a default.
        AppContext.setIsCheckIn(true);   // as a previous session left it
        HomeActivity home = home("sunjiu", "s123456", false);
        // The row is tapped only once the probe has cleared the flag, so the tap takes the
        // not-checked-in branch.
        Env.waitFor("the server's word: checked in nowhere", () -> !AppContext.getIsCheckIn());
        profileRow(home, R.id.check_in_record);
        Env.waitToast(tip);
        // The tap must show the toast without starting any activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
