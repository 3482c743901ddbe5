/*
 * Shows the smart-home screen from activity_smarthome with a title and back button; initView looks
 * up the tips_empty_record view, but nothing here shows or hides it, and initData loads no data.
 */
package com.ixnera.mindcloud.ui;

import android.widget.LinearLayout;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.BaseActivity;

public class SmartHomeActivity extends BaseActivity {
    private LinearLayout mTipsEmptyRecord;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smarthome;
    }

    @Override
    public void initView() {
        setActionBarTitle(R.string.item_text_smarthome);
        mTipsEmptyRecord = (LinearLayout) findViewById(R.id.tips_empty_record);

    }
    @Override
    public void initData() {

    }
    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
