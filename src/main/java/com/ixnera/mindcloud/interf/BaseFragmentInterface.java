/*
 * Contract letting fragments build their views from a root View and load their data.
 */
package com.ixnera.mindcloud.interf;

import android.view.View;

/**
 * 摘    要：基类Fragment接口
 */

public interface BaseFragmentInterface {

    void initView(View view);

    void initData();
}
