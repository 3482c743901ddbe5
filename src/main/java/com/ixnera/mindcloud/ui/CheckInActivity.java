package com.ixnera.mindcloud.ui;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.api.RemoteWebApi;
import com.ixnera.mindcloud.base.BaseActivity;
import com.ixnera.mindcloud.util.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check-in page (the profile's check_in row). The account server gives its address
 * (CheckInUrl answers {"url": ...}), and the page is shown in a WebView as WebActivity shows
 * its pages.
 */
public class CheckInActivity extends BaseActivity {

    private static final String TAG = "CheckInActivity";

    private WebView mWebView;

    private final AsyncHttpResponseHandler mCheckInUrlHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            hideWaitDialog();
            if (statusCode == 200) {
                try {
                    String url = new JSONObject(StringUtils.byte2String(responseBody)).getString("url");
                    mWebView.loadUrl(url);
                } catch (JSONException e) {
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
    protected int getLayoutId() {
        return R.layout.activity_check_in;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.check_in_title);
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        showWaitDialog();
        RemoteWebApi.getCheckInUrl(mCheckInUrlHandler);
    }
}
