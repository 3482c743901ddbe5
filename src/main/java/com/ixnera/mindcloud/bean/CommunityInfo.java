/*
 * Pairs a community's code with its display name. Both values come in through the single
 * constructor, which is the only way to create an instance, and the setters can replace them
 * later.
 */
package com.ixnera.mindcloud.bean;

/**
 * 社区信息
 */
public class CommunityInfo {
    private  String tenantCode ;                   // 社区代码
    private String tenandName ;                     // 社区名称

    public CommunityInfo(String tenantCode, String tenandName) {
        this.tenantCode = tenantCode;
        this.tenandName = tenandName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getTenandName() {
        return tenandName;
    }

    public void setTenandName(String tenandName) {
        this.tenandName = tenandName;
    }
}
