/*
 * Shows a shopping screen from activity_shopping with its title and a back button; initData loads
 * nothing, so the screen's content comes only from its layout.
 */
package com.ixnera.mindcloud.ui;

import android.webkit.WebView;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.BaseActivity;

public class ShoppingActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_shopping);
    }

    @Override
    public void initData() {

    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
