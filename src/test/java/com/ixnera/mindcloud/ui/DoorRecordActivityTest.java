/*
 * Robolectric test of the door access record list that the home grid's cell at index 3 opens, run
 * against the test server. It checks the first two rows, then opens a door through
 * RemoteWebApi.unLock with the resident's tenant code and access token. It waits on the async
 * callback, pulls the list down to reload, and checks that the new record comes first.
 */
package com.ixnera.mindcloud.ui;

import android.widget.ListView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.home;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.pullDown;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.row;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.rows;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.tapCell;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.text;
import static com.ixnera.mindcloud.ui.AlarmHistoryListActivityTest.waitRows;
import static org.junit.Assert.assertEquals;

/** J32: the door access records from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class DoorRecordActivityTest {

    @After
    public void stop() {
        // Tears down the server and state Env set up, so later tests start without them.
        Env.cleanUp();
    }

    @Test
    public void theDoorCellListsTheAccessRecordsNewestFirst() {
        // Started inside the test because this class has no @Before method.
        Env.server();
        HomeActivity home = home(Env.RESIDENT, Env.RESIDENT_PASSWORD);
        // tapCell gives the intent of the screen the cell starts, and Env.launch brings that
        // screen up.
        DoorRecordActivity records = Env.launch(tapCell(home, 3, DoorRecordActivity.class));
        ListView list = rows(records);
        waitRows(list, 2);
        assertEquals("1幢单元门", text(row(list, 0), R.id.dev_name));
        assertEquals("2024-03-08 18:04:37", text(row(list, 0), R.id.access_time));
        assertEquals("一期东门", text(row(list, 1), R.id.dev_name));
        assertEquals("2024-03-08 18:02:11", text(row(list, 1), R.id.access_time));

        // the east gate opened over the network comes first after a reload
        boolean[] opened = new boolean[1];
        // The device id goes as the string "1001". The request runs on the async HTTP client, so
        // its outcome is known only in the handler.
        RemoteWebApi.unLock(Env.RESIDENT, AppContext.getTenantCode(), "1001", AppContext.getAccessToken(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] body) {
                        // The one-element array carries the result out of the anonymous handler;
                        // only status 200 counts as opened.
                        opened[0] = status == 200;
                    }

                    // A failure leaves opened false, so the wait below times out rather than going
                    // on.
                    @Override
                    public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                    }
                });
        Env.waitFor("the door to open", () -> opened[0]);
        // The pull-down reloads the list. The count goes from two to three, with the gate just
        // opened on top and the earlier newest row moved to second.
        pullDown(records);
        waitRows(list, 3);
        assertEquals("一期东门", text(row(list, 0), R.id.dev_name));
        assertEquals("1幢单元门", text(row(list, 1), R.id.dev_name));
    }
}
