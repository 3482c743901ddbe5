/*
 * Listener with a no-argument Play callback and a Complete callback that carries an int position.
 */
package com.ixnera.mindcloud.interf;

public interface PlayerListener {

    void Play();

    void Complete(int position);
}
