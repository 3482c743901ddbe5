// Stand-in for the SIP engine SDK (org.linphone.core, not served): one call of the
// core (LinphoneCore), with its state and its call log.
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        IncomingReceived,
        OutgoingInit,
        OutgoingProgress,
        Connected,
        StreamsRunning,
        Resuming,
        Error,
        CallEnd,
        Released
    }

    private final LinphoneCallLog mCallLog;
    private State mState;
    /** When the call was answered (SystemClock.elapsedRealtime()), 0 while it is not. */
    long mConnectedAt;

    LinphoneCall(LinphoneCallLog callLog, State state) {
        mCallLog = callLog;
        mState = state;
    }

    public State getState() {
        return mState;
    }

    public LinphoneCallLog getCallLog() {
        return mCallLog;
    }

    void setState(State state) {
        mState = state;
    }

    /**
     * The far end: the caller of an incoming call, the callee of an outgoing one.
     */
    LinphoneAddress remote() {
        return mCallLog.getDirection() == CallDirection.Incoming ? mCallLog.getFrom() : mCallLog.getTo();
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + remote() + ", " + mState + "]";
    }
}
