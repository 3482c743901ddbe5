/*
 * Stand-in for the Umeng push SDK (com.umeng.umsdk:push), which cannot run here (see
 * com.umeng.message.PushAgent).
 */
package com.umeng.message.common.inter;

public interface ITagManager {

    /** The answer to a tag request: its status ("ok") and how many more tags the device may have. */
    class Result {
        public String status;
        public int remain;

        public Result(String status, int remain) {
            this.status = status;
            this.remain = remain;
        }

        @Override
        public String toString() {
            return "Result{status='" + status + "', remain=" + remain + "}";
        }
    }
}
