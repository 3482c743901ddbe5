package com.ixnera.mindcloud.base;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixnera.mindcloud.interf.BaseFragmentInterface;

/**
 * 摘    要：基类Fragment（首页的各个标签页）
 * HomeActivity calls Check() on a tab shown again and Alarm() on the home tab when an alarm
 * arrives; a tab that reacts overrides them.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, BaseFragmentInterface {

    public Application getApplication() {
        return getActivity().getApplication();
    }

    public void Check() {
    }

    public void Alarm() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initView(View view) {
    }

    @Override
    public void initData() {
    }
}
