/*
 * Checks the announcement list reached from the fifth home grid cell. The resident logs in, the
 * cell's intent is captured, and that intent is launched twice. On the first launch the list holds
 * two announcements in a fixed order, and opening the second shows an alert dialog with its title
 * and message. The second launch lists only the remaining announcement, because opening the other
 * marked it read on the server. Helpers build a row view to read its title and wait for the list
 * to reach a count.
 */
package com.ixnera.mindcloud.ui.linphone;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J40: the home grid's message cell lists the announcements; opening one shows it and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementActivityTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    /**
     * Builds the row afresh from the adapter instead of reading a laid-out child, so it works for
     * any position.
     */
    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.announcement_item_title)).getText().toString();
    }

    /**
     * Launches a new activity on each call and waits until the adapter count equals count, so a
     * wrong count ends in a timeout.
     */
    private static ListView listed(Intent intent, int count) {
        ListView list = Env.<AnnouncementActivity>launch(intent).findViewById(R.id.announcement_list);
        Env.waitFor(count + " announcements", () -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void theMessageCellListsAnnouncementsAndOpeningOneMarksItRead() {
        AppContext.setAccount(Env.RESIDENT);  // returning user: no SipService restart (see AppContextPushTest.login)
        HomeActivity home = Env.launch(Env.loginResident());
        Env.waitFor("the check-in state", AppContext::getIsCheckIn);
        GridView grid = home.findViewById(R.id.gridview);
        // Position 4 is the message cell.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        Intent open = Env.waitStarted(home, AnnouncementActivity.class);

        // the announcements of the community whose engine login chose (翠湖花园)
        ListView list = listed(open, 2);
        assertEquals("电梯维保", title(list, 0));
        assertEquals("停水通知", title(list, 1));

        // Clears earlier dialogs, so the wait below can only match the dialog this click opens.
        ShadowDialog.reset();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The dialog may appear after the click returns, so each poll checks both that a dialog
        // exists and that its title is the second announcement's.
        Env.waitFor("the announcement", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "停水通知".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("因管网检修，一期各幢3月20日9:00至15:00停水，请提前储水。", shadowOf(dialog).getMessage().toString());

        // the stand-in now has it as read: the next opening lists the other one
        ListView again = listed(open, 1);
        assertEquals("电梯维保", title(again, 0));
    }
}
