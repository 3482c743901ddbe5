/*
 * Screen with one mobile field and a button. initData takes the account from the intent. The
 * button checks the number and sends it with that account through RemoteWebApi.updateMobile, and
 * the response handler reports the result. Success closes the screen; failure leaves it open for
 * another try.
 */
package com.ixnera.mindcloud.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.ValidataUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Binds a new mobile number to an account that has none (ActivateActivity opens it on 409 with
 * the extras "account" and "password"). The number must be a mainland mobile number; when the
 * server takes it the screen closes.
 */
public class UpdateMobileActivity extends BaseActivity {

    private static final String TAG = "UpdateMobileActivity";

    private String mAccount;
    private String mMobile;

    private EditText mMobileEditText;
    private Button mUpdateButton;

    /**
     * Any success callback counts as done, whatever its status code; the wait dialog is hidden in
     * both callbacks.
     */
    private final AsyncHttpResponseHandler mUpdateMobileHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "statusCode = " + statusCode);
            hideWaitDialog();
            AppContext.showToastShort(R.string.tip_info_set_success);
            finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "onFailure statusCode = " + statusCode);
            hideWaitDialog();
            AppContext.showToastShort(R.string.tip_info_set_error);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_mobile;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.update_mobile_title);

        mMobileEditText = (EditText) findViewById(R.id.mobile);
        mUpdateButton = (Button) findViewById(R.id.update_mobile);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleUpdateMobile();
            }
        });
    }

    @Override
    public void initData() {
        // Read once at start and used for every submit from this screen.
        mAccount = getIntent().getStringExtra("account");
    }

    private void handleUpdateMobile() {
        mMobile = mMobileEditText.getText().toString();
        // An empty field gets its own prompt and the focus before the format check, so the user is
        // told the number is missing rather than malformed.
        if (StringUtils.isEmpty(mMobile)) {
            AppContext.showToastShort(R.string.tip_info_enter_mobile);
            mMobileEditText.requestFocus();
            return;
        }
        // The format check is ValidataUtils.isMobileNo; a rejected number shows a toast and
        // nothing is sent.
        if (!ValidataUtils.isMobileNo(mMobile)) {
            AppContext.showToastShort(R.string.tip_info_error_mobile);
            return;
        }
        // The wait dialog stays up until one of the handler's callbacks hides it.
        showWaitDialog(R.string.progress_update);
        RemoteWebApi.updateMobile(this, mAccount, mMobile, mUpdateMobileHandler);
    }
}
