/*
 * Contract for screens to set up their views and load their data.
 */
package com.ixnera.mindcloud.interf;

/**
 * 摘    要：基类接口
 */
public interface BaseViewInterface {
    void initView();

    void initData();
}
