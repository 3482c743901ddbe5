/*
 * Lets the user request an activation code for an account and then send the typed code to the
 * server. initData reads the account and password from the launching intent and builds a
 * ten-minute countdown, and initView wires the two buttons to the web calls. A successful code
 * request starts the countdown, which keeps the request button disabled and shows the seconds left
 * until it finishes. A 409 reply to the code request passes the credentials on to
 * UpdateMobileActivity and closes this screen. A 204 reply to verification closes it after a
 * success toast.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.util.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * @Description :  Activate activity
 */
public class ActivateActivity extends BaseActivity {

    private static final String TAG = "ActivateActivity";

    /**
     * Filled from the intent extras in initData; when either is missing, the request button does
     * nothing.
     */
    private String mAccount;
    private String mPassword;
    private String mActivateCode;

    private EditText mActivateEditText;
    private Button mGetActivateCodeButton;
    private Button mVerifyButton;
    /**
     * Counts down from 600000 ms in 1000 ms ticks; it is started only after a successful code
     * request and is cancelled in onDestroy.
     */
    private TimeCount timer;

    private final AsyncHttpResponseHandler mGetActivateCodeHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
            // The button is re-enabled only by TimeCount.onFinish, so another code cannot be
            // requested for ten minutes.
            timer.start();
            mGetActivateCodeButton.setEnabled(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            hideWaitDialog();
            // 400 and 404 only show a toast; any other failure status only dismisses the wait
            // dialog.
            if (statusCode == 409) {
                // This Account has not bound mobile.
                AppContext.showToastShort(R.string.tip_info_update_mobile);
                Intent intent = new Intent(ActivateActivity.this, UpdateMobileActivity.class);
                Bundle b = new Bundle();
                // The same "account" and "password" keys that initData reads are used here, so the
                // credentials carry over unchanged.
                b.putString("account", mAccount);
                b.putString("password", mPassword);
                intent.putExtras(b);
                startActivity(intent);
                finish();
            } else if (statusCode == 400) {
                AppContext.showToastShort(R.string.tip_info_error_wait_10_minute);
            } else if (statusCode == 404) {
                AppContext.showToastShort(R.string.tip_login_error_password);
            }
        }
    };

    private final AsyncHttpResponseHandler mVerifyHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            // Only 204 counts as activated; any other success status leaves the screen open with
            // no message.
            if (statusCode == 204) {
                AppContext.showToastShort(R.string.tip_info_activate_success);
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            // Every failure, whatever its status, is reported as a wrong activation code.
            AppContext.showToastShort(R.string.tip_info_error_activation_code);
        }
    };

    @Override
    public void initView() {
        setActionBarTitle(R.string.activate);

        mActivateEditText = (EditText) findViewById(R.id.activation_code);
        mGetActivateCodeButton = (Button) findViewById(R.id.get_activation_code);
        mGetActivateCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either credential is empty, the tap is ignored without any dialog or message.
                if (!StringUtils.isEmpty(mAccount) && !StringUtils.isEmpty(mPassword)) {
                    showWaitDialog(R.string.progress_get);
                    RemoteWebApi.getActivateCode(mAccount, mPassword, mGetActivateCodeHandler);
                }
            }
        });

        mVerifyButton = (Button) findViewById(R.id.verify);
        mVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivateCode = mActivateEditText.getText().toString();
                if (StringUtils.isEmpty(mActivateCode)) {
                    AppContext.showToastShort(R.string.tip_info_enter_activate);
                    mActivateEditText.requestFocus();
                } else {
                    // Only the account and the typed code are sent, and no wait dialog is shown,
                    // so mVerifyHandler has none to hide.
                    RemoteWebApi.activate(ActivateActivity.this, mAccount, mActivateCode, mVerifyHandler);
                }
            }
        });
    }

    @Override
    public void initData() {
        mAccount = getIntent().getStringExtra("account");
        mPassword = getIntent().getStringExtra("password");

        Log.e(TAG, "mUserName = " + mAccount);
        // 60000 * 10 = 600000 ms, which is ten minutes, ticking once per second.
        timer = new TimeCount(60000 * 10, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activate;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any further ticks from updating the button after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            mGetActivateCodeButton.setEnabled(true);
            mGetActivateCodeButton.setText(R.string.get_activation_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 599400 ms left, the label starts with 599.
            mGetActivateCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }
}
