/*
 * Loads a check-in page whose address is fetched first. initData shows the wait dialog and asks
 * the server, and the handler loads the returned url into the inherited WebView. Because this
 * initData replaces WebActivity's, the intent extras are not read.
 */
package com.ixnera.mindcloud.ui;

import android.util.Log;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.util.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check-in page (the profile's check_in row). The account server gives its address
 * (CheckInUrl answers {"url": ...}), and WebActivity's view shows the page.
 */
public class CheckInActivity extends WebActivity {

    private static final String TAG = "CheckInActivity";

    private final AsyncHttpResponseHandler mCheckInUrlHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            hideWaitDialog();
            // Only a 200 answer is read; any other success code just closes the dialog and leaves
            // the view blank.
            if (statusCode == 200) {
                try {
                    String url = new JSONObject(StringUtils.byte2String(responseBody)).getString("url");
                    mWebView.loadUrl(url);
                } catch (JSONException e) {
                    // A body without a string "url" field is only logged, so the page stays empty.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            hideWaitDialog();
            Log.e(TAG, "onFailure statusCode = " + statusCode);
        }
    };

    @Override
    public void initData() {
        setActionBarTitle(R.string.check_in_title);
        showWaitDialog();
        RemoteWebApi.getCheckInUrl(mCheckInUrlHandler);
    }
}
