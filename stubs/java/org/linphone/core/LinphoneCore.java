// Stand-in for the SIP engine SDK (org.linphone.core, not served). One plain core that
// also plays the SIP server and the door stations behind it:
// - accounts: an auth info (username, password, domain) and a proxy config (identity, proxy);
//   adding the proxy config registers it (RegistrationProgress, then RegistrationOk or
//   RegistrationFailed, see register());
// - calls: one at a time; an outgoing call rings for a second, then the far end answers
//   (OutgoingInit -> OutgoingProgress -> Connected -> StreamsRunning); an incoming call comes from
//   ringFrom(), the door station's side, and is ended from that side by remoteHangUp();
// - call logs, newest first, each with direction, status, from/to, start date and duration.
// The accounts (auth infos and proxy configs) and the call logs are kept in a small JSON file (see
// save()), as the SDK keeps them in its configuration: a core made again loads them and
// registers the account again.
// Every state change is reported to the listeners on the main looper.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
    private static final String TAG = "LinphoneCore";

    public enum RegistrationState {
        RegistrationNone,
        RegistrationProgress,
        RegistrationOk,
        RegistrationCleared,
        RegistrationFailed
    }

    /** How long a door station rings before it answers an outgoing call. */
    private static final long ANSWER_DELAY_MS = 1000;

    private static boolean sDebug = true;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<LinphoneCoreListenerBase> mListeners = new ArrayList<>();
    private final List<LinphoneCall> mCalls = new ArrayList<>();
    private final List<LinphoneCallLog> mCallLogs = new ArrayList<>();
    private final List<String[]> mAuthInfos = new ArrayList<>();
    private final List<LinphoneProxyConfig> mProxyConfigs = new ArrayList<>();
    private LinphoneProxyConfig mDefaultProxyConfig;
    private boolean mNetworkReachable;
    private final File mConfig;

    /**
     * @param config the file the accounts and call logs are kept in; what it holds is loaded, and
     *               a saved account registers again
     */
    public LinphoneCore(boolean networkReachable, File config) {
        mNetworkReachable = networkReachable;
        mConfig = config;
        load();
    }

    private void load() {
        if (!mConfig.exists()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(mConfig.toPath()), StandardCharsets.UTF_8));
            JSONArray auths = json.getJSONArray("auth");
            for (int i = 0; i < auths.length(); i++) {
                JSONArray auth = auths.getJSONArray(i);
                mAuthInfos.add(new String[]{auth.getString(0), auth.getString(1), auth.getString(2)});
            }
            JSONArray logs = json.getJSONArray("logs");
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                LinphoneCallLog callLog = new LinphoneCallLog(CallDirection.valueOf(log.getString("direction")),
                        LinphoneAddress.parse(log.getString("from")), LinphoneAddress.parse(log.getString("to")),
                        log.getLong("timestamp"));
                callLog.end(LinphoneCallLog.CallStatus.valueOf(log.getString("status")), log.getInt("duration"));
                mCallLogs.add(callLog);
            }
            JSONArray proxies = json.getJSONArray("proxies");
            for (int i = 0; i < proxies.length(); i++) {
                addProxyConfig(createProxyConfig(proxies.getJSONArray(i).getString(0), proxies.getJSONArray(i).getString(1)));
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            Log.e(TAG, "cannot load " + mConfig, e);
        }
    }

    /**
     * Writes the auth infos, the proxy configs and the call logs to the config file.
     */
    private void save() {
        try {
            JSONArray auths = new JSONArray();
            for (String[] auth : mAuthInfos) {
                auths.put(new JSONArray().put(auth[0]).put(auth[1]).put(auth[2]));
            }
            JSONArray proxies = new JSONArray();
            for (LinphoneProxyConfig cfg : mProxyConfigs) {
                proxies.put(new JSONArray().put(String.valueOf(cfg.mIdentity)).put(String.valueOf(cfg.mProxy)));
            }
            JSONArray logs = new JSONArray();
            for (LinphoneCallLog log : mCallLogs) {
                logs.put(new JSONObject().put("direction", log.getDirection().name())
                        .put("from", String.valueOf(log.getFrom())).put("to", String.valueOf(log.getTo()))
                        .put("timestamp", log.getTimestamp()).put("status", log.getStatus().name())
                        .put("duration", log.getCallDuration()));
            }
            JSONObject json = new JSONObject().put("auth", auths).put("proxies", proxies).put("logs", logs);
            Files.write(mConfig.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot save " + mConfig, e);
        }
    }

    /**
     * Logs the core's SIP events (tag LinphoneCore) when enabled.
     */
    public static void setDebugMode(boolean enable) {
        sDebug = enable;
    }

    private static void log(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }

    public void addListener(LinphoneCoreListenerBase listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        mListeners.remove(listener);
    }

    // ---- accounts and registration ----

    /**
     * Keeps the credentials the server checks when an identity with this username and domain
     * registers.
     */
    public void addAuthInfo(String username, String password, String domain) {
        mAuthInfos.add(new String[]{username, password, domain});
        save();
    }

    /**
     * Forgets every username and password. A registration already made stays until the next one.
     */
    public void clearAuthInfos() {
        mAuthInfos.clear();
        save();
    }

    /**
     * @param identity "sip:user@domain", optionally with a display name
     * @param proxy    "sip:host[:port]" of the server to register with
     */
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy) {
        return new LinphoneProxyConfig(identity, proxy);
    }

    /**
     * Adds the account (the first one becomes the default) and registers it.
     */
    public void addProxyConfig(LinphoneProxyConfig cfg) {
        mProxyConfigs.add(cfg);
        if (mDefaultProxyConfig == null) {
            mDefaultProxyConfig = cfg;
        }
        save();
        register(cfg);
    }

    /**
     * Removes every account; a registered one is unregistered (RegistrationCleared).
     */
    public void clearProxyConfigs() {
        for (LinphoneProxyConfig cfg : new ArrayList<>(mProxyConfigs)) {
            if (cfg.isRegistered()) {
                changeRegistration(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
            }
        }
        mProxyConfigs.clear();
        mDefaultProxyConfig = null;
        save();
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return mDefaultProxyConfig;
    }

    /**
     * Losing the network drops the registrations (RegistrationNone); getting it back registers
     * every account again.
     */
    public void setNetworkReachable(boolean reachable) {
        if (reachable == mNetworkReachable) {
            return;
        }
        mNetworkReachable = reachable;
        log("network " + (reachable ? "reachable" : "unreachable"));
        for (LinphoneProxyConfig cfg : new ArrayList<>(mProxyConfigs)) {
            if (!reachable) {
                if (cfg.mState != RegistrationState.RegistrationNone) {
                    changeRegistration(cfg, RegistrationState.RegistrationNone, "Network unreachable");
                }
            } else {
                register(cfg);
            }
        }
    }

    /**
     * The server's answer to REGISTER: Ok when the identity has a username, the proxy a host and
     * a port in 1..65535, and an auth info with the identity's username and domain has a
     * non-empty password; Failed otherwise. Nothing is sent while the network is unreachable.
     */
    private void register(final LinphoneProxyConfig cfg) {
        if (!mNetworkReachable) {
            return;
        }
        log("REGISTER " + cfg);
        changeRegistration(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mProxyConfigs.contains(cfg) || cfg.mState != RegistrationState.RegistrationProgress) {
                    return;
                }
                String failure = checkAccount(cfg);
                if (failure == null) {
                    changeRegistration(cfg, RegistrationState.RegistrationOk, "Registration successful");
                } else {
                    changeRegistration(cfg, RegistrationState.RegistrationFailed, failure);
                }
            }
        });
    }

    private String checkAccount(LinphoneProxyConfig cfg) {
        if (cfg.mIdentity == null || cfg.mIdentity.mUserName.isEmpty()) {
            return "Bad identity";
        }
        if (cfg.mProxy == null || cfg.mProxy.host().isEmpty()
                || cfg.mProxy.port() < 1 || cfg.mProxy.port() > 65535) {
            return "Bad proxy";
        }
        for (String[] auth : mAuthInfos) {
            if (cfg.mIdentity.mUserName.equals(auth[0]) && cfg.mIdentity.mDomain.equals(auth[2])
                    && auth[1] != null && !auth[1].isEmpty()) {
                return null;
            }
        }
        return "Unauthorized";
    }

    private void changeRegistration(final LinphoneProxyConfig cfg, final RegistrationState state, final String message) {
        cfg.mState = state;
        log("registration " + cfg + ": " + message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCoreListenerBase listener : new ArrayList<>(mListeners)) {
                    listener.registrationState(LinphoneCore.this, cfg, state, message);
                }
            }
        });
    }

    private boolean isRegistered() {
        return mDefaultProxyConfig != null && mDefaultProxyConfig.isRegistered();
    }

    // ---- calls ----

    /**
     * Completes a destination into an address: a full SIP address is taken as it is, "user@domain"
     * gets the sip scheme, a bare username ("D0101") goes to the default account's domain. Null when there is no account to
     * complete it with.
     */
    public LinphoneAddress interpretUrl(String destination) {
        LinphoneAddress address = LinphoneAddress.parse(destination);
        if (address == null && destination != null && destination.contains("@")) {
            address = LinphoneAddress.parse("sip:" + destination.trim());
        }
        if (address != null) {
            return address;
        }
        if (mDefaultProxyConfig == null || mDefaultProxyConfig.mIdentity == null
                || destination == null || destination.trim().isEmpty()) {
            return null;
        }
        return new LinphoneAddress(null, destination.trim(), mDefaultProxyConfig.mIdentity.mDomain);
    }

    /**
     * Calls the address from the default account. The far end (a door station) rings and answers
     * after ANSWER_DELAY_MS. Without a registered account the server refuses the call (Error);
     * null when there is no account or a call is already going on.
     */
    public LinphoneCall inviteAddress(LinphoneAddress to) {
        if (mDefaultProxyConfig == null || mDefaultProxyConfig.mIdentity == null || !mCalls.isEmpty()) {
            return null;
        }
        final LinphoneCall call = new LinphoneCall(
                new LinphoneCallLog(CallDirection.Outgoing, mDefaultProxyConfig.mIdentity, to), LinphoneCall.State.OutgoingInit);
        mCalls.add(call);
        log("INVITE " + to);
        changeState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        if (!isRegistered()) {
            postIfAlive(call, new Runnable() {
                @Override
                public void run() {
                    fail(call, "Unauthorized");
                }
            }, 0);
        } else if (to.mUserName.isEmpty()) {
            postIfAlive(call, new Runnable() {
                @Override
                public void run() {
                    fail(call, "Not Found");
                }
            }, 0);
        } else {
            postIfAlive(call, new Runnable() {
                @Override
                public void run() {
                    changeState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
                    postIfAlive(call, new Runnable() {
                        @Override
                        public void run() {
                            connect(call);
                        }
                    }, ANSWER_DELAY_MS);
                }
            }, 0);
        }
        return call;
    }

    /**
     * Answers a ringing incoming call.
     */
    public void acceptCall(LinphoneCall call) {
        if (!mCalls.contains(call) || call.getState() != LinphoneCall.State.IncomingReceived) {
            return;
        }
        log("accept " + call);
        connect(call);
    }

    /**
     * Hangs up here: a ringing incoming call is declined, an outgoing call not yet answered is
     * aborted, an answered call ends normally.
     */
    public void terminateCall(LinphoneCall call) {
        if (!mCalls.contains(call)) {
            return;
        }
        LinphoneCall.State state = call.getState();
        LinphoneCallLog.CallStatus status;
        if (state == LinphoneCall.State.IncomingReceived) {
            status = LinphoneCallLog.CallStatus.Declined;
        } else if (call.mConnectedAt == 0) {
            status = LinphoneCallLog.CallStatus.Aborted;
        } else {
            status = LinphoneCallLog.CallStatus.Success;
        }
        log("terminate " + call);
        end(call, status, "Call terminated");
    }

    public int getCallsNb() {
        return mCalls.size();
    }

    public LinphoneCall[] getCalls() {
        return mCalls.toArray(new LinphoneCall[0]);
    }

    /**
     * The call going on: an outgoing call or an answered one; null while a call only rings.
     */
    public LinphoneCall getCurrentCall() {
        for (LinphoneCall call : mCalls) {
            if (call.getState() != LinphoneCall.State.IncomingReceived) {
                return call;
            }
        }
        return null;
    }

    /**
     * Newest first.
     */
    public LinphoneCallLog[] getCallLogs() {
        return mCallLogs.toArray(new LinphoneCallLog[0]);
    }

    public void removeCallLog(LinphoneCallLog log) {
        mCallLogs.remove(log);
        save();
    }

    // ---- the far end (SIP server and door stations) ----

    /**
     * A door station (or any SIP phone) at this address calls the registered account: a full SIP
     * address, or a bare username on the account's domain. The server reaches the app only while
     * its default account is registered, and answers busy while a call is going on; null then.
     */
    public LinphoneCall ringFrom(String address) {
        LinphoneAddress from = interpretUrl(address);
        if (from == null || !isRegistered() || !mCalls.isEmpty()) {
            log("incoming call from " + address + " not delivered");
            return null;
        }
        LinphoneCall call = new LinphoneCall(
                new LinphoneCallLog(CallDirection.Incoming, from, mDefaultProxyConfig.mIdentity), LinphoneCall.State.IncomingReceived);
        mCalls.add(call);
        log("incoming INVITE from " + from);
        changeState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /**
     * The far end hangs up the call going on: a ringing incoming call is missed, an outgoing call
     * not yet answered is declined by the callee, an answered call ends normally.
     */
    public void remoteHangUp() {
        if (mCalls.isEmpty()) {
            return;
        }
        LinphoneCall call = mCalls.get(0);
        LinphoneCallLog.CallStatus status;
        if (call.getState() == LinphoneCall.State.IncomingReceived) {
            status = LinphoneCallLog.CallStatus.Missed;
        } else if (call.mConnectedAt == 0) {
            status = LinphoneCallLog.CallStatus.Declined;
        } else {
            status = LinphoneCallLog.CallStatus.Success;
        }
        log("BYE from " + call);
        end(call, status, "Call terminated by the far end");
    }

    /**
     * Stops the core: pending reports are dropped and the listeners forgotten.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mCalls.clear();
    }

    private void connect(final LinphoneCall call) {
        call.mConnectedAt = SystemClock.elapsedRealtime();
        changeState(call, LinphoneCall.State.Connected, "Connected");
        postIfAlive(call, new Runnable() {
            @Override
            public void run() {
                changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
            }
        }, 0);
    }

    private void fail(LinphoneCall call, String reason) {
        call.getCallLog().end(LinphoneCallLog.CallStatus.Aborted, 0);
        mCalls.remove(call);
        mCallLogs.add(0, call.getCallLog());
        save();
        changeState(call, LinphoneCall.State.Error, reason);
        changeState(call, LinphoneCall.State.Released, "Call released");
    }

    private void end(LinphoneCall call, LinphoneCallLog.CallStatus status, String message) {
        int duration = call.mConnectedAt == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - call.mConnectedAt) / 1000);
        call.getCallLog().end(status, duration);
        mCalls.remove(call);
        mCallLogs.add(0, call.getCallLog());
        save();
        changeState(call, LinphoneCall.State.CallEnd, message);
        changeState(call, LinphoneCall.State.Released, "Call released");
    }

    /**
     * Runs the step on the main looper after the delay, unless the call has ended by then.
     */
    private void postIfAlive(final LinphoneCall call, final Runnable step, long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCalls.contains(call)) {
                    step.run();
                }
            }
        }, delayMillis);
    }

    private void changeState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.setState(state);
        log("call " + call.remote() + ": " + state + " (" + message + ")");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCoreListenerBase listener : new ArrayList<>(mListeners)) {
                    listener.callState(LinphoneCore.this, call, state, message);
                }
            }
        });
    }
}
