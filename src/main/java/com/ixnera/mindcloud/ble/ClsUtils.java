package com.ixnera.mindcloud.ble;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing through BluetoothDevice's own methods, reached by reflection.
 */
public class ClsUtils {

    /**
     * Answers a pairing request with the PIN, through btClass's setPin(byte[]).
     *
     * @return what setPin returned
     */
    public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice,
                                 String pin) throws Exception {
        Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
        return (Boolean) setPinMethod.invoke(btDevice, pin.getBytes());
    }
}
