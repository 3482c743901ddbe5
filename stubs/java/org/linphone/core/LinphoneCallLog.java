// Stand-in for the SIP engine SDK (org.linphone.core, not served): the log entry of one call,
// kept by the core (LinphoneCore) and filled in when the call ends.
package org.linphone.core;

public class LinphoneCallLog {

    public enum CallStatus {
        /** The call was answered and ended normally. */
        Success,
        /** An outgoing call ended (or failed) before it was answered. */
        Aborted,
        /** An incoming call the far end gave up before it was answered. */
        Missed,
        /** An incoming call refused here, or an outgoing call refused by the far end. */
        Declined
    }

    private final CallDirection mDirection;
    private final LinphoneAddress mFrom;
    private final LinphoneAddress mTo;
    private final long mTimestamp;
    private CallStatus mStatus = CallStatus.Success;
    private int mDuration;

    LinphoneCallLog(CallDirection direction, LinphoneAddress from, LinphoneAddress to) {
        this(direction, from, to, System.currentTimeMillis());
    }

    LinphoneCallLog(CallDirection direction, LinphoneAddress from, LinphoneAddress to, long timestamp) {
        mDirection = direction;
        mFrom = from;
        mTo = to;
        mTimestamp = timestamp;
    }

    public CallDirection getDirection() {
        return mDirection;
    }

    public LinphoneAddress getFrom() {
        return mFrom;
    }

    public LinphoneAddress getTo() {
        return mTo;
    }

    public CallStatus getStatus() {
        return mStatus;
    }

    /**
     * Start date of the call, in milliseconds since the epoch.
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Talk time in seconds, from the answer to the end; 0 for a call never answered.
     */
    public int getCallDuration() {
        return mDuration;
    }

    void end(CallStatus status, int duration) {
        mStatus = status;
        mDuration = duration;
    }

    @Override
    public String toString() {
        return mDirection + " " + mFrom + " -> " + mTo + " " + mStatus + " " + mDuration + "s";
    }
}
