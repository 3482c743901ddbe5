/*
 * Signs the user in and runs the chain of follow-up requests that must finish before the home
 * screen opens. A login click validates the fields, then RemoteWebApi.login reports to
 * mLoginHandler, which stores the tenant code and the encoded password and asks for the engine
 * server info. That handler points RemoteWebApi at the returned host and fetches the user profile,
 * and the profile handler logs in a second time with the stored account name. Only after
 * mLoginHandler2 saves the access token does startSipServer run, and onServiceReady then either
 * restarts the SIP service once, if the account changed, or opens HomeActivity. The fields
 * mAccount, mPassword and accessToken carry values between these callbacks, so handleLogin must
 * set them before the chain starts.
 */
package com.ixnera.mindcloud.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.bean.UserBean;
import com.ixnera.mindcloud.service.SipService;
import com.ixnera.mindcloud.util.CyptoUtils;
import com.ixnera.mindcloud.util.DeviceUtils;
import com.ixnera.mindcloud.util.NetUtils;
import com.ixnera.mindcloud.util.SipManagerUtil;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.ixnera.mindcloud.widget.SimpleTextWatcher;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sipphone.sdk.SipCorePreferences;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "LoginActivity";
    private EditText mAccountEditText;
    private EditText mPwdEditText;
    private ImageView mClearAccount;
    private ImageView mClearPassword;
    private Button mLoginButton;
    private TextView mRegisterButton;
    private TextView mForgetPwdButton;
    private ScrollView scrollView;
    /**
     * Scroll view height, refreshed on every global layout pass and used to pick the scroll
     * target.
     */
    private int height;

    private String mAccount;
    private String mPassword;
    private Handler mHandler = new Handler();

    /**
     * Set by handleLogin when the typed account differs from the one loaded in initData;
     * onServiceReady uses it once to restart the SIP service and then clears it.
     */
    private boolean isNeedRebootSip = false;
    /**
     * Token from the first login, used for the device report and the user info request; the token
     * kept in AppContext comes from the second login instead.
     */
    String accessToken;
    private ServiceWaitThread mWaitThread;
    /**
     * Counts automatic retries after a status 0 failure; with the limit of 2 the sequence is fail
     * at 0, retry, count 1, fail, retry, count 2, fail, stop.
     */
    private static int recall_count = 0;
    /**
     * Account loaded from storage in initData, compared with the typed account to decide whether
     * SIP must restart.
     */
    private String oldAccout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void initView() {
        mAccountEditText = (EditText) findViewById(R.id.edit_account);
        mPwdEditText = (EditText) findViewById(R.id.edit_password);
        // The activity's own TextWatcher methods are empty; the clear-icon behaviour comes from
        // the two watchers added below.
        mPwdEditText.addTextChangedListener(this);
        mAccountEditText.addTextChangedListener(this);

        mClearAccount = (ImageView) findViewById(R.id.iv_clear_account);
        mClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        mLoginButton = (Button) findViewById(R.id.btn_login);
        mRegisterButton = (TextView) findViewById(R.id.register);
        mForgetPwdButton = (TextView) findViewById(R.id.forget_pwd);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        // On each layout pass the view scrolls to height minus the current offset, for example 800
        // - 0 = 800, and ScrollView clamps that to its largest offset, which pushes the form
        // toward its bottom.
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = scrollView.getHeight();
                scrollView.scrollTo(0, height - scrollView.getScrollY());
            }
        });

        // These watchers show each clear icon only while its field has text, and hide it again
        // when the field is emptied.
        mAccountEditText.addTextChangedListener(mAccountWatcher);
        mPwdEditText.addTextChangedListener(mPassswordWatcher);
        mClearAccount.setOnClickListener(this);
        mClearPassword.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
        mForgetPwdButton.setOnClickListener(this);
        findView(R.id.agreement).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // oldAccout is recorded even when nothing is prefilled, so that any later login with a
        // different account sets isNeedRebootSip.
        String account = AppContext.getAccount();
        String password = AppContext.getPwd();
        oldAccout = account;
        // The stored password is encoded with this same key after a successful login and in
        // ModifyPwdActivity, so decoding has to use an identical key.
        String decodedPassword = CyptoUtils.decode("freeviewApp", password);
        // Fields are prefilled only when both the account and the decoded password are non-empty;
        // otherwise the form stays blank.
        if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(decodedPassword)) {
            mAccountEditText.setText(account);
            mPwdEditText.setText(decodedPassword);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_account:
                mAccountEditText.getText().clear();
                mAccountEditText.requestFocus();
                break;
            case R.id.iv_clear_password:
                mPwdEditText.getText().clear();
                mPwdEditText.requestFocus();
                break;
            case R.id.btn_login:
                // Resets the retry counter so each manual press allows up to two fresh automatic
                // retries.
                recall_count = 0;
                handleLogin();
                break;
            case R.id.register:
                // onActivityResult does not check this request code; it reacts to any RESULT_OK
                // result.
                startActivityForResult(new Intent(this, NewRegisterActivity.class), 1);
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;
            case R.id.agreement: //User service agreement
                startActivity(new Intent(this, WebActivity.class).putExtra("string", getString(R.string.agreement_title)).putExtra("url", "http://www.company.example:9090/UserServiceAgreement.html"));
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private final TextWatcher mAccountWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mClearAccount.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    private final TextWatcher mPassswordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mClearPassword.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful registration returns "name" and "password" extras, which fill the form and
        // start a login at once.
        if (resultCode == RESULT_OK) {
            mAccountEditText.setText(data.getStringExtra("name"));
            mPwdEditText.setText(data.getStringExtra("password"));
            handleLogin();
        }
    }

    private void handleLogin() {
        // Validation runs before the fields are read, so mAccount and mPassword keep their
        // previous values when it fails.
        if (!prepareForLogin()) {
            return;
        }

        mAccount = mAccountEditText.getText().toString();
        mPassword = mPwdEditText.getText().toString();
        if (!TextUtils.equals(mAccount, oldAccout)) {
            isNeedRebootSip = true;
        }
        // 请求用户登录
        showWaitDialog(R.string.progress_login);
        RemoteWebApi.login(mAccount, mPassword, mLoginHandler);
    }

    private void startSipServer() {
        //启动SIP服务
        if (SipService.isReady()) {
            // When the service is already running, no wait thread is needed.
            onServiceReady();
        } else {
            // The service is started first, and ServiceWaitThread then polls until it reports
            // ready.
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, SipService.class));
            mWaitThread = new ServiceWaitThread();
            mWaitThread.start();
        }
    }

    /**
     * Reached once or twice per login: a restart pass stops and starts SIP and launches a new wait
     * thread, which calls this again with the flag now false, so the second pass goes home.
     */
    private void onServiceReady() {
        SipService.instance().setActivityToLaunchOnIncomingReceived(HomeActivity.class);

        SipCorePreferences.instance().setServiceNotificationVisibility(false);
        SipCorePreferences.instance().setDebugEnabled(false);

        // Both branches run 1000 ms after the service is configured.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNeedRebootSip) {
                    SipManagerUtil.stopSipService();
                    startService(new Intent(Intent.ACTION_MAIN)
                            .setClass(LoginActivity.this, SipService.class));
                    mWaitThread = new ServiceWaitThread();
                    mWaitThread.start();
                    isNeedRebootSip = false;
                } else {
                    AppContext.setIsAutoLogin(true);
                    gotoHome();
                    hideWaitDialog();
                }

            }
        }, 1000);
    }

    /**
     * Polls SipService.isReady every 30 ms off the main thread, then posts onServiceReady to
     * mHandler, which was created with the activity on the main thread.
     */
    private class ServiceWaitThread extends Thread {

        @Override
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
            // Drops the reference once the ready callback has been posted.
            mWaitThread = null;

        }
    }

    private void gotoHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes the login screen, so Back from HomeActivity does not return to it.
        finish();
    }

    /**
     * 登录结果的异步回调接口
     */
    private final AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            if (statusCode == 200) {
                try {
                    String result = StringUtils.byte2String(responseBody);
                    JSONObject jsonObject = new JSONObject(result);
                    accessToken = jsonObject.getString("access_token");
                    String userScope = jsonObject.getString("scope");
                    // The tenant code is the scope text before the first colon, so "t01:all" gives
                    // "t01". A scope of ":" splits into zero parts, and the guard then leaves the
                    // tenant code unchanged.
                    if (userScope.split(":").length > 0) {
                        AppContext.setTenantCode(userScope.split(":")[0]);
                    }
                    // Uses the tenant code just stored, so the previous line must run first.
                    RemoteWebApi.getEngineServerInfo(AppContext.getTenantCode(), mGetServerInfoHandler);
                    // The password is saved as soon as the first login returns 200, before the
                    // rest of the chain finishes.
                    AppContext.setPwd(CyptoUtils.encode("freeviewApp", mPassword));
                    /**
                     * 获取IMEI
                     * 获取当前链接渠道
                     * 获取版本号
                     */
                    AppContext.setIMEI(DeviceUtils.getIMEI(AppContext.getInstance()));
                    // Reports IMEI, channel and version with the first token; the result is only
                    // logged and does not affect the login chain.
                    RemoteWebApi.postSmartDevice(AppContext.getInstance(), AppContext.getIMEI(), AppContext.getChannel(), AppContext.getInstance().getVersionName(), accessToken, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            Log.e(TAG, "postSmartDevice success.");
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            Log.e(TAG, "postSmartDevice failed.");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
            if (statusCode == 405) {
                activateDialog();
            } else if (statusCode == 500) {
                AppContext.showToast(R.string.tip_login_error_password);
            } else if (statusCode == 404) {
                AppContext.showToast(R.string.tip_login_error_account);
            } else if(statusCode == 0 && recall_count < 2) {
                TLog.e("recall handleLogin() ");
                // handleLogin checks the fields again and shows the wait dialog again before it
                // resends the request.
                handleLogin();
                recall_count++;
            }
        }
    };
    /***
     * 获取服务器信息结果的异步回调接口
     * 用于通过AppServerInfo更新服务器信息使其在使用HTTP接口时上传正确的服务器IP和端口
     */
    private final AsyncHttpResponseHandler mGetServerInfoHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, StringUtils.byte2String(responseBody));
            if (statusCode == 200) {
                TLog.e(StringUtils.byte2String(responseBody));

                String result = StringUtils.byte2String(responseBody);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String serverIP = jsonObject.getString("IPAddress");
                    String serverPort = ":" + jsonObject.getString("HttpPort");
                    String serverInfo = "http://" + serverIP + serverPort;
                    RemoteWebApi.setApiUrl(serverInfo);
                    RemoteWebApi.getUserInfo(mAccount, accessToken, mGetUserInfoHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "mGetServerInfoHandler xx statusCode = " + statusCode);
            // A failed lookup still continues the chain with the API URL already set.
            RemoteWebApi.getUserInfo(mAccount, accessToken, mGetUserInfoHandler);
        }
    };
    /**
     * 获取用户信息结果的异步回调接口
     */
    private final AsyncHttpResponseHandler mGetUserInfoHandler = new AsyncHttpResponseHandler() {
        // Profile fields from the response are stored in AppContext, then a second login is sent
        // with the server's userName rather than the typed text.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "mGetUserInfoHandler statusCode = " + statusCode);
            if (statusCode == 200) {
                TLog.e(StringUtils.byte2String(responseBody));

                String result = StringUtils.byte2String(responseBody);
                UserBean user = new Gson().fromJson(result, UserBean.class);
                AppContext.setAccount(user.getUserName());
                AppContext.setMobile(user.getMobile());
                AppContext.setFullName(user.getName());
                AppContext.setIDCardNo(user.getCertificateCardNo());
                RemoteWebApi.login(AppContext.getAccount(), mPassword, mLoginHandler2);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
            // A failed profile request ends the chain and leaves the user on the login screen.
            hideWaitDialog();
        }
    };
    /**
     * mLoginHander2 用于通过AppServerInfo更新服务器信息使其在使用HTTP接口时上传正确的服务器IP和端口后，再次更新获取用户token
     */
    private final AsyncHttpResponseHandler mLoginHandler2 = new AsyncHttpResponseHandler() {
        // The token from this second login is stored in AppContext, where other screens read it,
        // and only then does SIP start.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            if (statusCode == 200) {
                try {
                    String result = StringUtils.byte2String(responseBody);
                    JSONObject jsonObject = new JSONObject(result);
                    AppContext.setAccessToken(jsonObject.getString("access_token"));
                    //获取到access_token后，启动SIP服务
                    startSipServer();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
            // A failure here also leaves the user on the login screen without starting SIP.
            hideWaitDialog();
        }
    };

    /**
     * Checks run in order: connectivity, then account, then password. The first one that fails
     * shows a toast, focuses its field where there is one, and stops login.
     */
    private boolean prepareForLogin() {
        if (!NetUtils.isConnected()) {
            AppContext.showToastShort(R.string.tip_no_internet);
            return false;
        }

        if (StringUtils.isEmpty(mAccountEditText.getText().toString())) {
            AppContext.showToastShort(R.string.tip_info_enter_username);
            mAccountEditText.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(mPwdEditText.getText().toString())) {
            AppContext.showToastShort(R.string.tip_info_enter_password);
            mPwdEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shown for status 405. OK opens ActivateActivity with the current account and password as
     * "account" and "password" extras; Cancel only dismisses the dialog.
     */
    private void activateDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.tip_account_no_verify);
        dialog.setMessage(R.string.tip_account_whether_verify);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(LoginActivity.this, ActivateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("account", mAccount);
                bundle.putString("password", mPassword);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.create().show();
    }
}
