/*
 * Robolectric test of the key tab's popup for opening doors over the network, using the resident's
 * home after the check-in probe has set the flag. It sets the shadow connectivity manager's active
 * network to null and back to cover the offline paths. It drives the popup's pager and grid modes,
 * closes it by cancel and by a tap outside the keys, and finally checks that the door record
 * screen shows a record from today. popupAfter waits for a showing popup other than the one given,
 * because the tab builds a new popup on each tap. pageOf finds a pager page by its horizontal
 * offset.
 */
package com.ixnera.mindcloud.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.bean.AccessRecordBean;
import com.ixnera.mindcloud.bean.KeyBean;
import com.ixnera.mindcloud.util.ListDataSave;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import static com.ixnera.mindcloud.ui.HomeActivityTest.shown;
import static com.ixnera.mindcloud.ui.HomeActivityTest.tap;
import static com.ixnera.mindcloud.ui.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: opening a door over the network from the key tab's popup (BLE mode off). */
@RunWith(RobolectricTestRunner.class)
public class KeyCasePopupWindowTest {

    @After
    public void stop() {
        // Tears down what Env set up, so later tests start clean.
        Env.cleanUp();
    }

    /** The popup the key tab opens (a new one each time). */
    static PopupWindow popupAfter(PopupWindow before) {
        // Polls because the popup appears only after the key list is fetched. A popup identical to
        // before is ignored, so a stale one is never taken.
        Env.waitFor("the key case popup", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != before && p.isShowing();
        });
        // Read again after the wait, which has ensured the latest popup is the new, showing one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void openFrom(View page, String toast) {
        // Cleared so waitToast cannot match a toast from an earlier open.
        ShadowToast.reset();
        page.findViewById(R.id.image).performClick();
        // The wait animation shows as soon as the door is tapped, before the request answers.
        assertEquals(View.VISIBLE, page.findViewById(R.id.wait_gif).getVisibility());
        Env.waitToast(toast);
    }

    @Test
    public void theKeyTabOpensDoorsInPagerAndGridMode() {
        HomeActivity home = HomeActivityTest.openResidentHome();
        Env.waitFor("the check-in probe", AppContext::getIsCheckIn);
        ShadowConnectivityManager network = shadowOf(home.getSystemService(ConnectivityManager.class));
        // The current network info is kept so it can be restored after each offline step.
        NetworkInfo online = home.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();

        // no network and nothing stored
        network.setActiveNetworkInfo(null);
        // With no network and no stored key list, the tab only shows the connect-to-network toast.
        tap(home, R.id.id_tab_keycase);
        assertEquals(text(R.string.pls_connect_to_net), ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(online);

        tap(home, R.id.id_tab_profile);
        Env.click(home, R.id.id_tab_keycase);
        // With the network back, the tap first shows a progress dialog, which must be closed by
        // the time the popup shows.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        PopupWindow popup = popupAfter(null);
        assertFalse(wait.isShowing());
        // The fetched keys are saved in the ckeyPopup store under KeyBean: four doors, with the
        // east gate first. The offline step below reads this list.
        List<KeyBean> stored = new ListDataSave(home, "ckeyPopup").getDataList("KeyBean");
        assertEquals("一期东门", stored.get(0).getDeviceName());
        assertEquals(4, stored.size());

        // pager mode: a page a door
        View content = popup.getContentView();
        ViewPager pager = content.findViewById(R.id.pager);
        // One pager page per door, matching the four stored keys.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("一期东门", ((TextView) content.findViewById(R.id.id_key_name)).getText().toString());
        // The first page's door opens, which gives the request-ok toast.
        openFrom(pageOf(pager, 0), text(R.string.keycase_openlock_request_ok));
        // 二期北门 is offline, but opens offline over BLE, so its page is active; the server refuses
        pager.setCurrentItem(2, false);
        // Even without a smooth scroll, the main looper has to be drained before the name label
        // follows the new page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("二期北门", ((TextView) content.findViewById(R.id.id_key_name)).getText().toString());
        openFrom(pageOf(pager, 2), text(R.string.keycase_openlock_request_fail));
        // 地下车库门 is offline without BLE: its page does nothing
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The offline page without BLE gets no click listener at all, so tapping it cannot send a
        // request.
        assertFalse(pageOf(pager, 3).findViewById(R.id.image).hasOnClickListeners());

        // grid mode, remembered
        content.findViewById(R.id.id_key_list).performClick();
        // Switching to the list view stores mode 2 in AppContext, which is how the choice is
        // remembered.
        assertEquals(2, AppContext.getKeyCaseShowMode());
        assertEquals(View.GONE, content.findViewById(R.id.fl_pager).getVisibility());
        GridView grid = content.findViewById(R.id.gridview);
        ShadowToast.reset();
        // Grid cells are built fresh from the adapter: cell 3 is refused by the server, and cell 1
        // opens.
        grid.getAdapter().getView(3, null, grid).performClick();
        Env.waitToast(text(R.string.keycase_openlock_request_fail));
        grid.getAdapter().getView(1, null, grid).performClick();
        Env.waitToast(text(R.string.keycase_openlock_request_ok));

        // cancel closes it and shows the home tab
        content.findViewById(R.id.id_cancel).performClick();
        // Drains the looper so the tab switch posted by cancel is committed before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertTrue(shown(home, "0"));

        // no network: the stored list; a tap above the keys closes it
        network.setActiveNetworkInfo(null);
        tap(home, R.id.id_tab_keycase);
        PopupWindow offline = popupAfter(popup);
        // The touch lands one pixel above the key panel's top. getTop() > 0 is checked first so
        // that point is still inside the content view.
        View keys = offline.getContentView().findViewById(R.id.pop_layout);
        assertTrue(keys.getTop() > 0);
        offline.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, keys.getTop() - 1, 0));
        assertFalse(offline.isShowing());
        network.setActiveNetworkInfo(online);

        // the doors opened over the network are in the door records, newest first
        DoorRecordActivity records = Env.launch(new android.content.Intent(home, DoorRecordActivity.class));
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits until the adapter holds more than four items, so the doors opened above can be
        // among them.
        Env.waitFor("the door records", () -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
        AccessRecordBean newest = null;
        // The adapter may hold items that are not AccessRecordBean. The loop stops at the first
        // one that is, and treats it as the newest.
        for (int i = 0; newest == null; i++) {
            Object item = list.getAdapter().getItem(i);
            newest = item instanceof AccessRecordBean ? (AccessRecordBean) item : null;
        }
        // The newest access time must start with today's ISO date, so it comes from a door opened
        // in this test.
        assertTrue(newest.getAccessTime().startsWith(LocalDate.now().toString()));
    }

    /** The page view of a position the pager has made. */
    private static View pageOf(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit side by side at multiples of the pager's width. On a pager 480 wide,
            // position 2 is the child whose left edge is 960.
            if (page.getLeft() == position * pager.getWidth()) {
                return page;
            }
        }
        // Only pages the pager has made are children, so asking for any other position fails.
        throw new AssertionError("no page " + position);
    }
}
