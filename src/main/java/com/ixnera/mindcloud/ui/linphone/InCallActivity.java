/*
 * Ties itself to the SIP core while in the foreground. onResume takes the core's first call, adds
 * a listener and fills in the name and state. onPause removes the listener, so call-state changes
 * are handled only while the screen is resumed. Answer and hang-up act on that same call through
 * the core.
 */
package com.ixnera.mindcloud.ui.linphone;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipCoreUtils;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * 通话界面
 *
 * Shows the first call of the SIP core: who calls or is called and the call's state, answer for
 * a ringing incoming call, hang up. It closes when the call ends, or when there is no call.
 */
public class InCallActivity extends Activity implements View.OnClickListener {

    private TextView mNameView;
    private TextView mStateView;
    private Button mAnswerButton;
    /**
     * Set in onResume and null until then; onClick treats null as no call.
     */
    private LinphoneCall mCall;

    private final LinphoneCoreListenerBase mListener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            // Events for any other call are ignored, so a second call neither changes nor closes
            // this screen.
            if (call != mCall) {
                return;
            }
            if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Released
                    || state == LinphoneCall.State.Error) {
                // Finishing on Released and Error as well as CallEnd closes the screen on
                // whichever of these arrives first.
                finish();
            } else {
                updateViews(state);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_incall);

        // 门口机视频窗口, 只在视频通话时显示
        boolean videoEnabled = getIntent().getBooleanExtra("VideoEnabled", false);
        // Only visibility is set here; with the default of false, the window stays hidden.
        findViewById(R.id.incall_video).setVisibility(videoEnabled ? View.VISIBLE : View.GONE);

        mNameView = (TextView) findViewById(R.id.incall_name);
        mStateView = (TextView) findViewById(R.id.incall_state);
        mAnswerButton = (Button) findViewById(R.id.incall_answer);
        mAnswerButton.setOnClickListener(this);
        findViewById(R.id.incall_hangup).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        // Without a core or a call there is nothing to show, so the screen closes; this also
        // happens when it resumes after the call is gone.
        if (lc == null || lc.getCallsNb() <= 0) {
            finish();
            return;
        }
        mCall = lc.getCalls()[0];
        // The listener is added on each resume and removed on each pause, keeping it in step with
        // the screen's visibility.
        lc.addListener(mListener);

        // 来电显示主叫, 呼出显示被叫
        LinphoneCallLog log = mCall.getCallLog();
        LinphoneAddress address = log.getDirection() == CallDirection.Incoming ? log.getFrom() : log.getTo();
        // The display name is preferred; without one, the user part of the SIP URI is shown.
        if (!TextUtils.isEmpty(address.getDisplayName())) {
            mNameView.setText(address.getDisplayName());
        } else {
            mNameView.setText(SipCoreUtils.getUsernameFromAddress(address.asStringUriOnly()));
        }
        // Drawing the current state here covers any changes made while the listener was off.
        updateViews(mCall.getState());
    }

    @Override
    protected void onPause() {
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(mListener);
        }
        super.onPause();
    }

    private void updateViews(LinphoneCall.State state) {
        // Only a ringing incoming call shows Answer; every other state hides it.
        if (state == LinphoneCall.State.IncomingReceived) {
            mStateView.setText(R.string.incall_state_incoming);
            mAnswerButton.setVisibility(View.VISIBLE);
        } else if (state == LinphoneCall.State.OutgoingInit || state == LinphoneCall.State.OutgoingProgress) {
            mStateView.setText(R.string.incall_state_calling);
            mAnswerButton.setVisibility(View.GONE);
        } else {
            mStateView.setText(R.string.incall_state_connected);
            mAnswerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        // With no core or no call, the buttons cannot act, so the screen just closes.
        if (lc == null || mCall == null) {
            finish();
            return;
        }
        switch (v.getId()) {
            case R.id.incall_answer:
                // 接听
                lc.acceptCall(mCall);
                break;
            case R.id.incall_hangup:
                // 挂断, 通话结束后界面关闭
                lc.terminateCall(mCall);
                break;
            default:
                break;
        }
    }
}
