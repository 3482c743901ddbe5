/*
 * Action strings for broadcasts that report whether a connection got through.
 */
package com.ixnera.mindcloud.receiver;

public class ReceiverConst {
    /**
     * 连接未拨通
     */
    public static final String ACTION_NO_CONNECTION = "ACTION_NO_CONNECTION";
    /**
     * 连接已拨通
     */
    public static final String ACTION_CONNECTIONED = "ACTION_CONNECTIONED";
}
