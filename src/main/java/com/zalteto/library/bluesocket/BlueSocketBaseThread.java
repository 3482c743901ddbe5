package com.zalteto.library.bluesocket;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the threads that hold one Bluetooth socket: the socket, its streams, and cancel().
 */
public abstract class BlueSocketBaseThread extends Thread {

    /**
     * The state of the link, as the listener is told of it.
     */
    public enum BlueSocketStatus {
        DISCONNECTION,
        CONNEDTIONED
    }

    protected BluetoothSocket mSocket;
    protected InputStream mInputStream;
    protected OutputStream mOutputStream;
    protected volatile boolean isRunning = true;

    /**
     * Ends the thread: closes the streams and the socket, and wakes a blocked read.
     */
    public void cancel() {
        isRunning = false;
        interrupt();
        try {
            if (mInputStream != null) mInputStream.close();
            if (mOutputStream != null) mOutputStream.close();
            if (mSocket != null) mSocket.close();
        } catch (IOException e) {
            Log.e("BlueSocketBaseThread", "cancel: " + e);
        }
    }
}
