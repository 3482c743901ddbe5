package com.ixnera.mindcloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J29-J31: the alarm history from the home grid, handling an alarm, an alarm's detail. */
@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryListActivityTest {

    @After
    public void stop() {
        Env.stopServices();
    }

    /** Logs the resident in, opens home and taps the grid's alarm cell; gives the opened list. */
    private static AlarmHistoryListActivity openFromHome() {
        HomeActivity home = Env.launch(Env.loginResident());
        Env.waitFor("the tenant", () -> AppContext.getIsCheckIn() && !AppContext.getTenantCode().isEmpty());
        GridView grid = home.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        return Env.launch(Env.waitStarted(home, AlarmHistoryListActivity.class));
    }

    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theGridsAlarmCellListsTheMergedAlarms() {
        AlarmHistoryListActivity alarms = openFromHome();
        ListView list = list(alarms);
        Env.waitFor("the alarms", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println(row.findViewById(R.id.msg_title) == null ? "header" : text(row, R.id.msg_title) + "|" + text(row, R.id.process_state) + "|" + text(row, R.id.alarm_time) + "|" + text(row, R.id.deal_time));
        }
    }
}
