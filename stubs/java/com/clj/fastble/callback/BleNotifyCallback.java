/*
 * Stand-in for FastBle (com.clj.fastble, not served): the callback of BleManager.notify.
 * Called on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** A notification of the characteristic, with its value. */
    public abstract void onCharacteristicChanged(byte[] data);
}
