/*
 * Stand-in for the Vivo push SDK (com.vivo.push), which is not served here.
 * The answer to a PushClient request: state 0 on success.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
