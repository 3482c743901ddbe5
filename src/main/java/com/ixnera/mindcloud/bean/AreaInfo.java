/*
 * Carries an area's name, which AreaAdapter reads with getAreaName.
 */
package com.ixnera.mindcloud.bean;

/**
 * 区域信息（AreaAdapter的一行）
 */
public class AreaInfo {
    private String areaName;                        // 区域名称

    public String getAreaName() {
        return areaName;
    }
}
