/*
 * Tests the system settings screen reached from the profile tab. The main test checks that the
 * notification switches load from the server and that a change made there survives reopening after
 * the phone's stored value is removed. It then toggles Bluetooth mode and its two sub-switches and
 * checks their effects: the adapter's enabled state, the stored BLE mode, the shake listener on
 * the sensor manager, the static network-first flag, and which key case flow the home tab takes. A
 * second test fakes an old SDK so that turning Bluetooth mode on is refused with a toast. switchOf
 * and settle are public helpers.
 */
package com.ixnera.mindcloud.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppConfig;
import com.ixnera.mindcloud.ble.BleOpenDoor;
import com.ixnera.mindcloud.util.ShakeHelper;
import com.ixnera.mindcloud.widget.UISwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35: the system settings from the profile's setting row. */
@RunWith(RobolectricTestRunner.class)
public class SystemSetupActivityTest {

    @After
    public void stop() {
        // These statics and the shake listener outlive any activity, so they are reset here to
        // keep later tests independent.
        BleOpenDoor.isNetOpFirst = false;
        HomeActivity.closeShake();
        Env.cleanUp();
    }

    /** The switch a settings row shows (the row bound as the list binds it), or null when the row is not on the screen. */
    public static UISwitchButton switchOf(PreferenceActivity screen, int keyId) {
        // the list takes in added and removed rows on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        Preference preference = screen.findPreference(screen.getString(keyId));
        // Matches the Preference object by identity, then has the adapter build that row's view
        // afresh (with no convertView) and takes the custom switch from it. A hidden preference is
        // not in the adapter, so the loop ends and null is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                return list.getAdapter().getView(i, null, list).findViewById(R.id.customPreference_uiSwitchButton);
            }
        }
        return null;
    }

    /** Gives the app's requests time to reach the stand-in. */
    public static void settle() {
        // Uses wall-clock time, so the call always lasts at least 700 ms, however busy the looper
        // is.
        long end = System.currentTimeMillis() + 700;
        Env.waitFor("a moment", () -> System.currentTimeMillis() > end);
    }

    private static SystemSetupActivity openSettings(HomeActivity home) {
        HomeActivityTest.tap(home, R.id.id_tab_profile);
        Env.click(home, R.id.setting);
        // Tapping only makes home start the activity. waitStarted returns the intent home sent,
        // and Env.launch builds the activity from that intent.
        return Env.launch(Env.waitStarted(home, SystemSetupActivity.class));
    }

    private static boolean shaking(SensorManager sensors) {
        // Shaking counts as on exactly when HomeActivity's static shake helper is registered as a
        // listener on this sensor manager.
        return shadowOf(sensors).hasListener(HomeActivity.mShakeHelper);
    }

    @Test
    public void theSwitchesFollowTheServerAndDriveBluetoothAndShake() {
        Env.server();
        HomeActivity home = HomeActivityTest.openHome(HomeActivityTest.login(Env.RESIDENT, Env.RESIDENT_PASSWORD));
        // The shake helper's private SensorManager is read by reflection and given an
        // accelerometer for the helper to listen to.
        SensorManager sensors = ReflectionHelpers.getField(HomeActivity.mShakeHelper, "mSensorManager");
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts disabled, so the test can see BLE mode switching it on.
        adapter.disable();

        SystemSetupActivity settings = openSettings(home);
        // notificationconfig of the seed: alarm and notice on, ads off
        Env.waitFor("the notification config", () -> !switchOf(settings, R.string.pref_ad_anp_key).isChecked());
        assertTrue(switchOf(settings, R.string.pref_alarm_anp_key).isChecked());
        assertTrue(switchOf(settings, R.string.pref_notice_anp_key).isChecked());
        // Turning the alarm switch off sends the change to the server; settle gives that request
        // time before the local value is deleted.
        switchOf(settings, R.string.pref_alarm_anp_key).performClick();
        settle();
        // reopened with nothing stored on the phone (the row's default is on): the stand-in kept it off
        PreferenceManager.getDefaultSharedPreferences(settings).edit().remove(settings.getString(R.string.pref_alarm_anp_key)).commit();
        SystemSetupActivity reopened = openSettings(home);
        Env.waitFor("the alarm switch off", () -> !switchOf(reopened, R.string.pref_alarm_anp_key).isChecked());

        assertNull("BLE sub-switches hidden", switchOf(reopened, R.string.pref_ble_prio));
        // One click on the main BLE switch enables the adapter, stores BLE mode in AppConfig and
        // makes the shake and priority rows appear.
        switchOf(reopened, R.string.pref_ble_key).performClick();
        assertTrue(adapter.isEnabled());
        assertTrue(AppConfig.getAppConfig(reopened).getBleMode());
        assertNotNull(switchOf(reopened, R.string.pref_ble_shake));
        assertFalse(shaking(sensors));
        // The sub-switches act at once: the shake listener registers, and the priority switch sets
        // the static network-first flag to true.
        switchOf(reopened, R.string.pref_ble_shake).performClick();
        assertTrue(shaking(sensors));
        switchOf(reopened, R.string.pref_ble_prio).performClick();
        assertTrue(BleOpenDoor.isNetOpFirst);

        // Turning BLE mode off undoes all of it: the adapter is disabled, the mode is cleared,
        // both sub-rows are hidden, and the shake listener is removed even though the shake switch
        // was left on.
        switchOf(reopened, R.string.pref_ble_key).performClick();
        assertFalse(adapter.isEnabled());
        assertFalse(AppConfig.getAppConfig(reopened).getBleMode());
        assertNull(switchOf(reopened, R.string.pref_ble_prio));
        assertNull(switchOf(reopened, R.string.pref_ble_shake));
        assertFalse(shaking(sensors));
        // off, the key case is the server's popup
        HomeActivityTest.tap(home, R.id.id_tab_keycase);
        // The popup field is private on HomeActivity, so each poll reads it by reflection until it
        // exists and is showing. It is then dismissed before BLE mode is turned back on.
        Env.waitFor("the key case popup", () -> {
            PopupWindow popup = ReflectionHelpers.getField(home, "mKeyCasePopupWindow");
            return popup != null && popup.isShowing();
        });
        ((PopupWindow) ReflectionHelpers.getField(home, "mKeyCasePopupWindow")).dismiss();

        // on again: the stored shake choice starts shaking, the key case goes to Bluetooth
        switchOf(reopened, R.string.pref_ble_key).performClick();
        assertTrue(adapter.isEnabled());
        // The shake choice made earlier is still stored, so turning BLE mode back on restarts
        // shaking without touching the shake switch.
        assertTrue(shaking(sensors));
        HomeActivityTest.tap(home, R.id.id_tab_keycase);
        Env.waitFor("the location permission for Bluetooth", () -> shadowOf(home).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // In BLE mode the key case tab asks only for fine location instead of showing the server's
        // popup.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
    }

    @Test
    public void withoutBleInTheSystemTheSwitchStaysOffAndDoesNothing() {
        Env.server();
        BluetoothAdapter.getDefaultAdapter().disable();
        SystemSetupActivity settings = Robolectric.buildActivity(SystemSetupActivity.class).setup().get();
        // The real SDK level is saved and restored in finally, because Build.VERSION.SDK_INT is a
        // static that every later test reads.
        int sdk = Build.VERSION.SDK_INT;
        // The value is forced to JELLY_BEAN_MR1 only around the click, so the screen's version
        // check sees a system too old for BLE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR1);
        try {
            switchOf(settings, R.string.pref_ble_key).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // SDK_INT is back to its real value by now, so the refusal must have been decided inside
        // the click itself.
        Env.waitToast(Env.text(R.string.not_support_cursys));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertNull(switchOf(settings, R.string.pref_ble_shake));
    }
}
