package com.ixnera.mindcloud.ui;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.BaseActivity;

/**
 * Shows one web page (the privacy policy, the user agreement): the title comes in the extra
 * "string", the address in the extra "url". Links followed on the page stay in this view.
 */
public class WebActivity extends BaseActivity {

    protected WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void initView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        setActionBarTitle(getIntent().getStringExtra("string"));
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
