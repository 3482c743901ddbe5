/*
 * Stand-in for FastBle (com.clj.fastble, not served): the callback of BleManager.write.
 * Called on the main thread, once per written packet.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /** Packet current of total (counting from 1) is written; justWrite holds it. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
