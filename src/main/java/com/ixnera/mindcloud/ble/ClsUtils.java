package com.ixnera.mindcloud.ble;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing through BluetoothDevice's own methods, reached by reflection.
 */
public class ClsUtils {

    /**
     * Answers a pairing request with the PIN str, through btClass's setPin(byte[]).
     *
     * @return what setPin returned
     */
    public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice,
                                 String str) throws Exception {
        Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
        Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, str.getBytes());
        return returnValue;
    }
}
