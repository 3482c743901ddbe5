/*
 * Exercises the pinned door shortcut end to end. A resident's home screen is opened, the first key
 * page of the key case popup adds a shortcut, and the pinned shortcut's intent is then launched
 * twice: once with Bluetooth mode off, and once with Bluetooth mode on and network-first priority
 * set. Each launch must end with its own toast, and the launched activity finishes straight away.
 * The static network-first flag and the shared environment are reset after each test.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ble.BleOpenDoor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixnera.mindcloud.ui.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: the door shortcut, added from a key page and started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

    @After
    public void stop() {
        // isNetOpFirst is a static on BleOpenDoor, so a true value left here would carry into
        // later tests in the same run.
        BleOpenDoor.isNetOpFirst = false;
        Env.cleanUp();
    }

    @Test
    public void theShortcutLogsInAndOpensItsDoor() {
        HomeActivity home = HomeActivityTest.openResidentHome();
        Env.waitFor("the check-in probe", AppContext::getIsCheckIn);
        Env.click(home, R.id.id_tab_keycase);
        PopupWindow popup = KeyCasePopupWindowTest.popupAfter(null);
        ViewPager pager = popup.getContentView().findViewById(R.id.pager);
        pager.getChildAt(0).findViewById(R.id.btn_add_shortcut).performClick();

        // The shortcut is read back from the platform's ShortcutManager, not from the app. There
        // must be exactly one pinned entry, labelled with the first door's name, and its intent
        // must carry index 0, the first pager page whose button was clicked.
        List<ShortcutInfo> pinned = home.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("一期东门", pinned.get(0).getShortLabel().toString());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(0, shortcut.getIntExtra("index", -1));

        // BLE mode off: logs in with the stored account and password, gets the doors, opens over the network
        ShadowToast.reset();
        // Toasts were reset just before, so the wait below can only match a toast raised by this
        // launch. The activity is already finishing when it returns, and the success toast still
        // arrives afterwards, which is why the test waits for it.
        ShortcutActivity started = Env.launch(shortcut);
        assertTrue(started.isFinishing());
        Env.waitToast(text(R.string.keycase_openlock_success));

        // BLE mode on with the network first (the BLE-priority switch)
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean(home.getString(R.string.pref_ble_key), true).commit();
        // Both the stored BLE preference and the static flag are set before the second launch, and
        // the expected toast is the request-acknowledged string rather than the plain success one.
        BleOpenDoor.isNetOpFirst = true;
        ShadowToast.reset();
        Env.launch(shortcut);
        Env.waitToast(text(R.string.keycase_openlock_request_ok));
    }
}
