package com.example.administrator.bluetest.fvblue;

/**
 * Listeners of the SDK's callers.
 */
public class Listener {

    /**
     * Told of every unlock that OffalSDK starts, on the main thread: success with code 0 when the
     * door opened; otherwise 1 the door refused the key, 2 Bluetooth is off, 3 the door was not
     * found, 5 the connection failed, 6 the door did not answer in time.
     */
    public interface FVListener {
        void onDeviceUnLock(boolean success, int code);
    }
}
