/*
 * Resets a forgotten password by mobile number and, on success, signs the user in and opens the
 * home screen. Tapping the code button validates the number, asks the server to send a code, then
 * locks the button behind a ten-minute TimeCount. Tapping reset validates all four fields and
 * starts a chain of asynchronous handlers: change the password, log in by mobile, load the user
 * profile, log in again by account name, then start SipService and wait until it is ready. The
 * wait dialog shown before the chain stays up until a failure handler or the final move to the
 * home screen hides it.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.UserBean;
import com.ixnera.mindcloud.service.SipService;
import com.ixnera.mindcloud.util.CyptoUtils;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.ValidataUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity {
    private static final String TAG = "ResetPwdActivity";
    private EditText mMobileEditText;
    private EditText mVerifyEditText;
    private EditText mPwdEditText;
    private EditText mConfirmPwdEditText;
    private Button mGetVerifyCodeButton;
    private Button mResetPwdButton;

    /**
     * Countdown that keeps the code button disabled after a code was sent; it is created in
     * initData and started only by mGetVerifyHandler.
     */
    private TimeCount timer; //计时器

    /**
     * Form values captured by the prepare methods; the response handlers read them later, so they
     * must still hold what was submitted when each callback runs.
     */
    private String mMobile;
    private String mVerifyCode;
    private String mPwd;
    private String mConfirmPwd;

    /**
     * Set while a ServiceWaitThread is polling for SipService and cleared by that thread when it
     * finishes.
     */
    private ServiceWaitThread mWaitThread;
    /**
     * Created on the main thread along with the activity, so runnables posted here from
     * ServiceWaitThread run on the UI thread.
     */
    private Handler mHandler = new Handler();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.reset_pwd);
        mMobileEditText = (EditText) findViewById(R.id.mobile);
        mVerifyEditText = (EditText) findViewById(R.id.verification_code);
        mPwdEditText = (EditText) findViewById(R.id.password);
        mConfirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
        mGetVerifyCodeButton = (Button) findViewById(R.id.get_verification_code);
        mGetVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleGetVerify();
            }
        });
        mResetPwdButton = (Button) findViewById(R.id.reset_pwd);
        mResetPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerResetPwd();
            }
        });
    }
    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Sends the code request only after prepareForGetVerify accepts the number; the outcome
     * arrives in mGetVerifyHandler, which hides the dialog shown here.
     */
    private void handleGetVerify() {
        if (!prepareForGetVerify()) {
            return;
        }
        showWaitDialog(R.string.progress_get);
        RemoteWebApi.resetPwd(mMobile, mGetVerifyHandler);
    }

    /**
     * Validates only the mobile field and stores it in mMobile; it returns false after a toast for
     * an empty or malformed number, and moves focus to the field only when it is empty.
     */
    private boolean prepareForGetVerify() {
        mMobile = mMobileEditText.getText().toString();
        if (StringUtils.isEmpty(mMobile)) {
            AppContext.showToastShort(R.string.tip_info_enter_mobile);
            mMobileEditText.requestFocus();
            return false;
        }
        if(!ValidataUtils.isMobileNo(mMobile)){
            AppContext.showToastShort(R.string.tip_info_error_mobile);
            return false;
        }

        return true;
    }

    /**
     * Checks the fields top to bottom and stops at the first problem, so each tap shows at most
     * one toast; on true, mMobile, mVerifyCode, mPwd and mConfirmPwd are all non-empty and the two
     * passwords match.
     */
    private boolean prepareForResetPwd() {
        mMobile = mMobileEditText.getText().toString();
        if (StringUtils.isEmpty(mMobile)) {
            AppContext.showToastShort(R.string.tip_info_enter_mobile);
            mMobileEditText.requestFocus();
            return false;
        }
        if(!ValidataUtils.isMobileNo(mMobile)){
            AppContext.showToastShort(R.string.tip_info_error_mobile);
            return false;
        }
        mVerifyCode = mVerifyEditText.getText().toString();
        if (StringUtils.isEmpty(mVerifyCode)) {
            AppContext.showToastShort(R.string.tip_info_enter_verification);
            mVerifyEditText.requestFocus();
            return false;
        }

        mPwd = mPwdEditText.getText().toString();
        if (StringUtils.isEmpty(mPwd)) {
            AppContext.showToastShort(R.string.tip_info_enter_new_password);
            mPwdEditText.requestFocus();
            return false;
        }


        mConfirmPwd = mConfirmPwdEditText.getText().toString();

        if (StringUtils.isEmpty(mConfirmPwd)) {
            AppContext.showToastShort(R.string.tip_info_enter_confirm_password);
            mConfirmPwdEditText.requestFocus();
            return false;
        }

        if (!TextUtils.equals(mPwd, mConfirmPwd)) {
            AppContext.showToastShort(R.string.tip_info_error_password);

            return false;
        }

        return true;
    }

    @Override
    public void initData() {
        // 600 * 1000 = 600,000 ms, which is ten minutes, ticking once every 1000 ms.
        timer = new TimeCount(600*1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep touching
        // the button of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Starts the countdown and disables the button only on success, so a failed request leaves the
     * button usable at once.
     */
    private final  AsyncHttpResponseHandler mGetVerifyHandler = new  AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
            timer.start();
            mGetVerifyCodeButton.setEnabled(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            hideWaitDialog();
            // Each status maps to its own toast: 400, 404, and anything else, including 0 when no
            // response arrived.
            if (statusCode == 400) {
                AppContext.showToast(R.string.tip_info_error_wait_10_minute);
            } else if (statusCode == 404) {
                AppContext.showToast(R.string.tip_info_error_no_user);
            } else {
                AppContext.showToast(R.string.tip_info_error_get_code);
            }
        }
    };

    /**
     * Sends mConfirmPwd as the new password; after validation it equals mPwd, so both hold the
     * same text.
     */
    private void handlerResetPwd() {
        if (!prepareForResetPwd()) {
            return;
        }
        showWaitDialog(R.string.progress_update);
        RemoteWebApi.changePwd(this, mMobile, mVerifyCode, mConfirmPwd, mChangePwdHandler);
    }

    private final  AsyncHttpResponseHandler mChangePwdHandler = new  AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            Log.e(TAG, "statusCode = " + statusCode);
            // On 200 it logs in straight away with the mobile number and the new password to get a
            // token; the dialog stays visible through this next step.
            if (statusCode == 200) {
                RemoteWebApi.login(mMobile, mConfirmPwd, mLoginHandler);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            hideWaitDialog();
            // 404 and 405 get specific toasts, and every other status gets a generic reset error.
            if (statusCode == 404) {
                AppContext.showToast(R.string.tip_info_error_no_user);
            } else if (statusCode == 405) {
                AppContext.showToast(R.string.tip_info_error_verification_code);
            } else {
                AppContext.showToast(R.string.tip_info_error_reset);
            }
        }
    };

    /**
     * First login, by mobile number. It reads access_token and scope from the JSON body; a missing
     * key throws JSONException, which hides the dialog and ends the chain.
     */
    private final AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler(){

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);

            if (statusCode == 200)
                try {
                    String result = StringUtils.byte2String(responseBody);
                    JSONObject obj = new JSONObject(result);
                    String accessToken = obj.getString("access_token");

                    String scope = obj.getString("scope");
                    // The tenant code is the text before the first colon of the first
                    // space-separated scope token, and it is stored only when the scope has two or
                    // more tokens: "t1:app t1:sip" yields "t1", while a lone "t1:app" leaves the
                    // stored tenant unchanged.
                    if (scope.split(" ").length > 1) {
                        AppContext.setTenantCode(scope.split(" ")[0].split(":", 2)[0]);
                    }
                    // Stores the new password encoded by CyptoUtils under the same key that
                    // ShortcutActivity decodes it with, so later shortcut logins can reuse it.
                    String pwd = CyptoUtils.encode("freeviewApp", mConfirmPwd);
                    AppContext.setPwd(pwd);

                    // The token from this login is used only to fetch the profile; the token saved
                    // in AppContext comes from mLoginHandler2.
                    RemoteWebApi.getUserInfo(accessToken, mGetUserInfoHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }

        }
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
        }
    };

    /**
     * Parses the profile with Gson into UserBean and copies its account, mobile, name and card
     * number into AppContext. It then logs in again with the stored account name rather than the
     * mobile number.
     */
    private final  AsyncHttpResponseHandler mGetUserInfoHandler = new  AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mGetUserInfoHandler statusCode = " + statusCode);

            if (statusCode == 200) {
                String userInfo = StringUtils.byte2String(responseBody);
                Gson gson = new Gson();
                UserBean user = gson.fromJson(userInfo, UserBean.class);

                AppContext.setAccount(user.getUserName());
                AppContext.setMobile(user.getMobile());
                AppContext.setFullName(user.getName());
                AppContext.setIDCardNo(user.getCertificateCardNo());
                RemoteWebApi.login(AppContext.getAccount(), mConfirmPwd, mLoginHandler2);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
        }
    };

    /**
     * Second login. Its access token is the one saved in AppContext, after which the SIP service
     * is started and control moves toward the home screen.
     */
    private final  AsyncHttpResponseHandler mLoginHandler2 = new  AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);

            if (statusCode == 200)
                try {
                    String result = StringUtils.byte2String(responseBody);
                    JSONObject obj = new JSONObject(result);
                    String accessToken = obj.getString("access_token");
                    AppContext.setAccessToken(accessToken);
                    startSipServer();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
        }
    };

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//设置总时间数和计时的时间间隔
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, because integer division drops the fraction: 599,400 ms
            // remaining shows 599.
            mGetVerifyCodeButton.setText((millisUntilFinished / 1000) + "秒后可重发");
        }
        @Override
        public void onFinish() {
            // Once the countdown ends, this is the only place that re-enables the button after a
            // successful send.
            mGetVerifyCodeButton.setEnabled(true);
            mGetVerifyCodeButton.setText(R.string.get_verification_code);
        }
    }

    /**
     * If SipService already reports ready it goes straight on; otherwise it starts the service and
     * leaves the waiting to a background thread so the UI thread is not blocked.
     */
    private void startSipServer() {
        if (SipService.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent(Intent.ACTION_MAIN).setClass(ResetPwdActivity.this, SipService.class));
            // Wait for service to be ready
            mWaitThread = new ServiceWaitThread();
            mWaitThread.start();
        }
    }

    /**
     * Polls SipService.isReady every 30 ms with no timeout, then posts onServiceReady to mHandler
     * so it runs on the main thread; an interrupt ends the wait by throwing RuntimeException.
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
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
            mWaitThread = null;
        }
    }

    /**
     * Registers HomeActivity as the screen to open on an incoming call, then after 1000 ms opens
     * home and hides the dialog.
     */
    private void onServiceReady() {
        SipService.instance().setActivityToLaunchOnIncomingReceived(HomeActivity.class);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoHome();
                hideWaitDialog();
            }
        }, 1000);

    }

    /**
     * 进入主页面
     */
    private void gotoHome() {
        // The finish call removes this screen, so Back from home does not return to the reset
        // form.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
