/*
 * Lets a signed-in user change their password. A click runs prepareForModifyPwd, which reads and
 * checks the three fields in order and fills mOldPwd, mPwd and mConfirmPwd. handlerModifyPwd then
 * sends the change with the account and token from AppContext. On status 200 the new password is
 * encoded and saved, so the saved value used by the login prefill and by later old-password checks
 * matches the new password.
 */
package com.ixnera.mindcloud.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.util.CyptoUtils;
import com.ixnera.mindcloud.util.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ModifyPwdActivity extends BaseActivity {
    private static final String TAG = "ModifyPwdActivity";
    private EditText mOldPwdEditText;
    private EditText mPwdEditText;
    private EditText mConfirmPwdEditText;
    private Button mModifyPwdButton;

    /**
     * These fields are filled by prepareForModifyPwd and read by the request and its success
     * handler.
     */
    private String mOldPwd;
    private String mPwd;
    private String mConfirmPwd;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.modify_pwd);

        mOldPwdEditText = (EditText) findViewById(R.id.old_password);
        mPwdEditText = (EditText) findViewById(R.id.password);
        mConfirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
        mModifyPwdButton = (Button) findViewById(R.id.modify_pwd);
        mModifyPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlerModifyPwd();
            }
        });
    }

    @Override
    public void initData() {

    }

    private void handlerModifyPwd() {
        if (!prepareForModifyPwd()) {
            return;
        }
        showWaitDialog(R.string.progress_update);
        // mConfirmPwd is sent as the new password; validation has already made it equal to mPwd.
        RemoteWebApi.changePwd(this,AppContext.getAccount(),mOldPwd,mConfirmPwd, AppContext.getAccessToken(),mChangePwdHandler);
    }

    private final AsyncHttpResponseHandler mChangePwdHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            // The dialog is hidden for every status, but only 200 saves the password and closes
            // the screen.
            hideWaitDialog();
            if (statusCode == 200) {
                // Encoded with the same key that LoginActivity and prepareForModifyPwd use to
                // decode it.
                AppContext.setPwd(CyptoUtils.encode("freeviewApp", mConfirmPwd));
                AppContext.showToastShort(R.string.tip_info_set_success);
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            hideWaitDialog();
            AppContext.showToastShort(R.string.tip_info_set_error);
        }
    };


    /**
     * The old password is checked locally against the stored decoded value before any request is
     * sent. For example, if the stored value decodes to "abc123" and the user types "abc124", an
     * error toast appears and nothing is sent. After that come checks for an empty new password,
     * an empty confirmation, a mismatch and a new password equal to the old one.
     */
    private boolean prepareForModifyPwd() {
        mOldPwd = mOldPwdEditText.getText().toString();
        if (StringUtils.isEmpty(mOldPwd)) {
            AppContext.showToastShort(R.string.tip_info_enter_old_password);
            mOldPwdEditText.requestFocus();
            return false;
        }

        String decodedPassword = CyptoUtils.decode("freeviewApp", AppContext.getPwd());
        if (!TextUtils.equals(mOldPwd, decodedPassword)) {
            AppContext.showToastShort(R.string.tip_info_error_old_password);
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

        //新密码与旧密码不能相同
        if (TextUtils.equals(mOldPwd, mConfirmPwd)) {
            AppContext.showToastShort(R.string.tip_info_error_password_same);
            return false;
        }
        return true;
    }
}
