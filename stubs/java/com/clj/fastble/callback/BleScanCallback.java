/*
 * Stand-in for FastBle (com.clj.fastble, not served): the callback of BleManager.scan.
 * Called on the main thread, only for devices the scan rule lets through.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    /** Every scan result, repeats included. */
    public void onLeScan(BleDevice bleDevice) {
    }

    /** Each device once per scan. */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
