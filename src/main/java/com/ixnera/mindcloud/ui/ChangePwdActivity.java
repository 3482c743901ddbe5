/*
 * Collects a new password twice, checks both entries, and sends a change-password request. The
 * request uses the account, current password and access token passed in the launching intent's
 * extras. initData stores those extras and initView wires the button, whose click handler relies
 * on the stored values. A wait dialog covers the request and either outcome hides it; a 200 reply
 * opens the login screen and closes this one, and a failure shows an error toast.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ChangePwdActivity extends BaseActivity {

    private static final String TAG = "ChangePwdActivity";

    private String mAccount;
    private String mPassword;
    private String mConfirmPwd;
    private String mNewPwd;
    private String mAccessToken;
    private EditText mConfirmPwdEditText;
    private EditText mPwdEditText;
    private Button mResetPwdButton;

    @Override
    public void initView() {
        setActionBarTitle(R.string.reset_pwd);
        mPwdEditText = (EditText) findViewById(R.id.password);
        mConfirmPwdEditText = (EditText) findViewById(R.id.confirm_password);

        mResetPwdButton = (Button) findViewById(R.id.reset_pwd);
        mResetPwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handlerResetPwd();
            }
        });
    }

    /**
     * When a check fails the validation toast is the only effect, so no dialog is shown and no
     * request is sent.
     */
    private void handlerResetPwd() {
        if (!prepareForResetPwd()) return;

        showWaitDialog(R.string.progress_update);

        // mPassword is the current password from the intent. mNewPwd is the new one typed here.
        RemoteWebApi.changePwd(this, mAccount, mPassword, mNewPwd, mAccessToken, mChangePwdHandler);
    }

    /**
     * Fills mNewPwd and mConfirmPwd and checks, in order, that the new password is non-empty, that
     * the confirmation is non-empty, and that they match exactly. For example, "abc" and "abd"
     * fail the last check and show the mismatch toast without moving focus, while an empty field
     * gets the focus instead.
     */
    private boolean prepareForResetPwd() {
        //获取新密码
        mNewPwd = mPwdEditText.getText().toString();
        if (StringUtils.isEmpty(mNewPwd)) {
            AppContext.showToastShort(R.string.tip_info_enter_password);
            mPwdEditText.requestFocus();
            return false;
        }

        mConfirmPwd = mConfirmPwdEditText.getText().toString();
        if (StringUtils.isEmpty(mConfirmPwd)) {
            AppContext.showToastShort(R.string.tip_info_enter_confirm_password);
            mConfirmPwdEditText.requestFocus();
            return false;
        }

        //两次密码不一致
        if(!TextUtils.equals(mNewPwd, mConfirmPwd)) {
            AppContext.showToastShort(R.string.tip_info_error_password);
            return false;
        }

        return true;
    }

    /**
     * Any success code other than 200 only closes the dialog, with no toast and no navigation.
     */
    private final AsyncHttpResponseHandler mChangePwdHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            TLog.e(StringUtils.byte2String(responseBody));

            hideWaitDialog();
            if (statusCode == 200) {
                Intent intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            TLog.e(StringUtils.byte2String(responseBody));

            hideWaitDialog();
            AppContext.showToastShort(R.string.tip_info_error_reset);
        }
    };

    @Override
    public void initData() {
        // All three values come from the extras; nothing here checks that they are present.
        mAccount = getIntent().getExtras().getString("account");
        mPassword = getIntent().getExtras().getString("password");
        mAccessToken = getIntent().getExtras().getString("access_token");
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_pwd;
    }
}
