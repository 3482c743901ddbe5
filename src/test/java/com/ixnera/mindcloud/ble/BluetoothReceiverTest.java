/*
 * Checks that BluetoothReceiver is the first receiver the manifest resolves for device-found and
 * pairing-request broadcasts. It then lets a discovery find two stations while the resident's keys
 * are stored by the key tab. Only the station whose name matches a stored key (1001) is bonded
 * with its PIN; the other stays unbonded.
 */
package com.ixnera.mindcloud.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixnera.mindcloud.Env;
import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import stubs.door.DoorStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: background pairing with the doors of the stored keys. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {

    @After
    public void stop() {
        Env.cleanUp();
    }

    @Test
    public void aFoundDoorOfAStoredKeyIsBondedWithItsPin() {
        Application app = RuntimeEnvironment.getApplication();
        for (String action : new String[] {BluetoothDevice.ACTION_FOUND, BluetoothDevice.ACTION_PAIRING_REQUEST}) {
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent(action), 0);
            // get(0) fails with an exception if nothing is declared for the action.
            assertEquals(action, BluetoothReceiver.class.getName(), receivers.get(0).activityInfo.name);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the key tab keeps the resident's keys on the phone
        HomeActivity home = Env.launch(Env.loginResident());
        Env.waitFor("the check-in probe", AppContext::getIsCheckIn);
        Env.click(home, R.id.id_tab_keycase);
        Env.waitFor("the key case", () -> shadowOf(app).getLatestPopupWindow() != null);

        DoorStation door = DoorStation.inRange("B1001.108", "98:D3:31:0A:1B:01", "1001",
                "3F9A2C7D51E04B86", "A7C41E9D03B5F2687DE");
        DoorStation stranger = DoorStation.inRange("B4002.5", "98:D3:31:0A:4B:02", "4002",
                "1111222233334444", "5555666677778888999");
        BluetoothAdapter.getDefaultAdapter().startDiscovery();   // as the system's Bluetooth settings do
        // Two seconds of idle time let the found broadcast, the pairing request and the bond
        // complete.
        DoorStation.idleFor(Duration.ofSeconds(2));
        assertTrue(door.isBonded());
        // The stranger's name, B4002.5, matches no stored key, so its bond state must stay
        // BOND_NONE.
        assertEquals(BluetoothDevice.BOND_NONE, stranger.getDevice().getBondState());
        assertFalse(stranger.isBonded());
    }
}
