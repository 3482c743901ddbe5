/*
 * Runs the key-case and shake opening flows end to end. The resident logs in to HomeActivity, the
 * key tab shows a popup ViewPager of keys, and a tap on a page starts a Bluetooth open.
 * DoorStation stubs in range answer the open, which tests see through getOpenCount and toasts.
 * Setup clears static singletons and flags, turns the adapter on, enables BLE mode in the default
 * preferences and grants location. Teardown destroys the activity and OffalSDK.
 * DoorStation.idleFor advances time for the timeouts and retries.
 */
package com.ixnera.mindcloud.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.example.administrator.bluetest.fvblue.OffalSDK;
import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.HomeActivity;
import com.ixnera.mindcloud.ui.ShortcutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.door.DoorStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17 opening a door over Bluetooth from the key case, J18 shake to open, with BLE mode on.
 * The seeded resident's keys, in page order: 1001 (SPP module address), 1002 (type 35, FastBle),
 * 2001 (serial number), 1003 (Bluetooth flag only).
 */
@RunWith(RobolectricTestRunner.class)
public class BleOpenDoorTest {

    /**
     * The toast text the tests expect after a successful open.
     */
    private static final String OPENED = "开锁成功";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so stop() can tear the activity down. It stays null in the test that drives
     * BluetoothLeManager directly.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void bluetoothOnAndBleMode() {
        // The app's singletons outlive a test: these hold an earlier test's adapter or activity.
        ReflectionHelpers.setStaticField(BluetoothLeManager.class, "instance", null);
        // These statics survive between tests, so a shake helper, auto-BLE flag or open-success
        // flag left by an earlier test would otherwise still apply.
        HomeActivity.mShakeHelper = null;
        BleOpenDoor.isAutoBleMode = false;
        BleOpenDoor.opDoorSuc = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Written before any activity is built, so the key case starts in Bluetooth mode.
        setting(R.string.pref_ble_key, true);
        // the host's part: location granted and on, as the key case asks for them with BLE on
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stop() {
        if (home != null) {
            // Runs the activity to destroy before OffalSDK and the shared state are reset.
            home.pause().stop().destroy();
        }
        OffalSDK.getInstance().destroy();
        HomeActivity.mShakeHelper = null;
        Env.cleanUp();
    }

    private void setting(int key, boolean on) {
        // commit writes synchronously, so the value is in place before the next step reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), on).commit();
    }

    private HomeActivity openHome() {
        // setup() runs the activity through create, start and resume. The wait then holds until
        // the check-in probe has answered.
        home = Robolectric.buildActivity(HomeActivity.class, Env.loginResident()).setup();
        Env.waitFor("the check-in probe", AppContext::getIsCheckIn);
        return home.get();
    }

    /**
     * Opens the key case from the home screen's key tab (closing the one shown before) and shows
     * the door's page: a new key case, as its taps in BLE mode follow each other by 5 s or more.
     */
    private ViewPager keyCase(int position) {
        // The earlier popup is closed through its cancel button. The wait below compares popups by
        // identity, so only a newly shown popup counts.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        if (before != null) {
            before.getContentView().findViewById(R.id.id_cancel).performClick();
        }
        Env.click(home.get(), R.id.id_tab_keycase);
        Env.waitFor("the key case", () -> shadowOf(app).getLatestPopupWindow() != before);
        ViewPager pager = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pager);
        // Passing false skips the smooth scroll, so the page is current at once.
        pager.setCurrentItem(position, false);
        return pager;
    }

    /** Taps the key on the door's page. */
    private static void tap(ViewPager pager, int position) {
        // Asks the adapter for the page view at that position and clicks its key image directly.
        View page = (View) pager.getAdapter().instantiateItem(pager, position);
        page.findViewById(R.id.image).performClick();
    }

    private void open(int position) {
        tap(keyCase(position), position);
    }

    @Test
    public void tappingADoorsPageOpensItOverBluetooth() {
        DoorStation byAddress = DoorStation.inRange("B1001.108", "98:D3:31:0A:1B:01", "1001",
                "3F9A2C7D51E04B86", "A7C41E9D03B5F2687DE");
        DoorStation bySerial = DoorStation.inRange("FVFV2019A1B2C3E5F6", "98:D3:31:0A:2B:01", "2001",
                "C61F3A08D2E75B94", "29B7E4C1F05A83D6E2A");
        DoorStation byName = DoorStation.inRange("B1003.27", "98:D3:31:0A:1B:03", "1003",
                "0D7E2B94C5A1F368", "F1A62C8E07D4B359A7C");
        openHome();
        // Indexed by page. Page 1 (the FastBle key) has no station, and the loop below skips it.
        DoorStation[] doors = {byAddress, null, bySerial, byName};
        for (int page : new int[] {0, 2, 3}) {
            // Resetting the toasts lets waitToast see this page's success rather than the previous
            // page's.
            ShadowToast.reset();
            open(page);
            Env.waitFor("page " + page + "'s door to open", () -> doors[page].getOpenCount() == 1);
            Env.waitToast(OPENED);
        }
        assertEquals(1, byAddress.getOpenCount());
        assertEquals(1, bySerial.getOpenCount());
        // No BleOpenDoor log line may contain the leading ten characters of either key string
        // given to the first station.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("BleOpenDoor")) {
            assertFalse(log.msg, log.msg.contains("A7C41E9D03") || log.msg.contains("3F9A2C7D51"));
        }
    }

    @Test
    public void withoutADoorOrItsKeyOrBluetoothTheTapFails() {
        openHome();
        open(0);                // by address, nothing answers
        // Advancing 11 s lets the connection wait run out, so the latest toast is the timeout
        // message.
        DoorStation.idleFor(Duration.ofSeconds(11));
        assertEquals("操作超时", ShadowToast.getTextOfLatestToast());
        open(2);                // by serial number: discovery finds nothing
        // Advancing 13 s lets discovery by serial number end without finding the station.
        DoorStation.idleFor(Duration.ofSeconds(13));
        assertEquals("找不到设备", ShadowToast.getTextOfLatestToast());

        // This station's last value differs from the key's, so it is found by name but refuses the
        // request. The protocol-error toast follows with no open counted.
        DoorStation door = DoorStation.inRange("B1003.27", "98:D3:31:0A:1B:03", "1003",
                "0D7E2B94C5A1F368", "0000000000000000000");
        open(3);                // found by name, but it does not take this key
        Env.waitToast("错误的协议");
        assertEquals(0, door.getOpenCount());

        ViewPager pager = keyCase(0);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // This first call only drains the activity starts queued so far, so the check after the
        // tap sees only what the tap itself started.
        asksToEnableBluetooth();
        tap(pager, 0);
        assertTrue(asksToEnableBluetooth());
        Env.click(home.get(), R.id.id_tab_keycase);
        // With Bluetooth still off, the key tab itself must also ask to enable it.
        Env.waitFor("the key tab to ask for Bluetooth", this::asksToEnableBluetooth);
    }

    private boolean asksToEnableBluetooth() {
        // Consumes started intents until an enable request turns up. Each call removes what it
        // reads, so false means none was left in the queue.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aDoorShortcutOpensADoorWithoutTheHomeScreen() {
        openHome();
        keyCase(2);     // the key case keeps the keys on the phone
        // a later process that starts from the shortcut, offline: nothing has set OffalSDK up
        ReflectionHelpers.setStaticField(OffalSDK.class, "instance", null);
        // lastClickTime is static, so a click time left by an earlier test is zeroed before the
        // shortcut runs.
        ReflectionHelpers.setStaticField(ShortcutActivity.class, "lastClickTime", 0L);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DoorStation door = DoorStation.inRange("FVFV2019A1B2C3E5F6", "98:D3:31:0A:2B:01", "2001",
                "C61F3A08D2E75B94", "29B7E4C1F05A83D6E2A");
        // Index 2 is the third key, door 2001, which is found by its serial number.
        Robolectric.buildActivity(ShortcutActivity.class, new Intent().putExtra("index", 2)).setup();
        Env.waitFor("the door to open", () -> door.getOpenCount() == 1);
    }

    @Test
    public void aLinkThatDropsOrFailsIsClosedAndRetriedAFewTimes() {
        BluetoothLeManager ble = BluetoothLeManager.getInstance(app);
        ble.getBluetoothAdapter();
        ble.connect("98:D3:31:0A:1B:09");
        // The manager is driven directly: the GATT callback is taken from the shadow and fed state
        // changes by hand.
        BluetoothGatt gatt = ReflectionHelpers.getField(ble, "mBluetoothGatt");
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // A connect followed at once by a drop comes first. The ten failures below then count how
        // often a new link is opened.
        callback.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);  // dropped at once
        DoorStation.idleFor(Duration.ofSeconds(1));
        int retries = 0;
        for (int i = 0; i < 10; i++) {
            callback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            DoorStation.idleFor(Duration.ofMillis(200));
            // A non-null mBluetoothGatt after the pause means the manager opened a new link for
            // this failure.
            retries += ReflectionHelpers.getField(ble, "mBluetoothGatt") != null ? 1 : 0;
        }
        // Only 5 of the 10 failures lead to a new link, so retries stop after five.
        assertEquals(5, retries);
    }

    @Test
    public void aShakeOpensTheDoorOfAKeyInRangeOnce() {
        setting(R.string.pref_ble_shake, true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // seen first, but its name holds none of the keys' LocalDirectory
        DoorStation stranger = DoorStation.inRange("B4002.5", "98:D3:31:0A:4B:02", "1001",
                "3F9A2C7D51E04B86", "A7C41E9D03B5F2687DE");
        DoorStation door = DoorStation.inRange("B1001.108", "98:D3:31:0A:1B:01", "1001",
                "3F9A2C7D51E04B86", "A7C41E9D03B5F2687DE");
        openHome();

        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[] {21f, 4f, 9.8f}).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        // The repeated event stands for one shake reported twice, and only one open may follow.
        shadowOf(sensors).sendSensorEventToListeners(shake);   // the same shake
        Env.waitFor("the door to open", () -> door.getOpenCount() == 1);
        Env.waitToast(app.getString(R.string.keycase_openlock_success));
        DoorStation.idleFor(Duration.ofSeconds(3));
        // Three seconds later the count is still 1, so the second event started no further open.
        // The stranger station, seen first, was never opened.
        assertEquals(1, door.getOpenCount());
        assertEquals(0, stranger.getOpenCount());
        // The shake opens the door without showing the key case.
        assertNull("no key case shown", shadowOf(app).getLatestPopupWindow());
    }
}
