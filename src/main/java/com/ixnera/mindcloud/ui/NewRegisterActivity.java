/*
 * Registers a new account in two server steps: the mobile number's SMS code is checked first, and
 * only when that succeeds is the registration request sent. The get-code button validates just the
 * mobile number and asks the server to send a code. On success it disables itself behind a
 * ten-minute countdown. The register button validates every field, stores the values in member
 * fields and posts the code. The verification handler then calls the registration method, whose
 * handler saves the account and mobile, returns them to the caller and closes the screen. Each
 * network step shows a wait dialog that its response handler hides.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.service.SipService;
import com.ixnera.mindcloud.util.CyptoUtils;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.ValidataUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRegisterActivity extends BaseActivity {
    private static final String TAG = "NewRegisterActivity";

    private EditText mAccountEditText;
    private EditText mPwdEditText;
    private EditText mMobileEditText;
    private EditText mVerifyCodeEditText;
    private Button mRegisterbButton;
    private Button mGetVerifyCodeButton;

    /**
     * Values captured at submit time so the asynchronous handlers can still use them after the
     * reply arrives; mRegisterHandler puts mAccount and mPassword into the result intent.
     */
    private String mAccount;
    private String mPassword;
    private String mMobile;
    private String mVerifyCode;
    private Handler mHandler = new Handler();
    private ServiceWaitThread mWaitThread;
    /**
     * Ten-minute resend countdown, built in initData and started only by a successful code
     * request; onDestroy cancels it.
     */
    private TimeCount timer;


    @Override
    public void initView() {
        setActionBarTitle(R.string.register);

        mAccountEditText = (EditText) findViewById(R.id.account);
        mPwdEditText = (EditText) findViewById(R.id.password);
        mMobileEditText = (EditText) findViewById(R.id.mobile);
        mVerifyCodeEditText = (EditText) findViewById(R.id.verification_code);

        mGetVerifyCodeButton = (Button) findViewById(R.id.get_verification_code);
        mGetVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleGetVerify();
            }
        });
        mRegisterbButton = (Button) findViewById(R.id.register);
        // Register does not call the registration API directly: it first verifies the SMS code,
        // and the verification success handler then triggers registration.
        mRegisterbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePostVerify();
            }
        });
    }

    private void handleGetVerify() {
        // prepareForGetVerify also leaves the field text in mMobile, which the request below
        // sends.
        if (!prepareForGetVerify()) {
            return;
        }
        Log.e(TAG, "handleGetVerify: mMobile = " + mMobile);
        showWaitDialog(R.string.progress_get);
        RemoteWebApi.getVerifyMobile(mMobile, mGetVerifyHandler);
    }

    private void handlePostVerify() {
        if (!prepareForRegister()) {
            return;
        }
        // Stored before the request because the later handlers read these members rather than the
        // fields.
        mAccount = mAccountEditText.getText().toString();
        mPassword = mPwdEditText.getText().toString();
        mMobile = mMobileEditText.getText().toString();
        mVerifyCode = mVerifyCodeEditText.getText().toString();
        showWaitDialog(R.string.progress_get);
        RemoteWebApi.postVerifyMobile(this, mMobile, mVerifyCode, mPostVerifyHandler);
    }

    private void handlerRegister() {
        // Called from the verification success handler, so the fields are checked and read again
        // at that point; the values present then are the ones registered.
        if (!prepareForRegister()) {
            return;
        }
        mAccount = mAccountEditText.getText().toString();
        mPassword = mPwdEditText.getText().toString();
        mMobile = mMobileEditText.getText().toString();
        showWaitDialog(R.string.progress_register);
        RemoteWebApi.register(this, mAccount, mPassword, mMobile, mRegisterHandler);
    }

    /**
     * Returns true only for a non-empty mobile that ValidataUtils.isMobileNo accepts; as a side
     * effect it stores the field text in mMobile.
     */
    private boolean prepareForGetVerify() {
        mMobile = mMobileEditText.getText().toString();
        if (StringUtils.isEmpty(mMobile)) {
            AppContext.showToastShort(R.string.tip_info_enter_mobile);
            mMobileEditText.requestFocus();
            return false;
        }
        if (!ValidataUtils.isMobileNo(mMobile)) {
            AppContext.showToastShort(R.string.tip_info_error_mobile);
            return false;
        }

        return true;
    }

    /**
     * Checks account, password, mobile and code in that order and stops at the first failure with
     * a toast; empty fields also get focus, while a badly formed mobile only gets the toast.
     */
    private boolean prepareForRegister() {
        String account = mAccountEditText.getText().toString();
        if (StringUtils.isEmpty(account)) {
            AppContext.showToastShort(R.string.tip_info_enter_username);
            mAccountEditText.requestFocus();
            return false;
        }

        String password = mPwdEditText.getText().toString();
        if (StringUtils.isEmpty(password)) {
            AppContext.showToastShort(R.string.tip_info_enter_password);
            mPwdEditText.requestFocus();
            return false;
        }
        String mobile = mMobileEditText.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            AppContext.showToastShort(R.string.tip_info_enter_mobile);
            mMobileEditText.requestFocus();
            return false;
        }
        if (!ValidataUtils.isMobileNo(mobile)) {
            AppContext.showToastShort(R.string.tip_info_error_mobile);
            return false;
        }
        String verify = mVerifyCodeEditText.getText().toString();
        if (StringUtils.isEmpty(verify)) {
            AppContext.showToastShort(R.string.tip_info_enter_verification);
            mVerifyCodeEditText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        // 600000 ms total with a 1000 ms step gives a ten-minute lockout shown in whole seconds;
        // the timer is only built here, not started.
        timer = new TimeCount(600000, 1000);//构造CountDownTimer对象
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls that would otherwise keep updating
        // the button after the activity is gone; the null check covers a timer that was never
        // built.
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * Drives the get-code button label: each tick shows the remaining seconds, and finishing
     * restores the button.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Re-enables the button that mGetVerifyHandler disabled, allowing a new code request.
            mGetVerifyCodeButton.setEnabled(true);
            mGetVerifyCodeButton.setText(R.string.get_verification_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division truncates: with 599500 ms left, the label shows 599.
            mGetVerifyCodeButton.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }

    private final AsyncHttpResponseHandler mGetVerifyHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
            // The countdown starts only after the server accepted the request, and the button
            // stays disabled until onFinish, so no second request can be sent during the ten
            // minutes.
            timer.start();
            mGetVerifyCodeButton.setEnabled(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "a = " + (responseBody == null ? "" : new String(responseBody)));
            hideWaitDialog();

            // The status code picks the message: 406 shows the ten-minute wait tip, 409 the
            // update-mobile tip, and any other code a generic code error.
            if (statusCode == 406) {
                AppContext.showToast(R.string.tip_info_error_wait_10_minute);
            } else if (statusCode == 409) {
                AppContext.showToast(R.string.tip_info_update_mobile);
            } else {
                AppContext.showToast(R.string.tip_info_error_get_code);
            }

        }
    };

    private final AsyncHttpResponseHandler mPostVerifyHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
            // Registration runs only after the code is accepted; the registration call shows its
            // own wait dialog.
            handlerRegister();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            hideWaitDialog();
            // Only 406, 405 and 403 get a message; any other failure code just closes the dialog.
            if (statusCode == 406) {
                AppContext.showToast(R.string.tip_info_error_wait_10_minute);
            } else if (statusCode == 405) {
                AppContext.showToast(R.string.tip_info_get_code_again);
            } else if (statusCode == 403) {
                AppContext.showToast(R.string.tip_info_error_verification_code);
            }
        }
    };

    private final AsyncHttpResponseHandler mRegisterHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();

            // Other success codes only close the dialog and leave the screen open.
            if ((statusCode == 200) || (statusCode == 201)) {
                AppContext.setAccount(mAccount);
                AppContext.setMobile(mMobile);
                // The caller receives the account under "name" and the password under "password"
                // as extras with RESULT_OK.
                setResult(RESULT_OK,
                        new Intent().putExtra("name", mAccount).putExtra("password", mPassword));
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            hideWaitDialog();
            // 403 closes the dialog silently; 405 shows the already-registered message, 406 the
            // verification-code error, and any other code a generic failure.
            if (statusCode == 403) {
                // no toast for 403
            } else if (statusCode == 405) {
                AppContext.showToast(R.string.tip_info_error_user_has_registered);
            } else if (statusCode == 406) {
                AppContext.showToast(R.string.tip_info_error_verification_code);
            } else {
                AppContext.showToast(R.string.tip_info_error_register);
            }
        }
    };

    private final AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
            if (statusCode == 200) {
                try {
                    String info = StringUtils.byte2String(responseBody);
                    JSONObject obj = new JSONObject(info);
                    AppContext.setAccessToken(obj.getString("access_token"));
                    AppContext.setAccount(mAccountEditText.getText().toString());
                    AppContext.setPwd(CyptoUtils.encode("freeviewApp", mPassword));
                    startSipServer();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
        }
    };

    /**
     * The parallel thread that waits for the SIP service to be up and running,
     * then dispatches onServiceReady() on the main thread.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!SipService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            //Service is now running, dispatch accordingly
            mHandler.post(new Runnable() {
                public void run() {
                    onServiceReady();
                    // if here, then the service is ready
                }
            });
            mWaitThread = null;
        }
    }

    private void startSipServer() {
        if (SipService.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, SipService.class));
            mWaitThread = new ServiceWaitThread();
            mWaitThread.start();
        }
    }

    /**
     * Method called once service is up and running
     */
    private void onServiceReady() {
        SipService.instance().setActivityToLaunchOnIncomingReceived(HomeActivity.class);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // lauch next activity
                gotoHome();
                hideWaitDialog();
            }
        }, 1000);
    }

    private void gotoHome() {
        // lauch next activity
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected int getLayoutId() {
        // Layout supplying the account, password, mobile, verification_code and button views
        // looked up in initView.
        return R.layout.activity_new_register;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
