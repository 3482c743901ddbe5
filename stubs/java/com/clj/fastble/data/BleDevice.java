/*
 * Stand-in for FastBle (com.clj.fastble, not served): a scanned device.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Holds only the BluetoothDevice, with no rssi or scan record, unlike FastBle.
 */
public class BleDevice {
    private final BluetoothDevice mDevice;

    public BleDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return mDevice.getName();
    }

    public String getMac() {
        return mDevice.getAddress();
    }
}
