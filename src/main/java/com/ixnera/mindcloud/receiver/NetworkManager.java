/*
 * Reacts to connectivity broadcasts while the user is online. It tells the SIP core about the
 * change, then logs in again and re-registers the device. onReceive reads the stored account,
 * decodes the saved password and caches the IMEI and channel in fields. mLoginHandler later reads
 * those fields, saves the new access token and posts the device through mPostSmartDeviceHandler.
 * Because the fields are shared with the async callback, a newer broadcast can overwrite them
 * while an earlier login is still pending.
 */
package com.ixnera.mindcloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.app.AppContext;
import com.ixnera.mindcloud.util.CyptoUtils;
import com.ixnera.mindcloud.util.StringUtils;
import com.ixnera.mindcloud.util.TLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sipphone.sdk.SipCoreManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态变化接收器
 */
public class NetworkManager extends BroadcastReceiver {
    /**
     * TAG
     */
    public static final String TAG = NetworkManager.class.getSimpleName();
    /**
     * Filled on each onReceive and read later by the login callback when it posts the device.
     */
    private String mIMEI;
    private String mChannelId;
    private String mAccount;
    private String mPassword;

    private final AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {

            // Only status 200 is handled: the body is parsed as JSON, access_token is saved to
            // AppContext, and the device is posted with that new token. Invalid JSON or a missing
            // key throws a JSONException, which is printed, and then no device post is made.
            switch (statusCode) {
                case 200:
                    try {
                        String result = StringUtils.byte2String(responseBody);
                        String accessToken = new JSONObject(result)
                                .getString("access_token");
                        AppContext.setAccessToken(accessToken);

                        RemoteWebApi.postSmartDevice(AppContext.getInstance(), mIMEI, mChannelId,
                                AppContext.getInstance().getVersionName(), AppContext.getAccessToken(), mPostSmartDeviceHandler);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        // A login failure produces no log and no retry.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {

        }
    };

    /**
     * The device-post reply is only logged here; unlike the push receiver's handler, it does not
     * start any service.
     */
    private final AsyncHttpResponseHandler mPostSmartDeviceHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            TLog.e(TAG, "mPostSmartDeviceHandler statusCode = " + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "statusCode = " + statusCode);
        }
    };


    @Override
    public void onReceive(final Context context, Intent intent) {
        // Nothing happens while AppContext reports the user as offline, not even the SIP update.
        if (AppContext.getIsOnline() == false) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // EXTRA_NO_CONNECTIVITY defaults to false when it is absent, so such a broadcast is
        // treated as connected.
        Boolean noConnectivity = intent.getBooleanExtra(

                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        // The SIP core is notified only if it has already been created.
        if (SipCoreManager.isInstanciated()) {
            SipCoreManager.getInstance().connectivityChanged(manager, noConnectivity);
        }

        mAccount = AppContext.getAccount();
        mPassword = AppContext.getPwd();
        // The stored password is decoded with a fixed key before it is used for login.
        mPassword = CyptoUtils.decode("freeviewApp", mPassword);
        mIMEI = AppContext.getIMEI();
        mChannelId = AppContext.getChannel();
        // Login is attempted only when both IMEI and channel are non-empty. The account and
        // password are not checked.
        if (!TextUtils.isEmpty(mIMEI) && !TextUtils.isEmpty(mChannelId)) {
            RemoteWebApi.login(mAccount, mPassword, mLoginHandler);


        }
    }
}
