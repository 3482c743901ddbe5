package com.example.administrator.bluetest.fvblue.bluemanager;

import com.example.administrator.bluetest.fvblue.http.bean.Key;

/**
 * Listeners of the Bluetooth managers.
 */
public class Listener {

    /**
     * The outcome of one unlock over a Bluetooth link.
     */
    public interface BuleListener {
        /**
         * @param success whether the door opened
         * @param key     the key the unlock was made with
         * @param cmd     the command the outcome belongs to (1 public key, 3 open door)
         * @param code    0 when the door answered the open request, otherwise the failure code
         */
        void UnLock(boolean success, Key key, int cmd, int code);
    }
}
