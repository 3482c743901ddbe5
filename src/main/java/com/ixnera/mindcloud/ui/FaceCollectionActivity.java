/*
 * Face-collection menu screen with a back button, whose two buttons open either FaceModifyActivity
 * to add a face or FaceManagerActivity to list existing ones.
 */
package com.ixnera.mindcloud.ui;

import android.content.Intent;
import android.view.View;

import com.ixnera.mindcloud.R;
import com.ixnera.mindcloud.base.BaseActivity;

/**
 * 人脸采集界面
 */
public class FaceCollectionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_collection;
    }

    @Override
    public void initView() {
        setActionBarTitle(getString(R.string.add_face));
    }

    @Override
    public void initData() {
        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        findView(R.id.add_face).setOnClickListener(this);
        findView(R.id.face_manager).setOnClickListener(this);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_face:
                // Started without extras or a request code, so no result comes back to this
                // screen.
                startActivity(new Intent(this, FaceModifyActivity.class));
                break;
            case R.id.face_manager:
                startActivity(new Intent(this, FaceManagerActivity.class));
                break;
        }
    }
}
