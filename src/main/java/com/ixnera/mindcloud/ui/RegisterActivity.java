/*
 * Registers an account with identity document details in one server call, for the tenant code
 * passed in by the launching intent. The register button validates all fields, including a format
 * check chosen by the spinner's document type. It then copies the values into members that the
 * response handler reads. A 201 reply opens the activation screen with the account and password;
 * other replies show a toast chosen by status code.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.ValidataUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity {
    private static final String TAG = "RegisterActivity";

    private EditText mAccountEditText;
    private EditText mPwdEditText;
    private EditText mConfirmPwdEditText;
    private EditText mIdentityCardEditText;
    private EditText mMobileEditText;
    private Spinner mCardTypeSpinner;
    private Button mRegisterbButton;

    private String mAccount;
    /**
     * Document type 1 to 5 taken from the spinner; it stays 1 until the user picks another item.
     */
    private int mCardType = 1;
    private String mPassword;
    private String mIdentityCard;
    private String mMobile;
    private String mTenantCode;
    /**
     * Holds the single tenant code added in initData and is sent whole with the registration.
     */
    private List<String>  mTenants = new ArrayList<String>();
    
    @Override
    public void initView() {
        setActionBarTitle(R.string.register);
        
        mAccountEditText = (EditText) findViewById(R.id.account);
        mPwdEditText = (EditText) findViewById(R.id.password);
        mConfirmPwdEditText = (EditText) findViewById(R.id.password_again);
        mIdentityCardEditText = (EditText) findViewById(R.id.identity_card);
        mMobileEditText = (EditText) findViewById(R.id.mobile);
        mCardTypeSpinner = (Spinner) findViewById(R.id.id_card_type);
        mCardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Spinner positions start at 0 and types at 1, so position 0 gives type 1 and
                // position 4 gives type 5.
                mCardType = position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mRegisterbButton = (Button) findViewById(R.id.register);
        mRegisterbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlerRegister();
            }
        });
    }

    private void handlerRegister() {
        if (!prepareForRegister()) {
            return;
        }
        // Stored in member fields because the response handler puts mAccount and mPassword into
        // the activation intent.
        mAccount = mAccountEditText.getText().toString();
        mPassword = mPwdEditText.getText().toString();
        mIdentityCard = mIdentityCardEditText.getText().toString();
        mMobile = mMobileEditText.getText().toString();
        showWaitDialog(R.string.progress_register);
        RemoteWebApi.register( this, mAccount, mPassword, mIdentityCard, mMobile, mCardType, mTenants, mRegisterHandler);
    }

    /**
     * Checks run in a fixed order. First come empty account, password, confirmation, document
     * number and mobile, each of which also focuses its field. Then come password match, document
     * format and mobile format, which only show a toast. The first failure returns false.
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
        
        String confirmPassword = mConfirmPwdEditText.getText().toString();
        if (StringUtils.isEmpty(confirmPassword)) {
            AppContext.showToastShort(R.string.tip_info_enter_confirm_password);
            mConfirmPwdEditText.requestFocus();
            return false;
        }
        String identityCard = mIdentityCardEditText.getText().toString();
        if (StringUtils.isEmpty(identityCard)) {
            AppContext.showToastShort(R.string.tip_info_enter_identity_card);
            mIdentityCardEditText.requestFocus();
            return false;
        }
        String mobile = mMobileEditText.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            AppContext.showToastShort(R.string.tip_info_enter_mobile);
            mMobileEditText.requestFocus();
            return false;
        }
        if(!password.equals(confirmPassword)) {
            AppContext.showToastShort(R.string.tip_info_error_password);
            return false;
        }
        // 验证证件号码正确性
        Log.e(TAG, "mCardType = "+mCardType);
        // Type 1 uses isIDCard with its own message; types 2 to 5 use isHKMacao, isTaiwan,
        // isPermanent and isPassport and share one card-error message; any other type skips the
        // document check.
        if (mCardType == 1) {
            if (!ValidataUtils.isIDCard(identityCard)) {
                AppContext.showToastShort(R.string.tip_info_error_identity_card);
                return false;
            }
        }else if (mCardType == 2) {
            if (!ValidataUtils.isHKMacao(identityCard)) {
                AppContext.showToastShort(R.string.tip_info_error_card);
                return false;
            }
        }else if (mCardType == 3) {
            if (!ValidataUtils.isTaiwan(identityCard)) {
                AppContext.showToastShort(R.string.tip_info_error_card);
                return false;
            }
        }else if (mCardType == 4) {
            if (!ValidataUtils.isPermanent(identityCard)) {
                AppContext.showToastShort(R.string.tip_info_error_card);
                return false;
            }
        }else if (mCardType == 5) {
            if (!ValidataUtils.isPassport(identityCard)) {
                AppContext.showToastShort(R.string.tip_info_error_card);
                return false;
            }
        }
        
        if (!ValidataUtils.isMobileNo(mobile)) {
            AppContext.showToastShort(R.string.tip_info_error_mobile);
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        // getStringExtra returns null when the launching intent has no tenantCode, and that null
        // is then added to the list.
        mTenantCode = getIntent().getStringExtra("tenantCode");
        mTenants.add(mTenantCode);
    }

    private final AsyncHttpResponseHandler mRegisterHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
            // 201 moves on to the activation screen, passing account and password in a bundle, and
            // closes this one; 200 is treated as a name conflict, and any other success code only
            // closes the dialog.
            if (statusCode == 201) {
                Intent intent = new Intent(RegisterActivity.this, ActivateActivity.class);
				Bundle b = new Bundle();
				b.putString("account", mAccount);
				b.putString("password", mPassword);
				intent.putExtras(b);
                startActivity(intent);
                finish();
            }
            if (statusCode == 200) {
                AppContext.showToast(R.string.tip_info_error_user_name_conflict);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            hideWaitDialog();
            // 404 shows the no-user message, 409 or 405 a name conflict, 406 already registered,
            // 402 the no-check-in message, and any other code a generic register failure.
            if (statusCode == 404) {
                AppContext.showToast(R.string.tip_info_error_no_user);
            } else if (statusCode == 409 || statusCode == 405) {
                AppContext.showToast(R.string.tip_info_error_user_name_conflict);
            }else if (statusCode == 406) {
                AppContext.showToast(R.string.tip_info_error_user_has_registered);
            }else if (statusCode == 402) {
                AppContext.showToast(R.string.tip_info_error_user_no_check_in);
            }else {
                AppContext.showToast(R.string.tip_info_error_register);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // Layout supplying the views looked up in initView, including the id_card_type spinner.
        return R.layout.activity_register;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
