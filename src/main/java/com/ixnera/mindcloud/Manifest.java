/*
 * Permission name constants, grouped in a nested permission class in the same layout as an Android
 * generated Manifest.
 */
package com.ixnera.mindcloud;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixnera.mindcloud.permission.C2D_MESSAGE";
        public static final String MESSAGE="com.ixnera.mindcloud.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE="com.ixnera.mindcloud.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG="com.ixnera.mindcloud.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER="com.ixnera.mindcloud.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER="com.ixnera.mindcloud.permission.PUSH_WRITE_PROVIDER";
        /**
         * This is the one value here not prefixed with com.ixnera.mindcloud.
         */
        public static final String mindcloud="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.freeview.mindcloud";
    }
}
